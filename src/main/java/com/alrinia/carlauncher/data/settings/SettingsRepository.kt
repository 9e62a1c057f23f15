/*
 * Reads and writes launcher preferences held in a Preferences DataStore. Reads go through
 * settingsFlow, which rebuilds a whole LauncherSettings from each snapshot of stored values,
 * falling back field by field to a default-constructed LauncherSettings. Writes go through one-key
 * setters that share the private edit helper, while the two toggle methods read and write inside a
 * single DataStore edit call. Favorites are kept as one separator-joined string so their order
 * survives, and hidden apps as a string set.
 */
package com.alrinia.carlauncher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(private val context: Context) {

    private companion object {
        /** Separator used to encode lists in DataStore string preferences. */
        const val SEPARATOR = "|"
    }

    /**
     * Emits a fresh LauncherSettings on every DataStore change, so collectors see a full snapshot
     * rather than single changed fields.
     */
    val settingsFlow: Flow<LauncherSettings> = context.dataStore.data
        .map { prefs ->
            val defaults = LauncherSettings()
            // A key that has never been written falls back to the value the default constructor
            // gives that field.
            LauncherSettings(
                accentColor = prefs[SettingsKeys.ACCENT_COLOR] ?: defaults.accentColor,
                themeVariant = prefs[SettingsKeys.THEME_VARIANT]
                    ?.let { runCatching { ThemeVariant.valueOf(it) }.getOrNull() }
                    ?: defaults.themeVariant,
                backgroundMode = prefs[SettingsKeys.BACKGROUND_MODE]
                    ?.let { runCatching { BackgroundMode.valueOf(it) }.getOrNull() }
                    ?: defaults.backgroundMode,
                wallpaperVersion = prefs[SettingsKeys.WALLPAPER_VERSION] ?: defaults.wallpaperVersion,
                wallpaperDim = prefs[SettingsKeys.WALLPAPER_DIM] ?: defaults.wallpaperDim,
                favorites = prefs[SettingsKeys.FAVORITES]
                    ?.split(SEPARATOR)
                    ?.filter { it.isNotBlank() }
                    ?: defaults.favorites,
                hiddenApps = prefs[SettingsKeys.HIDDEN_APPS] ?: defaults.hiddenApps,
                showClockCard = prefs[SettingsKeys.SHOW_CLOCK_CARD] ?: defaults.showClockCard,
                showSpeedCard = prefs[SettingsKeys.SHOW_SPEED_CARD] ?: defaults.showSpeedCard,
                showQuickActions = prefs[SettingsKeys.SHOW_QUICK_ACTIONS] ?: defaults.showQuickActions,
                showNowPlayingCard = prefs[SettingsKeys.SHOW_NOW_PLAYING_CARD] ?: defaults.showNowPlayingCard,
                showNavCard = prefs[SettingsKeys.SHOW_NAV_CARD] ?: defaults.showNavCard,
                brandText = prefs[SettingsKeys.BRAND_TEXT] ?: defaults.brandText,
                splashPrimaryColor = prefs[SettingsKeys.SPLASH_PRIMARY_COLOR] ?: defaults.splashPrimaryColor,
                splashGlowColor = prefs[SettingsKeys.SPLASH_GLOW_COLOR]
                    ?: prefs[SettingsKeys.ACCENT_COLOR]
                    ?: defaults.splashGlowColor,
                logoVersion = prefs[SettingsKeys.LOGO_VERSION] ?: defaults.logoVersion,
                splashEnabled = prefs[SettingsKeys.SPLASH_ENABLED] ?: defaults.splashEnabled,
                use24HourClock = prefs[SettingsKeys.USE_24_HOUR_CLOCK] ?: defaults.use24HourClock,
                speedUnitMph = prefs[SettingsKeys.SPEED_UNIT_MPH] ?: defaults.speedUnitMph,
                homeBannerDismissed = prefs[SettingsKeys.HOME_BANNER_DISMISSED] ?: defaults.homeBannerDismissed
            )
        }

    /**
     * Each setter writes one key in its own DataStore transaction, and settingsFlow then emits the
     * updated snapshot.
     */
    suspend fun setAccentColor(color: Long) = edit { it[SettingsKeys.ACCENT_COLOR] = color }
    suspend fun setThemeVariant(variant: ThemeVariant) = edit { it[SettingsKeys.THEME_VARIANT] = variant.name }
    suspend fun setBackgroundMode(mode: BackgroundMode) = edit { it[SettingsKeys.BACKGROUND_MODE] = mode.name }
    suspend fun setWallpaperVersion(version: Int) = edit { it[SettingsKeys.WALLPAPER_VERSION] = version }
    suspend fun setWallpaperDim(dim: Float) = edit { it[SettingsKeys.WALLPAPER_DIM] = dim }

    /** Joined with the same [SEPARATOR] that the reader and toggleFavorite split on. */
    suspend fun setFavorites(favorites: List<String>) =
        edit { it[SettingsKeys.FAVORITES] = favorites.joinToString(SEPARATOR) }

    suspend fun setHiddenApps(hidden: Set<String>) =
        edit { it[SettingsKeys.HIDDEN_APPS] = hidden }

    suspend fun setShowClockCard(show: Boolean) = edit { it[SettingsKeys.SHOW_CLOCK_CARD] = show }
    suspend fun setShowSpeedCard(show: Boolean) = edit { it[SettingsKeys.SHOW_SPEED_CARD] = show }
    suspend fun setShowQuickActions(show: Boolean) = edit { it[SettingsKeys.SHOW_QUICK_ACTIONS] = show }
    suspend fun setShowNowPlayingCard(show: Boolean) = edit { it[SettingsKeys.SHOW_NOW_PLAYING_CARD] = show }
    suspend fun setShowNavCard(show: Boolean) = edit { it[SettingsKeys.SHOW_NAV_CARD] = show }
    suspend fun setBrandText(text: String) = edit { it[SettingsKeys.BRAND_TEXT] = text }
    suspend fun setSplashPrimaryColor(color: Long) = edit { it[SettingsKeys.SPLASH_PRIMARY_COLOR] = color }
    suspend fun setSplashGlowColor(color: Long) = edit { it[SettingsKeys.SPLASH_GLOW_COLOR] = color }
    suspend fun setLogoVersion(version: Int) = edit { it[SettingsKeys.LOGO_VERSION] = version }
    suspend fun setSplashEnabled(enabled: Boolean) = edit { it[SettingsKeys.SPLASH_ENABLED] = enabled }
    suspend fun setUse24HourClock(use24: Boolean) = edit { it[SettingsKeys.USE_24_HOUR_CLOCK] = use24 }
    suspend fun setSpeedUnitMph(mph: Boolean) = edit { it[SettingsKeys.SPEED_UNIT_MPH] = mph }
    suspend fun setHomeBannerDismissed(dismissed: Boolean) = edit { it[SettingsKeys.HOME_BANNER_DISMISSED] = dismissed }

    suspend fun toggleFavorite(packageName: String) {
        // The read and the write happen inside one edit call, so this change is applied in a
        // single transaction and is not lost to a stale value read earlier.
        context.dataStore.edit { prefs ->
            val current = prefs[SettingsKeys.FAVORITES]
                ?.split(SEPARATOR)
                ?.filter { it.isNotBlank() }
                ?: emptyList()
            // On a List, minus removes only the first match, and plus appends, so a new favorite
            // always goes to the end of the order.
            val updated = if (current.contains(packageName)) {
                current - packageName
            } else {
                current + packageName
            }
            // Uses the same separator that settingsFlow splits on; an empty result is stored as an
            // empty string, which reads back as no favorites.
            prefs[SettingsKeys.FAVORITES] = updated.joinToString(SEPARATOR)
        }
    }

    suspend fun toggleHidden(packageName: String) {
        context.dataStore.edit { prefs ->
            val current = prefs[SettingsKeys.HIDDEN_APPS] ?: emptySet()
            // Set arithmetic adds the package if absent and removes it if present, so calling this
            // twice restores the original set.
            prefs[SettingsKeys.HIDDEN_APPS] = if (packageName in current) current - packageName else current + packageName
        }
    }

    /**
     * Shared by all the one-key setters so each runs its block inside a DataStore edit on the same
     * store.
     */
    private suspend fun edit(block: (MutablePreferences) -> Unit) {
        context.dataStore.edit { block(it) }
    }
}
