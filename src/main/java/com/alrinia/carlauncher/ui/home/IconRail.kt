/*
 * Draws a vertical, rounded, surface-coloured bar holding one icon button per RailAction, in list
 * order, and marks highlighted actions with a faint circle and a primary-coloured icon. Each tap
 * goes straight to that action's own onClick.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alrinia.carlauncher.ui.theme.touchTargetMin

@Composable
fun IconRail(
    actions: List<RailAction>,
    modifier: Modifier = Modifier
) {
    // The clip comes before the background, so the surface colour is cut to the 32dp corners. The
    // padding comes after it, so the inset stays inside the coloured bar.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(32.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 8.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With an empty list the bar still draws as padding alone, 16dp wide and 28dp tall.
        actions.forEach { action ->
            IconButton(
                onClick = action.onClick,
                modifier = Modifier
                    .size(touchTargetMin)
                    .clip(CircleShape)
                    .background(
                        if (action.highlighted) {
                            // At 0.16 alpha the primary colour becomes a soft backdrop, so the
                            // full-primary icon stays readable on top of it.
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
                        } else {
                            Color.Transparent
                        }
                    )
            ) {
                Icon(
                    imageVector = action.icon,
                    contentDescription = action.contentDescription,
                    modifier = Modifier.size(30.dp),
                    tint = if (action.highlighted) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
        }
    }
}
