/*
 * Turns GPS fixes into a smoothed km/h speed, shared as a StateFlow, or a fixed zero state while
 * fine location permission is missing. permissionGranted holds the last permission check, and
 * flatMapLatest cancels the old stream whenever that value changes. The location listener stays
 * registered only while speedState has subscribers, and for five seconds after the last one
 * leaves.
 */
package com.alrinia.carlauncher.data.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

@OptIn(ExperimentalCoroutinesApi::class)
class SpeedProvider(private val context: Context) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Set from a check at construction and changed only by onPermissionResult, so a grant made
     * elsewhere is not seen until that method is called.
     */
    private val permissionGranted = MutableStateFlow(checkPermission())

    fun onPermissionResult() {
        permissionGranted.value = checkPermission()
    }

    private fun checkPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    private val gpsUpdates: Flow<SpeedState> = callbackFlow {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Local to each collection, so smoothing restarts from 0 whenever sharing stops and starts
        // again.
        var emaSpeed = 0f
        val listener = object : LocationListener {
            override fun onLocationChanged(loc: Location) {
                // m/s to km/h, then exponential smoothing
                val raw = if (loc.hasSpeed()) loc.speed * 3.6f else 0f
                // Each fix moves the average 30% toward the new reading: from 0 at a steady 10 m/s
                // (36 km/h) it reads 10.8, then 18.36. A fix without speed counts as 0.
                emaSpeed = 0.70f * emaSpeed + 0.30f * raw
                trySend(SpeedState(hasPermission = true, gpsEnabled = true, hasFix = true, speedKmh = emaSpeed))
            }
            @Deprecated("Deprecated in API 29, still called on API 28")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            // onProviderEnabled sends nothing, so gpsEnabled stays false until the next fix
            // arrives.
            override fun onProviderDisabled(provider: String) {
                trySend(SpeedState(hasPermission = true, gpsEnabled = false, hasFix = false, speedKmh = 0f))
            }
        }
        val enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Sent before registering, so collectors learn whether GPS is on before any fix.
        trySend(SpeedState(hasPermission = true, gpsEnabled = enabled, hasFix = false, speedKmh = 0f))
        if (checkPermission()) {
            // Any exception from the request is swallowed, leaving only the initial state with no
            // fixes.
            runCatching {
                lm.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000L,
                    0f,
                    listener,
                    context.mainLooper
                )
            }
        }
        // Keeps the producer open until collection is cancelled, then unregisters the listener.
        awaitClose { lm.removeUpdates(listener) }
    }

    // Switches between GPS flow and no-permission state whenever permission changes.
    // OFF-state fields (gpsEnabled, hasFix) default to 'false'.
    val speedState: StateFlow<SpeedState> = permissionGranted
        .flatMapLatest { granted ->
            if (granted) gpsUpdates
            else flowOf(SpeedState(hasPermission = false, gpsEnabled = false, hasFix = false, speedKmh = 0f))
        }
        .stateIn(scope, SharingStarted.WhileSubscribed(5_000), SpeedState(hasPermission = checkPermission()))
}
