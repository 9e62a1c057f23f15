/*
 * Builds the scrollable settings screen from SettingsViewModel. It waits for the settings value,
 * then lays out the appearance, dashboard, app-list and branding sections. Every control reads its
 * value from that one LauncherSettings snapshot and writes through a ViewModel setter. The new
 * value returns through the settings flow and recomposes the screen. The wallpaper picker hands
 * the chosen image's URI to pickWallpaper, and the app-list card joins stored package names with
 * labels from allApps.
 */
package com.alrinia.carlauncher.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import com.alrinia.carlauncher.data.settings.BackgroundMode
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.data.settings.ThemeVariant
import com.alrinia.carlauncher.ui.settings.components.ColorPicker
import com.alrinia.carlauncher.ui.theme.Space

/**
 * Accent swatches offered by ColorPicker; the first one equals the default accent in
 * LauncherSettings.
 */
private val AccentPresets = listOf(
    0xFF7BDCB5L, 0xFF64B5F6L, 0xFFFFB74DL, 0xFFE57373L, 0xFFBA68C8L, 0xFFFFD54FL,
)

/** All launcher settings, grouped on cards, with the branding section last. */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    // Nothing is drawn until the first settings value arrives, so no control starts from a
    // placeholder value.
    val settings = viewModel.settings.collectAsState().value ?: return
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().verticalScroll(rememberScrollState()).padding(Space.lg),
        verticalArrangement = Arrangement.spacedBy(Space.md),
    ) {
        AppearanceCard(settings, viewModel)
        SettingsCard {
            SettingsLabel("Dashboard")
            SettingsToggleRow("Clock card", settings.showClockCard, viewModel::setShowClockCard)
            SettingsToggleRow("Speedometer card", settings.showSpeedCard, viewModel::setShowSpeedCard)
            SettingsToggleRow("Navigation card", settings.showNavCard, viewModel::setShowNavCard)
            SettingsToggleRow("Now playing card", settings.showNowPlayingCard, viewModel::setShowNowPlayingCard)
            SettingsToggleRow("Quick actions", settings.showQuickActions, viewModel::setShowQuickActions)
            SettingsLabel("Clock and units")
            SettingsToggleRow("24-hour clock", settings.use24HourClock, viewModel::setUse24HourClock)
            SettingsToggleRow("Speed in mph", settings.speedUnitMph, viewModel::setSpeedUnitMph)
        }
        AppListsCard(settings, viewModel)
        BrandingSection(settings, viewModel)
    }
}

@Composable
private fun AppearanceCard(settings: LauncherSettings, viewModel: SettingsViewModel) {
    val context = LocalContext.current
    // The picker returns null when the user backs out, so only a picked image reaches
    // pickWallpaper, along with the composition's context.
    val wallpaperPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.pickWallpaper(context, uri)
    }
    SettingsCard {
        SettingsLabel("Accent color")
        ColorPicker(settings.accentColor, viewModel::setAccentColor, AccentPresets)
        SettingsLabel("Theme")
        Choices(ThemeVariant.entries, settings.themeVariant, viewModel::setThemeVariant)
        SettingsLabel("Background")
        Choices(BackgroundMode.entries, settings.backgroundMode, viewModel::setBackgroundMode)
        // ImageOnly limits the system photo picker to still images.
        Button(onClick = {
            wallpaperPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }) { Text("Choose wallpaper") }
        SettingsLabel("Wallpaper dim")
        // The slider uses its default 0 to 1 range, the same range as the overlay alpha; every
        // drag step calls setWallpaperDim.
        Slider(settings.wallpaperDim, viewModel::setWallpaperDim, Modifier.fillMaxWidth(0.6f))
    }
}

@Composable
private fun <T : Enum<T>> Choices(values: List<T>, selected: T, onSelect: (T) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
        values.forEach { value ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(value.name.lowercase().replaceFirstChar { it.uppercase() }) },
            )
        }
    }
}

@Composable
private fun AppListsCard(settings: LauncherSettings, viewModel: SettingsViewModel) {
    val apps by viewModel.allApps.collectAsState()
    // Maps package name to label for the favorites rows; if two apps share a package name, the
    // later one wins.
    val labels = apps.associate { it.packageName to it.label }
    SettingsCard {
        SettingsLabel("Favorites")
        if (settings.favorites.isEmpty()) Text("No favorites yet")
        // Favorites are listed in stored order; a package missing from allApps shows its raw
        // package name instead of a label.
        settings.favorites.forEach { pkg ->
            val label = labels[pkg] ?: pkg
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(label, Modifier.weight(1f))
                RowButton(Icons.Filled.ArrowUpward, "Move $label up") { viewModel.moveFavorite(pkg, up = true) }
                RowButton(Icons.Filled.ArrowDownward, "Move $label down") { viewModel.moveFavorite(pkg, up = false) }
                // Removal reuses toggleFavorite on a package that is already in favorites.
                RowButton(Icons.Filled.Close, "Remove $label") { viewModel.toggleFavorite(pkg) }
            }
        }
        SettingsLabel("Hidden apps")
        // Every app in allApps gets a row; its switch is on when the package is in hiddenApps, and
        // a tap calls toggleHidden.
        apps.forEach { app ->
            SettingsToggleRow("Hide ${app.label}", app.packageName in settings.hiddenApps) { viewModel.toggleHidden(app.packageName) }
        }
    }
}

@Composable
private fun RowButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, contentDescription = description) }
}
