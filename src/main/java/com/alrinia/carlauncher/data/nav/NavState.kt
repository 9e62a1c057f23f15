package com.alrinia.carlauncher.data.nav

/** Navigation state taken from the phone's navigation notice fields. */
data class NavState(
    val isNavigating: Boolean = false,
    val maneuver: Maneuver = Maneuver.UNKNOWN,
    val primary: String = "",   // title, or text when the title is blank
    val secondary: String = "", // text, empty when it was used as primary
    val eta: String = ""        // sub-text
)
