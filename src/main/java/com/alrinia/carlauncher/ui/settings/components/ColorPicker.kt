/*
 * Draws one round swatch per colour in a horizontal row and reports a tap through onColorChange;
 * the caller keeps the chosen value and passes it back as selectedColor, so the ring moves only
 * after the caller updates it. A swatch counts as selected by plain Long equality, so a list
 * holding the same value twice rings both.
 */
package com.alrinia.carlauncher.ui.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.ui.theme.Space

/** A row of colour swatches; the selected one is ringed. */
@Composable
fun ColorPicker(selectedColor: Long, onColorChange: (Long) -> Unit, colors: List<Long>) {
    // Swatches appear in the order of colors, with a Space.sm gap between them.
    Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
        colors.forEach { color ->
            val selected = color == selectedColor
            // Modifier order matters here. The border is drawn on the full 48 dp box. Padding then
            // insets the rest by 4 dp, so the disc is 40 dp across with a gap inside the ring.
            // Clipping before background and clickable keeps both the fill and the press ripple
            // round.
            Box(
                Modifier
                    .size(48.dp)
                    .border(if (selected) 3.dp else 1.dp, if (selected) MaterialTheme.colorScheme.onSurface else Color.Gray, CircleShape)
                    .padding(4.dp)
                    .clip(CircleShape)
                    .background(Color(color))
                    .clickable { onColorChange(color) }
                    .semantics {
                        // The value is printed as eight uppercase hex digits, so 0x80FF0000 reads
                        // "Colour 80FF0000".
                        contentDescription = "Colour %08X".format(color)
                        // The "this." is required, because the local val named selected shadows
                        // the semantics property of the same name.
                        this.selected = selected
                    }
            )
        }
    }
}
