/*
 * Supplies the building blocks of the settings screen. They are a full-width card that stacks its
 * content in a padded column, a switch row for boolean settings, and a heading in the primary
 * color.
 */
package com.alrinia.carlauncher.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.alrinia.carlauncher.ui.components.SurfaceCard
import com.alrinia.carlauncher.ui.theme.Space

/** A group of settings on one card. */
@Composable
fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    SurfaceCard(Modifier.fillMaxWidth()) {
        // The caller's ColumnScope content goes straight into the Column, so it can use weight and
        // alignment modifiers.
        Column(Modifier.padding(Space.lg), verticalArrangement = Arrangement.spacedBy(Space.sm), content = content)
    }
}

/** A label with a switch; a tap anywhere on the row toggles it. */
@Composable
fun SettingsToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable on the whole row with Role.Switch makes the row one accessible switch; a tap
    // calls onChange with the opposite of checked, so a row showing on sends false.
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // onCheckedChange = null leaves the switch display-only, so taps on it are handled by the
        // row alone.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** The heading above a setting. */
@Composable
fun SettingsLabel(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
}
