/*
 * Holds one instance of each repository and provider for the whole process, each built only on
 * first access through a lazy delegate.
 */
package com.alrinia.carlauncher

import android.app.Application
import com.alrinia.carlauncher.data.apps.AppRepository
import com.alrinia.carlauncher.data.location.SpeedProvider
import com.alrinia.carlauncher.data.media.NowPlayingProvider
import com.alrinia.carlauncher.data.nav.NavProvider
import com.alrinia.carlauncher.data.settings.SettingsRepository

/**
 * Application-scoped container holding lazily created repositories and providers.
 */
class CarLauncherApp : Application() {

    val settingsRepository: SettingsRepository by lazy { SettingsRepository(this) }
    /**
     * First access also starts an app scan, since the repository calls refresh from its init
     * block.
     */
    val appRepository: AppRepository by lazy { AppRepository(this) }
    val speedProvider: SpeedProvider by lazy { SpeedProvider(this) }
    val nowPlayingProvider: NowPlayingProvider by lazy { NowPlayingProvider(this) }
    val navProvider: NavProvider by lazy { NavProvider() }
}
