package com.alrinia.carlauncher.data.media

import android.graphics.Bitmap

/** Snapshot of the current media session, plus derivation of the displayed
 *  position at read time. */
data class NowPlayingState(
    val hasAccess: Boolean = true,
    val hasSession: Boolean = false,
    val title: String = "",
    val artist: String = "",
    val art: Bitmap? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    /** Elapsed-clock time at which [positionMs] was captured — live interpolation base. */
    val positionUpdateElapsedMs: Long = 0,
    val speed: Float = 1f
) {
    /** Displayed track position at [nowElapsedMs], clamped to the track. */
    fun positionAt(nowElapsedMs: Long): Long {
        // Scaled by speed, so 2000 ms at 1.5x advances 3000 ms; a clock reading earlier than the
        // capture, or a negative speed, yields zero rather than rewinding.
        val elapsed = ((nowElapsedMs - positionUpdateElapsedMs) * speed).toLong().coerceAtLeast(0L)
        val live = (positionMs + elapsed).coerceAtLeast(0L)
        // A duration of zero or less means unknown length, so only the lower bound applies.
        return if (durationMs > 0L) live.coerceAtMost(durationMs) else live
    }
}
