/*
 * Shows the pinned apps inside a card as an adaptive grid of icons and labels, or a hint to pin
 * apps when the list is empty. It only renders the list and forwards gestures: a tap calls
 * onLaunchApp and a long press calls onUnpin. The caller decides what those do and supplies the
 * list in display order.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alrinia.carlauncher.data.apps.InstalledApp
import com.alrinia.carlauncher.ui.components.AppIcon
import com.alrinia.carlauncher.ui.components.SurfaceCard
import com.alrinia.carlauncher.ui.theme.Space
import com.alrinia.carlauncher.ui.theme.TextTertiary

/** Pinned apps: a tap launches, a long press unpins. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavoritesGrid(
    favorites: List<InstalledApp>,
    onLaunchApp: (InstalledApp) -> Unit,
    onUnpin: (InstalledApp) -> Unit,
    modifier: Modifier = Modifier,
) {
    SurfaceCard(modifier) {
        if (favorites.isEmpty()) {
            Text(
                "Pin apps from the app drawer to see them here",
                color = TextTertiary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(Space.lg),
            )
            // This returns only from the card's content lambda, so the card itself still shows,
            // holding the hint.
            return@SurfaceCard
        }
        // Cells are at least 96 dp wide: a content width of 400 dp gives 4 columns of 100 dp.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(96.dp),
            contentPadding = PaddingValues(Space.md),
            verticalArrangement = Arrangement.spacedBy(Space.md),
        ) {
            // Keys are package names, so each package may appear only once in favorites.
            items(favorites, key = { it.packageName }) { app ->
                Column(
                    Modifier.combinedClickable(onClick = { onLaunchApp(app) }, onLongClick = { onUnpin(app) }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppIcon(app, 56.dp)
                    Text(app.label, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}
