/*
 * Declares the single Preferences DataStore that holds the launcher settings, and the typed key
 * under which each LauncherSettings field is stored. Any code that reads or writes settings goes
 * through Context.dataStore with these keys. A key's name string and value type must therefore
 * stay fixed, or values saved under the old key will no longer be read.
 */
package com.alrinia.carlauncher.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level so the whole process shares one DataStore for the launcher_settings
 * file, reached from any Context.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "launcher_settings")

/**
 * Each key's type matches its field: Long for ARGB colors, Int for version counters, Float for the
 * dim level, Boolean for toggles and Strings for enum names and text.
 */
object SettingsKeys {
    val ACCENT_COLOR = longPreferencesKey("accent_color")
    val THEME_VARIANT = stringPreferencesKey("theme_variant")
    val BACKGROUND_MODE = stringPreferencesKey("background_mode")
    val WALLPAPER_VERSION = intPreferencesKey("wallpaper_version")
    val WALLPAPER_DIM = floatPreferencesKey("wallpaper_dim")
    // FAVORITES is a single string, unlike the string set under HIDDEN_APPS, because a set does
    // not keep the order that the favorites list has.
    val FAVORITES = stringPreferencesKey("favorites")
    val HIDDEN_APPS = stringSetPreferencesKey("hidden_apps")
    val SHOW_CLOCK_CARD = booleanPreferencesKey("show_clock_card")
    val SHOW_SPEED_CARD = booleanPreferencesKey("show_speed_card")
    val SHOW_QUICK_ACTIONS = booleanPreferencesKey("show_quick_actions")
    val SHOW_NOW_PLAYING_CARD = booleanPreferencesKey("show_now_playing_card")
    val SHOW_NAV_CARD = booleanPreferencesKey("show_nav_card")
    val BRAND_TEXT = stringPreferencesKey("brand_text")
    val SPLASH_PRIMARY_COLOR = longPreferencesKey("splash_primary_color")
    val SPLASH_GLOW_COLOR = longPreferencesKey("splash_glow_color")
    val LOGO_VERSION = intPreferencesKey("logo_version")
    val SPLASH_ENABLED = booleanPreferencesKey("splash_enabled")
    val USE_24_HOUR_CLOCK = booleanPreferencesKey("use_24_hour_clock")
    val SPEED_UNIT_MPH = booleanPreferencesKey("speed_unit_mph")
    val HOME_BANNER_DISMISSED = booleanPreferencesKey("home_banner_dismissed")
}
