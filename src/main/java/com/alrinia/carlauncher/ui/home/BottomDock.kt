/*
 * Lays out a centered row of two tonal buttons, Apps and Settings, that call the given callbacks.
 * Each button pairs an icon with a text label and is at least the touch-target height.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.alrinia.carlauncher.ui.theme.Space
import com.alrinia.carlauncher.ui.theme.touchTargetMin

/** Bottom row with large buttons to the app drawer and the settings. */
@Composable
fun BottomDock(onOpenDrawer: () -> Unit, onOpenSettings: () -> Unit, modifier: Modifier = Modifier) {
    // spacedBy with CenterHorizontally puts Space.md between the buttons and centers the pair when
    // the row is wider than they are.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(Space.md, Alignment.CenterHorizontally)) {
        DockButton(Icons.Filled.Apps, "Apps", onOpenDrawer)
        DockButton(Icons.Filled.Settings, "Settings", onOpenSettings)
    }
}

@Composable
private fun DockButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    // heightIn sets only a minimum, so the button is at least touchTargetMin tall but can grow
    // with larger text.
    FilledTonalButton(onClick = onClick, modifier = Modifier.heightIn(min = touchTargetMin)) {
        // The icon has no content description because the text label beside it already names the
        // button.
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(Space.sm))
        Text(label)
    }
}
