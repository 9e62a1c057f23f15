package com.alrinia.carlauncher.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A quick-action entry on the rail.
 */
data class RailAction(
    val icon: ImageVector,
    val contentDescription: String,
    val highlighted: Boolean = false,
    val onClick: () -> Unit,
)
