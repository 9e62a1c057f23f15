/*
 * Draws an installed app's icon at the requested size. When the app has no icon, it falls back to
 * a circle in the primary color showing the label's first letter.
 */
package com.alrinia.carlauncher.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.alrinia.carlauncher.data.apps.InstalledApp

/** The app's icon, or its first letter on a disc when the icon could not be loaded. */
@Composable
fun AppIcon(app: InstalledApp, size: Dp) {
    val icon = app.icon
    if (icon != null) {
        Image(icon, contentDescription = null, modifier = Modifier.size(size))
    } else {
        Box(
            Modifier.size(size).background(MaterialTheme.colorScheme.primary, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) gives an empty string for an empty label, so the disc then shows no letter;
            // uppercase turns a label starting with "m" into "M".
            Text(app.label.take(1).uppercase(), color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}
