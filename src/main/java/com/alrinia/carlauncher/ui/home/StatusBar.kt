/*
 * Draws the home screen's top bar. The brand wordmark sits on the left in the primary color.
 * Pushed to the right are the current time and two icon buttons that call the drawer and settings
 * callbacks. The time comes from rememberNow and formatTime, the same functions ClockHero uses.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.alrinia.carlauncher.ui.components.BrandWordmark
import com.alrinia.carlauncher.ui.theme.Space
import com.alrinia.carlauncher.ui.theme.TextSecondary

/** Top row: the brand, the time, and buttons to the drawer and the settings. */
@Composable
fun StatusBar(
    use24Hour: Boolean,
    brandText: String,
    onOpenDrawer: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading now here recomposes the row every second, though only the time text changes.
    val now by rememberNow()
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(Space.md), verticalAlignment = Alignment.CenterVertically) {
        BrandWordmark(brandText, fontSize = 30.sp, color = MaterialTheme.colorScheme.primary)
        // The weighted spacer takes all spare width, pushing the time and the buttons to the end
        // of the row.
        Spacer(Modifier.weight(1f))
        Text(formatTime(now, use24Hour), style = MaterialTheme.typography.titleLarge, color = TextSecondary)
        // These icon-only buttons carry content descriptions because they have no visible label,
        // unlike the dock's text buttons.
        IconButton(onClick = onOpenDrawer) { Icon(Icons.Filled.Apps, contentDescription = "All apps") }
        IconButton(onClick = onOpenSettings) { Icon(Icons.Filled.Settings, contentDescription = "Open settings") }
    }
}
