package com.alrinia.carlauncher.data.apps

import androidx.compose.ui.graphics.ImageBitmap

/**
 * A launchable app visible to the launcher.
 *
 * Filtered to packages with a CATEGORY_LAUNCHER MAIN intent — i.e. anything that
 * appears in the standard app drawer.
 */
data class InstalledApp(
    val packageName: String,
    val activityName: String,
    val label: String,
    val icon: ImageBitmap?
)
