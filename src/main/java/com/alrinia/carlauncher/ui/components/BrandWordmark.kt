/*
 * Renders brand text in a bundled script font on a single line. The caller picks the size and
 * color, and the color defaults to the theme's onBackground.
 */
package com.alrinia.carlauncher.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import com.alrinia.carlauncher.R

/**
 * Built once at file level, so every wordmark shares the same FontFamily.
 */
private val BrandFont = FontFamily(Font(R.font.dancing_script))

/** The brand text in the script font. */
@Composable
fun BrandWordmark(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onBackground,
) {
    // maxLines = 1 keeps long brand text from wrapping; it is cut at the line end instead.
    Text(text, modifier = modifier, fontSize = fontSize, color = color, fontFamily = BrandFont, maxLines = 1)
}
