/*
 * Builds the drawer's screen state by combining the installed-app list, the launcher settings and
 * the search query, and passes user actions on to the two repositories. Favorite and hidden
 * changes run as coroutines in viewModelScope, while launch, app info and uninstall call the app
 * repository directly.
 */
package com.alrinia.carlauncher.ui.drawer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alrinia.carlauncher.data.apps.AppRepository
import com.alrinia.carlauncher.data.apps.InstalledApp
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.data.settings.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the app drawer. Filters installed apps by query, excludes hidden packages,
 * and exposes the set of favorites.
 */
class DrawerViewModel(
    private val appRepository: AppRepository,
    private val settingsRepository: SettingsRepository,
    settingsFlow: Flow<LauncherSettings>
) : ViewModel() {

    /**
     * An empty query counts as blank, so every non-hidden app shows until the user types.
     */
    private val query = MutableStateFlow("")

    /**
     * Re-runs whenever any of the three flows emits. For example, query "map" keeps an app
     * labelled "Maps" but drops it if its package is in hiddenApps. Upstream stays active for 5
     * seconds after the last collector leaves.
     */
    val uiState: StateFlow<DrawerUiState> = combine(
        appRepository.apps,
        settingsFlow,
        query
    ) { apps, settings, q ->
        val visible = apps
            .filterNot { it.packageName in settings.hiddenApps }
            .filter { q.isBlank() || it.label.contains(q, ignoreCase = true) }
        DrawerUiState(
            apps = visible,
            query = q,
            favorites = settings.favorites.toSet()
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DrawerUiState())

    fun setQuery(value: String) { query.value = value }

    fun launchApp(app: InstalledApp) { appRepository.launch(app) }

    fun toggleFavorite(packageName: String) {
        // The suspending settings write is cancelled if the ViewModel is cleared first.
        viewModelScope.launch { settingsRepository.toggleFavorite(packageName) }
    }

    fun hideApp(packageName: String) {
        viewModelScope.launch { settingsRepository.toggleHidden(packageName) }
    }

    fun openAppInfo(packageName: String) { appRepository.openAppInfo(packageName) }

    fun uninstall(packageName: String) { appRepository.uninstall(packageName) }
}
