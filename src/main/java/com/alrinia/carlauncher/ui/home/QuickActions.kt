/*
 * Builds the home screen's quick-action rail from four RailActions, with Navigate highlighted.
 * Each action calls a QuickActionLauncher helper with the current context, and the list is handed
 * to IconRail.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.alrinia.carlauncher.util.QuickActionLauncher

/** The icon rail with the four quick actions. */
@Composable
fun QuickActions() {
    // The context is read once per composition and captured by the click lambdas, so the actions
    // start from the composition's context.
    val context = LocalContext.current
    IconRail(
        actions = listOf(
            RailAction(Icons.Filled.Navigation, "Navigate", highlighted = true) { QuickActionLauncher.navigate(context) },
            RailAction(Icons.Filled.Bluetooth, "Bluetooth") { QuickActionLauncher.bluetoothSettings(context) },
            RailAction(Icons.Filled.Phone, "Phone") { QuickActionLauncher.dialer(context) },
            RailAction(Icons.Filled.Mic, "Voice assistant") { QuickActionLauncher.voiceAssistant(context) },
        )
    )
}
