/*
 * Shows the app drawer: a search field bound to DrawerViewModel's query above an adaptive grid of
 * app tiles. Typing calls setQuery, and the grid draws state.apps exactly as uiState delivers it.
 * Each tile launches its app on tap. A long press opens a drop-down whose items ask the ViewModel
 * to favorite, hide, show info for or uninstall that package.
 */
package com.alrinia.carlauncher.ui.drawer

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.data.apps.InstalledApp
import com.alrinia.carlauncher.ui.components.AppIcon
import com.alrinia.carlauncher.ui.theme.Space

/** Searchable grid of launchable apps; a long press opens the app's actions. */
@Composable
fun DrawerScreen(model: DrawerViewModel) {
    val state by model.uiState.collectAsState()
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().padding(Space.lg),
        verticalArrangement = Arrangement.spacedBy(Space.md),
    ) {
        // The field shows state.query, so each keystroke has to round-trip through setQuery into
        // uiState before it appears.
        OutlinedTextField(
            value = state.query,
            onValueChange = model::setQuery,
            placeholder = { Text("Search apps") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Adaptive(120.dp) fits as many columns of at least 120 dp as the width allows; a row 1000
        // dp wide gets 8 columns of 125 dp.
        LazyVerticalGrid(columns = GridCells.Adaptive(120.dp), verticalArrangement = Arrangement.spacedBy(Space.md)) {
            // Keying by package name keeps each tile's remembered menu state with its app when the
            // list is filtered or reordered; package names must be unique in the list.
            items(state.apps, key = { it.packageName }) { app ->
                AppTile(app, isFavorite = app.packageName in state.favorites, model = model)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AppTile(app: InstalledApp, isFavorite: Boolean, model: DrawerViewModel) {
    // Each tile keeps its own menu flag, which resets if the tile leaves composition.
    var menuOpen by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the tile it belongs to.
    Box {
        Column(
            Modifier
                .fillMaxWidth()
                .combinedClickable(onClick = { model.launchApp(app) }, onLongClick = { menuOpen = true })
                .padding(Space.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppIcon(app, 64.dp)
            Text(app.label, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            val close = { menuOpen = false }
            // isFavorite is derived from state.favorites on each recomposition, so the label flips
            // once toggleFavorite updates uiState.
            MenuItem(if (isFavorite) "★ Unfavorite" else "☆ Favorite", close) { model.toggleFavorite(app.packageName) }
            MenuItem("Hide", close) { model.hideApp(app.packageName) }
            MenuItem("App info", close) { model.openAppInfo(app.packageName) }
            MenuItem("Uninstall", close) { model.uninstall(app.packageName) }
        }
    }
}

@Composable
private fun MenuItem(text: String, close: () -> Unit, action: () -> Unit) {
    // close runs before action, so the menu is dismissed whatever the action does next.
    DropdownMenuItem(text = { Text(text) }, onClick = { close(); action() })
}
