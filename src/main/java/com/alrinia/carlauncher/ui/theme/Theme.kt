package com.alrinia.carlauncher.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.data.settings.ThemeVariant

/** Spacing scale shared by the screens. */
object Space {
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
}

/** Smallest tap target; larger than phone guidelines for use while driving. */
val touchTargetMin = 64.dp

/** Text colours for the dark surfaces of both theme variants. */
val TextSecondary = Color(0xB3FFFFFF)
/**
 * Alpha 0xB3 is 179/255, about 70% white; 0x80 is 128/255, about 50%.
 */
val TextTertiary = Color(0x80FFFFFF)

/** Dark colour scheme built around the accent colour chosen in settings. */
@Composable
fun CarLauncherTheme(accentColor: Long, themeVariant: ThemeVariant, content: @Composable () -> Unit) {
    // accentColor holds ARGB in its low 32 bits, as in 0xFF64B5F6.
    val accent = Color(accentColor)
    // AMOLED gets a pure black background and near-black surfaces; every other variant gets the
    // blue-grey set.
    val black = themeVariant == ThemeVariant.AMOLED
    val colors = darkColorScheme(
        primary = accent,
        onPrimary = Color.Black,
        secondary = accent,
        background = if (black) Color.Black else Color(0xFF101317),
        onBackground = Color.White,
        surface = if (black) Color(0xFF0C0C0C) else Color(0xFF1B1F25),
        onSurface = Color.White,
        surfaceVariant = if (black) Color(0xFF161616) else Color(0xFF262B33),
        onSurfaceVariant = TextSecondary,
    )
    // Primary and secondary both take the accent, so accent-coloured parts follow the colour
    // chosen in settings.
    MaterialTheme(colorScheme = colors, content = content)
}
