/*
 * Snapshot of speed and GPS status; every field defaults to off.
 */
package com.alrinia.carlauncher.data.location

data class SpeedState(
    val hasPermission: Boolean = false,
    val gpsEnabled: Boolean = false,
    val hasFix: Boolean = false,
    val speedKmh: Float = 0f,
)
