/*
 * Renders a tappable card for the current navigation step in a NavState: a tinted maneuver icon
 * picked by icon(), the primary instruction, and an optional secondary line and ETA. Tapping runs
 * a remembered callback that starts the maps app's launch intent and swallows any failure. Two
 * equal-weight spacers split the spare height, so the label sits at the top, the icon and text
 * block in the middle, and the ETA at the bottom.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Merge
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.RoundaboutLeft
import androidx.compose.material.icons.filled.Straight
import androidx.compose.material.icons.filled.TurnLeft
import androidx.compose.material.icons.filled.TurnRight
import androidx.compose.material.icons.filled.TurnSharpLeft
import androidx.compose.material.icons.filled.TurnSharpRight
import androidx.compose.material.icons.filled.TurnSlightLeft
import androidx.compose.material.icons.filled.TurnSlightRight
import androidx.compose.material.icons.filled.UTurnLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alrinia.carlauncher.data.nav.Maneuver
import com.alrinia.carlauncher.data.nav.NavState
import com.alrinia.carlauncher.ui.components.SurfaceCard
import com.alrinia.carlauncher.ui.theme.TextSecondary
import com.alrinia.carlauncher.ui.theme.TextTertiary

/** Navigation card: maneuver icon, primary and secondary lines, ETA. Tapping opens Google Maps. */
@Composable
fun NavCard(state: NavState, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Keyed on ctx, so the same lambda is reused across recompositions and rebuilt only when the
    // context changes.
    val openMaps: () -> Unit = remember(ctx) {
        {
            // Any exception from startActivity is caught and its result dropped, so a failed
            // launch leaves the launcher running and the tap simply does nothing.
            runCatching {
                // Returns null when the package is not installed or has no launchable activity.
                // The ?.let then skips the start, making the tap a no-op.
                ctx.packageManager.getLaunchIntentForPackage("com.google.android.apps.maps")
                    ?.let { ctx.startActivity(it) }
            }
        }
    }
    SurfaceCard(modifier = modifier, onClick = openMaps) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("NAVIGATION", color = TextTertiary, style = MaterialTheme.typography.labelMedium)
            // Pairs with the weight-1f spacer above the ETA. Equal weights split the leftover
            // height evenly around the icon and text block.
            Spacer(Modifier.weight(1f))
            Box(
                Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // The null contentDescription marks the icon as decorative for accessibility
                // services. The text lines below carry the instruction.
                Icon(
                    icon(state.maneuver),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(36.dp),
                )
            }
            // Always drawn, even when blank. Long instructions wrap to two lines and then end in
            // an ellipsis.
            Text(
                state.primary,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(top = 14.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // An empty or whitespace-only secondary removes the Text entirely, so its 4dp top
            // padding adds no gap.
            if (state.secondary.isNotBlank()) {
                Text(
                    state.secondary,
                    color = TextSecondary,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(top = 4.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.weight(1f))
            // A blank ETA is skipped, leaving the bottom spacer with nothing below it.
            if (state.eta.isNotBlank()) {
                Text(state.eta, color = TextSecondary, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * The when has no else branch, so it compiles only while every Maneuver case is listed.
 */
private fun icon(m: Maneuver): ImageVector = when (m) {
    Maneuver.TURN_LEFT -> Icons.Filled.TurnLeft
    Maneuver.TURN_RIGHT -> Icons.Filled.TurnRight
    Maneuver.SLIGHT_LEFT -> Icons.Filled.TurnSlightLeft
    Maneuver.SLIGHT_RIGHT -> Icons.Filled.TurnSlightRight
    Maneuver.SHARP_LEFT -> Icons.Filled.TurnSharpLeft
    Maneuver.SHARP_RIGHT -> Icons.Filled.TurnSharpRight
    // UTURN and ROUNDABOUT always show the left-hand icon variants.
    Maneuver.UTURN -> Icons.Filled.UTurnLeft
    Maneuver.ROUNDABOUT -> Icons.Filled.RoundaboutLeft
    Maneuver.MERGE -> Icons.Filled.Merge
    // FORK reuses the slight-right icon, so it looks the same as SLIGHT_RIGHT.
    Maneuver.FORK -> Icons.Filled.TurnSlightRight
    Maneuver.STRAIGHT -> Icons.Filled.Straight
    Maneuver.DESTINATION -> Icons.Filled.Flag
    // UNKNOWN falls back to a generic navigation arrow.
    Maneuver.UNKNOWN -> Icons.Filled.Navigation
}
