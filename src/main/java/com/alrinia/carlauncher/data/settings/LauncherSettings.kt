package com.alrinia.carlauncher.data.settings

/** Every launcher preference; the defaults are what a fresh install shows. */
data class LauncherSettings(
    val accentColor: Long = 0xFF7BDCB5L,
    val themeVariant: ThemeVariant = ThemeVariant.DARK,
    val backgroundMode: BackgroundMode = BackgroundMode.SOLID,
    val wallpaperVersion: Int = 0,
    val wallpaperDim: Float = 0.4f,
    val favorites: List<String> = emptyList(),
    val hiddenApps: Set<String> = emptySet(),
    val showClockCard: Boolean = true,
    val showSpeedCard: Boolean = true,
    val showQuickActions: Boolean = true,
    val showNowPlayingCard: Boolean = true,
    val showNavCard: Boolean = true,
    val brandText: String = "ALRINIA",
    val splashPrimaryColor: Long = 0xFFFFFFFFL,
    val splashGlowColor: Long = accentColor,
    val logoVersion: Int = 0,
    val splashEnabled: Boolean = true,
    val use24HourClock: Boolean = false,
    val speedUnitMph: Boolean = false,
    val homeBannerDismissed: Boolean = false,
)

/** DARK uses grey surfaces; AMOLED uses pure black. */
enum class ThemeVariant { DARK, AMOLED }

/** SOLID draws the theme background; WALLPAPER the picked image. */
enum class BackgroundMode { SOLID, WALLPAPER }
