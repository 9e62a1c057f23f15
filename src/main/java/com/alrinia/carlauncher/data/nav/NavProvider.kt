package com.alrinia.carlauncher.data.nav

import android.app.Notification
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Read-only navigation view-state built from navigation notification extras,
 * published as a [StateFlow].
 */
class NavProvider {

    private val _state = MutableStateFlow(NavState())
    val state: StateFlow<NavState> = _state

    /** Reads title/text/subText from the notice extras and republishes. */
    fun update(extras: Bundle?) {
        if (extras == null) return
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty().trim()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty().trim()
        val subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString().orEmpty().trim()
        // A notice with only sub-text is ignored, so a stale ETA never replaces a live maneuver.
        if (title.isBlank() && text.isBlank()) return // no data — keep the current state
        // Title and text are joined so a keyword in either field counts.
        val maneuver = classifyManeuver("$title $text")
        _state.value = NavState(
            isNavigating = true,
            maneuver = maneuver,
            primary = title.ifBlank { text },
            secondary = if (title.isBlank()) "" else text,
            eta = subText,
        )
    }

    /** Resets to the idle state, only if currently navigating. */
    fun clear() {
        // Skipping the write when already idle avoids a redundant state emission.
        if (_state.value.isNavigating) _state.value = NavState()
    }

    companion object {
        /** Best-effort keyword classifier over the navigation notice text.
         *  Order matters for overlapping words (slight/sharp before the
         *  left/right catch-alls). Unrecognized → UNKNOWN. */
        fun classifyManeuver(raw: String): Maneuver {
            val s = raw.lowercase()
            // First match wins: "merge right" is MERGE, and "turn right at the roundabout" is
            // ROUNDABOUT. Any text containing "left" or "right", even "bright", is a turn.
            return when {
                "u-turn" in s || "make a u" in s || "uturn" in s -> Maneuver.UTURN
                "roundabout" in s || "rotary" in s || "traffic circle" in s -> Maneuver.ROUNDABOUT
                "merge" in s -> Maneuver.MERGE
                "fork" in s -> Maneuver.FORK
                "destination" in s || "arrive" in s || "arriving" in s -> Maneuver.DESTINATION
                "slight left" in s -> Maneuver.SLIGHT_LEFT
                "slight right" in s -> Maneuver.SLIGHT_RIGHT
                "sharp left" in s -> Maneuver.SHARP_LEFT
                "sharp right" in s -> Maneuver.SHARP_RIGHT
                "left" in s -> Maneuver.TURN_LEFT
                "right" in s -> Maneuver.TURN_RIGHT
                "continue" in s || "head " in s || "straight" in s || "keep going" in s -> Maneuver.STRAIGHT
                else -> Maneuver.UNKNOWN
            }
        }
    }
}
