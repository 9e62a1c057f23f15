/*
 * Merges the installed apps, launcher settings, speed, media and navigation streams into one
 * home-screen state flow, and passes user actions to the matching repository or provider. The
 * screen reads only uiState. Actions return nothing the screen observes here, and their effects
 * appear when a source flow emits again.
 */
package com.alrinia.carlauncher.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alrinia.carlauncher.data.apps.AppRepository
import com.alrinia.carlauncher.data.apps.InstalledApp
import com.alrinia.carlauncher.data.location.SpeedProvider
import com.alrinia.carlauncher.data.media.NowPlayingProvider
import com.alrinia.carlauncher.data.nav.NavProvider
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.data.settings.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val appRepository: AppRepository,
    private val settingsRepository: SettingsRepository,
    private val speedProvider: SpeedProvider,
    private val nowPlayingProvider: NowPlayingProvider,
    navProvider: NavProvider,
    settingsFlow: Flow<LauncherSettings>,
) : ViewModel() {

    /**
     * combine waits until all five sources have emitted once, so subscribers see the default
     * HomeUiState until then. After that, any one source emitting rebuilds the whole state.
     * Upstream collection stops 5 s after the last subscriber leaves, so short gaps keep it
     * running.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        appRepository.apps,
        settingsFlow,
        speedProvider.speedState,
        nowPlayingProvider.state,
        navProvider.state,
    ) { apps, settings, speed, nowPlaying, nav ->
        // Favorites keep the saved order; packages no longer installed are skipped.
        val byPackage = apps.associateBy { it.packageName }
        // For example, saved favorites [b, a, x] with only a and b installed give [b, a].
        HomeUiState(
            favorites = settings.favorites.mapNotNull { byPackage[it] },
            speed = speed,
            nowPlaying = nowPlaying,
            nav = nav,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())

    fun launchApp(app: InstalledApp) = appRepository.launch(app)

    fun onSpeedPermissionChanged() = speedProvider.onPermissionResult()

    fun refreshNowPlaying() = nowPlayingProvider.refresh()
    fun mediaPlayPause() = nowPlayingProvider.playPause()
    fun mediaNext() = nowPlayingProvider.next()
    fun mediaPrevious() = nowPlayingProvider.previous()
    fun mediaSeek(positionMs: Long) = nowPlayingProvider.seekTo(positionMs)

    fun removeFavorite(packageName: String) {
        // The suspend write is launched in viewModelScope, so it is cancelled if the view model is
        // cleared first.
        viewModelScope.launch { settingsRepository.toggleFavorite(packageName) }
    }

    fun dismissHomeBanner() {
        viewModelScope.launch { settingsRepository.setHomeBannerDismissed(true) }
    }
}
