/*
 * Shows a speed readout from a SpeedState, converting km/h to mph when useMph is set and easing
 * the shown number toward each new value. If location permission or GPS is missing, the card
 * becomes tappable. A tap requests fine and coarse location permission, or opens the system
 * location settings if permission is granted but GPS is off. After any permission result,
 * onPermissionResult is called so the caller can refresh the speed state.
 */
package com.alrinia.carlauncher.ui.home

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.data.location.SpeedState
import com.alrinia.carlauncher.ui.components.SurfaceCard
import com.alrinia.carlauncher.ui.theme.TextSecondary
import com.alrinia.carlauncher.ui.theme.TextTertiary
import kotlin.math.roundToInt

/**
 * The speedometer shows:
 *  - with a fix            -> smoothed value + unit
 *  - GPS on but no fix yet -> `0`
 *  - permission/GPS missing -> `--`
 * While permission or GPS is missing the card is tappable and routes the user
 * to the grant / enable step.
 */
@Composable
fun SpeedometerCard(
    speed: SpeedState,
    useMph: Boolean,
    onPermissionResult: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The callback ignores which permissions were granted and only notifies the caller.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { onPermissionResult() }

    val targetKmh = speed.speedKmh
    // The factor turns km/h into mph; for example 100 km/h gives 62.1371, which the readout rounds
    // to 62.
    val target = if (useMph) targetKmh * 0.621371f else targetKmh
    // This eases over 600 ms to each new target, so a jump from 0 to 50 climbs gradually instead
    // of snapping.
    val animated by animateFloatAsState(targetValue = target, animationSpec = tween(600), label = "speed")

    // Taps do nothing once both permission and GPS are available.
    val needsSetup = !speed.hasPermission || !speed.gpsEnabled
    val onTap: () -> Unit = {
        when {
            // Not granted yet → ask.
            !speed.hasPermission ->
                launcher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    )
                )
            // Granted but GPS off → must be enabled in system Settings.
            !speed.gpsEnabled ->
                runCatching {
                    // runCatching drops any failure to start the settings screen, and the NEW_TASK
                    // flag lets the start work from a non-Activity context.
                    context.startActivity(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
        }
    }

    SurfaceCard(modifier = modifier.clickable(enabled = needsSetup, onClick = onTap)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val verified = speed.hasPermission && speed.gpsEnabled
            val readout = when {
                !verified -> "--"
                // With permission and GPS available but no fix, 0 is shown instead of the animated
                // value.
                !speed.hasFix -> "0"
                else -> animated.roundToInt().toString()
            }
            Text(
                text = readout,
                style = MaterialTheme.typography.displayMedium,
                color = if (verified) MaterialTheme.colorScheme.primary else TextSecondary,
            )
            // Permission is checked before GPS, in the same order as the tap handler, so the label
            // names the step a tap will take.
            val unitText = when {
                !speed.hasPermission -> "TAP TO ENABLE"
                !speed.gpsEnabled -> "GPS OFF"
                useMph -> "MPH"
                else -> "KM/H"
            }
            Text(
                text = unitText,
                style = MaterialTheme.typography.labelLarge,
                color = if (verified) TextSecondary else TextTertiary,
            )
        }
    }
}
