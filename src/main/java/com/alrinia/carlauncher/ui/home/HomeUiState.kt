/*
 * Holds one immutable snapshot of the home screen: favorite apps plus speed, now-playing and
 * navigation states, each starting empty or at its default instance.
 */
package com.alrinia.carlauncher.ui.home

import com.alrinia.carlauncher.data.apps.InstalledApp
import com.alrinia.carlauncher.data.location.SpeedState
import com.alrinia.carlauncher.data.media.NowPlayingState
import com.alrinia.carlauncher.data.nav.NavState

data class HomeUiState(
    val favorites: List<InstalledApp> = emptyList(),
    val speed: SpeedState = SpeedState(),
    val nowPlaying: NowPlayingState = NowPlayingState(),
    val nav: NavState = NavState(),
)
