/*
 * Wraps content in a rounded, slightly translucent surface with theme colors. The clickable
 * Surface overload is chosen only when a click handler is given.
 */
package com.alrinia.carlauncher.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Rounded dashboard card; tappable when [onClick] is given. */
@Composable
fun SurfaceCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(28.dp)
    // Alpha 0.9 lets a wallpaper behind the card show through faintly.
    val color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
    val textColor = MaterialTheme.colorScheme.onSurface
    // Without onClick the plain overload is used, so display-only cards get no ripple and no click
    // semantics.
    if (onClick != null) {
        Surface(onClick, modifier, shape = shape, color = color, contentColor = textColor, content = content)
    } else {
        Surface(modifier, shape = shape, color = color, contentColor = textColor, content = content)
    }
}
