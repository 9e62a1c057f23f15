/*
 * Shows a full-screen black splash with an optional stored logo above the brand wordmark, then
 * calls onFinished after a delay derived from the brand's length, unless preview is set.
 * SplashScreen resolves the brand text and owns the exit timer. LogoImage and SplashBrand each run
 * their own fade-and-scale reveal from an Animatable started in a LaunchedEffect. SplashBrand also
 * stacks a blurred, pulsing glow copy of the wordmark behind a sharp one.
 */
package com.alrinia.carlauncher.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.ui.components.BrandWordmark
import com.alrinia.carlauncher.util.ImageStorage
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    settings: LauncherSettings,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
    /** Design preview: keep the screen up instead of leaving after the timer. */
    preview: Boolean = false
) {
    // ifBlank also catches whitespace-only text, so "  " becomes "ALRINIA" just like an empty
    // string.
    val brand = settings.brandText.ifBlank { "ALRINIA" }

    // Total length depends on the brand, so the wait is derived from it.
    LaunchedEffect(brand, preview) {
        if (!preview) {
            // The wait grows with brand length; a blank brand falls back to "ALRINIA", so the
            // length is never zero.
            delay(SplashTiming.totalDurationMs(brand.length))
            // If brand or preview changes, the effect restarts and cancels the pending delay, so
            // the timer starts over.
            onFinished()
        }
    }

    Box(
        modifier = modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LogoImage(settings)
            SplashBrand(brand, settings)
        }
    }
}

@Composable
private fun LogoImage(settings: LauncherSettings) {
    // A version of zero or below means no logo, so nothing is emitted, not even the spacer, and
    // the brand sits alone in the column.
    if (settings.logoVersion <= 0) return
    val context = LocalContext.current
    val version = settings.logoVersion
    // Keyed on version so a new version resolves a new file; the exists check below still runs on
    // every recomposition.
    val file = remember(version) { ImageStorage.logoFile(context, version) }
    if (!file.exists()) return

    // The Animatable goes from 0 to 1 over 600 ms and drives both alpha and scale; scale runs from
    // 0.85 to 1.0, so halfway gives 0.925.
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        reveal.animateTo(1f, tween(600, easing = SplashTiming.EASING))
    }

    AsyncImage(
        model = file,
        contentDescription = null,
        modifier = Modifier
            .size(120.dp)
            .alpha(reveal.value)
            .scale(0.85f + reveal.value * 0.15f),
        contentScale = ContentScale.Fit
    )
    Spacer(Modifier.height(28.dp))
}

@Composable
private fun SplashBrand(brand: String, settings: LauncherSettings) {
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(brand) {
        reveal.animateTo(1f, tween(900, easing = SplashTiming.EASING))
    }

    // A soft blurred copy behind the letters pulses as a glow.
    val pulse = rememberInfiniteTransition(label = "glow")
    // Glow alpha swings from 0.2 to 0.5 and back, 1200 ms each way, for as long as the splash is
    // shown.
    val glow by pulse.animateFloat(
        initialValue = 0.2f,
        targetValue = 0.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = SplashTiming.EASING),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowAlpha"
    )

    // The outer alpha multiplies both layers, so the glow shows at reveal times glow; scale grows
    // from 0.92 to 1.0.
    Box(
        modifier = Modifier
            .alpha(reveal.value)
            .scale(0.92f + reveal.value * 0.08f),
        contentAlignment = Alignment.Center
    ) {
        // Unbounded lets the blur spread past the text bounds instead of being clipped. It is
        // drawn first, so the sharp copy lies on top of it.
        BrandWordmark(
            brand,
            modifier = Modifier
                .blur(24.dp, BlurredEdgeTreatment.Unbounded)
                .alpha(glow),
            fontSize = 72.sp,
            color = Color(settings.splashGlowColor)
        )
        BrandWordmark(brand, fontSize = 72.sp, color = Color(settings.splashPrimaryColor))
    }
}
