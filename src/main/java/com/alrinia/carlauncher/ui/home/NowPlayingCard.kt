/*
 * Renders the home screen's media card from a NowPlayingState and hands every user action back
 * through callbacks. It has three forms. Without notification access it is a tappable card asking
 * for access. Without a session it shows "Nothing playing". Otherwise it shows artwork, title,
 * artist, an optional position bar and previous, play/pause and next buttons. PositionBar
 * estimates the position from the state and the elapsed-realtime clock, and holds a local drag
 * value so the slider follows the finger until release.
 */
package com.alrinia.carlauncher.ui.home

import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.data.media.NowPlayingState
import com.alrinia.carlauncher.ui.components.SurfaceCard
import com.alrinia.carlauncher.ui.theme.Space
import com.alrinia.carlauncher.ui.theme.TextSecondary
import com.alrinia.carlauncher.ui.theme.TextTertiary
import com.alrinia.carlauncher.ui.theme.touchTargetMin
import kotlinx.coroutines.delay

/** The picked media session with transport controls and a seekable position bar. */
@Composable
fun NowPlayingCard(
    state: NowPlayingState,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onJumpToPosition: (Long) -> Unit,
    onRequestAccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Access is checked before the session: without it the whole card becomes a button to
    // onRequestAccess and no session data is read.
    if (!state.hasAccess) {
        SurfaceCard(modifier, onClick = onRequestAccess) {
            Message("Allow notification access to show what's playing")
        }
        return
    }
    SurfaceCard(modifier) {
        // Returning from the card lambda keeps the card frame while showing only the message.
        if (!state.hasSession) {
            Message("Nothing playing")
            return@SurfaceCard
        }
        Column(
            Modifier.fillMaxSize().padding(Space.lg),
            verticalArrangement = Arrangement.spacedBy(Space.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives the artwork box the height left after the text, bar and buttons are
            // measured, so on short cards the art shrinks first.
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                val art = state.art
                if (art != null) {
                    Image(art.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Filled.MusicNote, contentDescription = null, tint = TextTertiary, modifier = Modifier.size(96.dp))
                }
            }
            Text(state.title, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(state.artist, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A duration of 0 or less hides the bar, which also keeps the slider from getting an
            // empty or reversed range.
            if (state.durationMs > 0) PositionBar(state, onJumpToPosition)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Transport(Icons.Filled.SkipPrevious, "Previous", onPrevious)
                // The icon and label follow isPlaying, but the button always calls onPlayPause;
                // the callback decides which action happens.
                Transport(
                    if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    if (state.isPlaying) "Pause" else "Play",
                    onPlayPause,
                )
                Transport(Icons.Filled.SkipNext, "Next", onNext)
            }
        }
    }
}

/** Follows the playing position; dragging holds the bar until release, then seeks. */
@Composable
private fun PositionBar(state: NowPlayingState, onJumpToPosition: (Long) -> Unit) {
    // state is the produceState key, so the producer restarts for every new state; the initial
    // value is computed from the current clock, so even a paused track shows its position at once.
    val position by produceState(state.positionAt(SystemClock.elapsedRealtime()), state) {
        // The loop runs only while the state says it is playing; a paused state keeps the initial
        // value, and every 500 ms positionAt is asked again with the new clock.
        while (state.isPlaying) {
            delay(500)
            value = state.positionAt(SystemClock.elapsedRealtime())
        }
    }
    // dragged is null while no drag is in progress; while it holds a value, the slider shows it
    // and ignores playback updates, so the thumb does not jump back under the finger.
    var dragged by remember { mutableStateOf<Float?>(null) }
    // valueRange runs from 0 to durationMs, so a slider value is a position in milliseconds. On
    // release the float is truncated, so 45000.7 becomes 45000, sent to onJumpToPosition, then
    // cleared so the bar follows playback again.
    Slider(
        value = dragged ?: position.toFloat(),
        onValueChange = { dragged = it },
        onValueChangeFinished = {
            dragged?.let { onJumpToPosition(it.toLong()) }
            dragged = null
        },
        valueRange = 0f..state.durationMs.toFloat(),
    )
}

@Composable
private fun Transport(icon: ImageVector, description: String, onClick: () -> Unit) {
    // The button is touchTargetMin square while the icon is 36 dp, leaving tap area around the
    // icon.
    IconButton(onClick = onClick, modifier = Modifier.size(touchTargetMin)) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(36.dp))
    }
}

@Composable
private fun Message(text: String) {
    // The box fills the card so the message sits in its center.
    Box(Modifier.fillMaxSize().padding(Space.lg), contentAlignment = Alignment.Center) {
        Text(text, color = TextSecondary, style = MaterialTheme.typography.titleMedium)
    }
}
