/*
 * Exposes the launcher settings and installed app list to the settings screen and turns each user
 * edit into a settings repository write. Each write runs as its own coroutine on viewModelScope,
 * so callers return at once and get no result. The favorite reordering and image picking methods
 * first read one settings snapshot with first(), then compute and write the new value from it. The
 * image pickers save the file before storing the bumped version, so the version only advances
 * after a successful save.
 */
package com.alrinia.carlauncher.ui.settings

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alrinia.carlauncher.data.apps.AppRepository
import com.alrinia.carlauncher.data.apps.InstalledApp
import com.alrinia.carlauncher.data.settings.BackgroundMode
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.data.settings.SettingsRepository
import com.alrinia.carlauncher.data.settings.ThemeVariant
import com.alrinia.carlauncher.util.ImageStorage

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    appRepository: AppRepository,
    settingsFlow: Flow<LauncherSettings>,
) : ViewModel() {

    /**
     * Holds null until settingsFlow emits its first value. The upstream stays collected for 5000
     * ms after the last subscriber leaves, so a brief gap does not restart collection.
     */
    val settings: StateFlow<LauncherSettings?> = settingsFlow.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    /**
     * Passed through from the app repository as is, with no stateIn.
     */
    val allApps: StateFlow<List<InstalledApp>> = appRepository.apps

    // Appearance
    fun setAccentColor(color: Long) = launch { settingsRepository.setAccentColor(color) }
    fun setThemeVariant(variant: ThemeVariant) = launch { settingsRepository.setThemeVariant(variant) }
    fun setBackgroundMode(mode: BackgroundMode) = launch { settingsRepository.setBackgroundMode(mode) }
    fun setWallpaperDim(dim: Float) = launch { settingsRepository.setWallpaperDim(dim) }
    
    // Dashboard
    fun setShowClockCard(show: Boolean) = launch { settingsRepository.setShowClockCard(show) }
    fun setShowSpeedCard(show: Boolean) = launch { settingsRepository.setShowSpeedCard(show) }
    fun setShowQuickActions(show: Boolean) = launch { settingsRepository.setShowQuickActions(show) }
    fun setShowNowPlayingCard(show: Boolean) = launch { settingsRepository.setShowNowPlayingCard(show) }
    fun setShowNavCard(show: Boolean) = launch { settingsRepository.setShowNavCard(show) }

    // Branding
    fun setBrandText(text: String) = launch { settingsRepository.setBrandText(text) }

    // Splash
    fun setSplashPrimaryColor(color: Long) = launch { settingsRepository.setSplashPrimaryColor(color) }
    fun setSplashGlowColor(color: Long) = launch { settingsRepository.setSplashGlowColor(color) }
    fun setSplashEnabled(enabled: Boolean) = launch { settingsRepository.setSplashEnabled(enabled) }

    // Clock / units
    fun setUse24HourClock(use24: Boolean) = launch { settingsRepository.setUse24HourClock(use24) }
    fun setSpeedUnitMph(mph: Boolean) = launch { settingsRepository.setSpeedUnitMph(mph) }

    // Favorites & Hidden
    fun toggleFavorite(packageName: String) = launch { settingsRepository.toggleFavorite(packageName) }
    fun toggleHidden(packageName: String) = launch { settingsRepository.toggleHidden(packageName) }
    
    /**
     * Swaps the package with its neighbour. For favorites [a, b, c], moving c up gives idx 2 and
     * newIdx 1, so [a, c, b] is written. Moving the first item up (newIdx -1), the last item down,
     * or an unknown package (idx -1) writes nothing.
     */
    fun moveFavorite(packageName: String, up: Boolean) {
        viewModelScope.launch {
            val current = settingsRepository.settingsFlow.first()
            val list = current.favorites.toMutableList()
            val idx = list.indexOf(packageName)
            val newIdx = if (up) idx - 1 else idx + 1
            if (idx != -1 && newIdx in list.indices) {
                // Swap idiom: list[newIdx] is read first, also() copies list[idx] into newIdx, and
                // then the read value lands at idx.
                list[idx] = list[newIdx].also { list[newIdx] = list[idx] }
                settingsRepository.setFavorites(list)
            }
        }
    }

    // Media
    fun pickWallpaper(context: Context, uri: Uri) {
        viewModelScope.launch {
            // With a stored version of 3, the file is saved as version 4. Version 4 and the
            // WALLPAPER mode are written only if saveWallpaper returns true; otherwise the
            // settings stay as they were.
            val nextVersion = settingsRepository.settingsFlow.first().wallpaperVersion + 1
            val saved = ImageStorage.saveWallpaper(context, uri, nextVersion)
            if (saved) {
                settingsRepository.setWallpaperVersion(nextVersion)
                settingsRepository.setBackgroundMode(BackgroundMode.WALLPAPER)
            }
        }
    }

    fun pickLogo(context: Context, uri: Uri) {
        viewModelScope.launch {
            val nextVersion = settingsRepository.settingsFlow.first().logoVersion + 1
            val saved = ImageStorage.saveLogo(context, uri, nextVersion)
            if (saved) {
                settingsRepository.setLogoVersion(nextVersion)
            }
        }
    }

    fun removeLogo(context: Context) {
        viewModelScope.launch {
            ImageStorage.deleteLogo(context)
            // Runs after deleteLogo finishes, because both calls are in one coroutine.
            settingsRepository.setLogoVersion(0)
        }
    }

    /**
     * Inside this class, an unqualified launch { } call resolves to this helper.
     */
    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }
}
