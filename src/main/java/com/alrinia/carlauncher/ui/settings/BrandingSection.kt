/*
 * Builds the branding part of the launcher settings screen in Jetpack Compose, reading every shown
 * value from a LauncherSettings snapshot and sending each edit to a SettingsViewModel method.
 * Three stacked cards hold the splash toggle, brand text and logo picker; the text and glow
 * colors; and a live SplashScreen preview. The composable keeps no state of its own, so a field
 * such as the brand text changes on screen only when new settings are passed back in. logoVersion
 * serves both as the sign that a logo is set and as one of the keys that restart the preview.
 */
package com.alrinia.carlauncher.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.ui.settings.components.ColorPicker
import com.alrinia.carlauncher.ui.splash.SplashScreen

/**
 * Eight packed 0xAARRGGBB values held as Long, and both color pickers below offer this same list.
 */
private val SplashColorPresets = listOf(
    0xFFFFFFFFL, 0xFF7BDCB5L, 0xFF64B5F6L, 0xFFFFB74DL, 0xFFE57373L,
    0xFFBA68C8L, 0xFFFFD54FL, 0xFF111111L
)

@Composable
fun BrandingSection(settings: LauncherSettings, viewModel: SettingsViewModel) {
    // Read during composition so the picker callback and the Remove button can hand a Context to
    // the view model later.
    val context = LocalContext.current
    // The contract delivers a null uri when the user closes the picker without choosing, and that
    // case is ignored, so pickLogo only ever gets a real image uri.
    val logoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) viewModel.pickLogo(context, uri)
    }

    Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {

        SettingsCard {
            SettingsToggleRow(
                "Show splash on startup",
                settings.splashEnabled,
                viewModel::setSplashEnabled
            )

            SettingsLabel("Brand text")
            OutlinedTextField(
                value = settings.brandText,
                onValueChange = viewModel::setBrandText,
                modifier = Modifier.fillMaxWidth(0.6f),
                singleLine = true
            )

            SettingsLabel("Logo image")
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // ImageOnly limits the system media picker to images, leaving out video.
                Button(onClick = {
                    logoPicker.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly
                        )
                    )
                }) { Text(if (settings.logoVersion > 0) "Replace logo" else "Choose logo") }
                // A logoVersion above zero is taken to mean a logo is stored, so Remove appears
                // only then and the main button reads "Replace logo"; at zero, only "Choose logo"
                // shows.
                if (settings.logoVersion > 0) {
                    OutlinedButton(onClick = { viewModel.removeLogo(context) }) { Text("Remove") }
                }
            }
        }

        SettingsCard {
            SettingsLabel("Text color")
            // Each picker gets its own setter, so changing the text color leaves the glow color as
            // it is, even though both pick from the same presets.
            ColorPicker(
                selectedColor = settings.splashPrimaryColor,
                onColorChange = viewModel::setSplashPrimaryColor,
                colors = SplashColorPresets
            )
            SettingsLabel("Glow color")
            ColorPicker(
                selectedColor = settings.splashGlowColor,
                onColorChange = viewModel::setSplashGlowColor,
                colors = SplashColorPresets
            )
        }

        SettingsCard {
            SettingsLabel("Preview")
            // Re-keyed on the inputs so the preview restarts on edits.
            key(
                settings.brandText,
                settings.splashPrimaryColor,
                settings.splashGlowColor,
                settings.logoVersion
            ) {
                // onFinished does nothing and preview is true, so the preview stays up inside its
                // 220dp box instead of ending; it only restarts when one of the key inputs changes.
                SplashScreen(
                    settings = settings,
                    onFinished = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp)
                        .clip(RoundedCornerShape(16.dp)),
                    preview = true
                )
            }
            // Shown under the preview, outside the key block, so it is not rebuilt when the
            // preview restarts.
            Text(
                "The splash replays each time the launcher cold-starts.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
