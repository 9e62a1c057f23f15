package com.alrinia.carlauncher.ui.drawer

import com.alrinia.carlauncher.data.apps.InstalledApp

/** The apps the drawer shows for [query], and the favorite package names. */
data class DrawerUiState(
    val apps: List<InstalledApp> = emptyList(),
    val query: String = "",
    val favorites: Set<String> = emptySet(),
)
