package com.alrinia.carlauncher.ui.splash

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/** Shared easing and length of the splash. */
object SplashTiming {
    /**
     * Both end tangents are flat, so the motion eases in and settles gently at rest.
     */
    val EASING: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

    /** The 900 ms brand reveal, a hold, and 60 ms more per character to read it. */
    fun totalDurationMs(brandLength: Int): Long = 900L + 800L + brandLength * 60L
}
