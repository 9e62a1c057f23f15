/*
 * Builds the launcher home screen from the view model's UI state and the launcher settings, and
 * sends every user action back to the view model or to the caller's drawer and settings callbacks.
 * Whether the launcher is the default home app is held as local Compose state. That state is read
 * once at first composition, again when the role-request activity returns, and again on each
 * resume, through a lifecycle observer that is added and removed with the composition. Settings
 * flags decide which cards appear. Weights decide how the status bar, banner, widget row and dock
 * share the screen.
 */
package com.alrinia.carlauncher.ui.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.alrinia.carlauncher.data.media.NowPlayingProvider
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.ui.components.SurfaceCard
import com.alrinia.carlauncher.ui.theme.Space
import com.alrinia.carlauncher.util.DefaultHomeHelper

/**
 * Home screen: a status bar, a row of widget columns, and a bottom dock.
 *
 * All state is wired to the [HomeViewModel].
 */
@Composable
fun HomeScreen(
    model: HomeViewModel,
    settings: LauncherSettings,
    onOpenDrawer: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Recomposes on every emission of uiState; the nav, speed, now-playing and favorites values
    // below are all read from this one snapshot.
    val state by model.uiState.collectAsState()
    val context = LocalContext.current

    // Whether this launcher is the device default HOME app. Re-checked on resume.
    var isDefaultHome by remember { mutableStateOf(DefaultHomeHelper.isDefaultHome(context)) }
    // The result code is ignored and the role is simply re-read, so the banner reflects what the
    // system now reports whether the user accepted, declined or backed out.
    val roleLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { isDefaultHome = DefaultHomeHelper.isDefaultHome(context) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, onDispose removes the old observer
    // before a new one is registered, so only one observer per owner receives resume events.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Refresh "now playing" and re-check the default-home role on resume.
                model.refreshNowPlaying()
                // Catches changes made outside this screen, such as picking another home app in
                // system settings while the launcher was paused, which the activity-result
                // callback would not see.
                isDefaultHome = DefaultHomeHelper.isDefaultHome(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(Space.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        StatusBar(
            use24Hour = settings.use24HourClock,
            brandText = settings.brandText,
            onOpenDrawer = onOpenDrawer,
            onOpenSettings = onOpenSettings,
            modifier = Modifier.fillMaxWidth(),
        )

        // Show the prompt until the user has set us as HOME or dismissed it.
        if (!settings.homeBannerDismissed && !isDefaultHome) {
            // If requestIntent returns null, tapping does nothing; runCatching swallows any
            // exception thrown by launch, so a failed request leaves the banner showing with no
            // error.
            DefaultHomeBanner(
                onSet = {
                    val intent = DefaultHomeHelper.requestIntent(context)
                    if (intent != null) runCatching { roleLauncher.launch(intent) }
                },
                onDismiss = model::dismissHomeBanner,
            )
        }

        // weight(1f) makes the widget row take all height left after the status bar, the optional
        // banner and the dock, so showing the banner shrinks the cards.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(Space.lg),
            verticalAlignment = Alignment.Top,
        ) {
            // Column 1 — clock hero + nav or speedometer below.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(Space.lg),
            ) {
                // When the clock is hidden, the card below it is the only weighted child and fills
                // the whole column.
                if (settings.showClockCard) {
                    ClockCard(
                        use24Hour = settings.use24HourClock,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    )
                }
                // Exactly one occupies the lower half — navigation wins while it is active.
                if (settings.showNavCard && state.nav.isNavigating) {
                    // Worked cases: nav shown and navigating gives NavCard; nav shown but not
                    // navigating with speed shown gives the speedometer; both flags off leaves
                    // this part of the column empty.
                    NavCard(
                        state = state.nav,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    )
                } else if (settings.showSpeedCard) {
                    // The card reports permission outcomes through onSpeedPermissionChanged, so
                    // the view model can decide whether to publish speed values.
                    SpeedometerCard(
                        speed = state.speed,
                        useMph = settings.speedUnitMph,
                        onPermissionResult = model::onSpeedPermissionChanged,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    )
                }
            }

            // Column 2 — now playing.
            if (settings.showNowPlayingCard) {
                // With all three columns present, widths split 1 : 1.1 : 1, giving now playing
                // about 35% and the others about 32% each; when hidden, the two remaining columns
                // split the row evenly.
                NowPlayingCard(
                    state = state.nowPlaying,
                    onPlayPause = model::mediaPlayPause,
                    onNext = model::mediaNext,
                    onPrevious = model::mediaPrevious,
                    onJumpToPosition = model::mediaSeek,
                    onRequestAccess = {
                        runCatching { context.startActivity(NowPlayingProvider.notificationAccessIntent()) }
                    },
                    modifier = Modifier
                        .weight(1.1f)
                        .fillMaxHeight(),
                )
            }

            // Column 3 — quick actions + favorites grid.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(Space.lg),
            ) {
                // The favorites grid is always present and its weight gives it whatever height
                // quick actions leave.
                if (settings.showQuickActions) QuickActions()
                // Unpinning passes only the item's package name to removeFavorite.
                FavoritesGrid(
                    favorites = state.favorites,
                    onLaunchApp = model::launchApp,
                    onUnpin = { model.removeFavorite(it.packageName) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Offers the same drawer and settings callbacks as the status bar, giving a second place
        // to reach them.
        BottomDock(
            onOpenDrawer = onOpenDrawer,
            onOpenSettings = onOpenSettings,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Large hero clock on a card-styled surface. */
@Composable
private fun ClockCard(
    use24Hour: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier carries the weight that sizes this card; the inner Box fills it and
    // keeps the clock vertically centred at the start edge.
    SurfaceCard(
        modifier = modifier,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(28.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            ClockHero(use24Hour = use24Hour)
        }
    }
}

/** Prompt to set this launcher as the default home app. */
@Composable
private fun DefaultHomeBanner(
    onSet: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The text takes weight(1f), so it wraps within the leftover width and both buttons stay at
    // their natural size at the end of the row.
    SurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Set as your default home app for the full launcher experience",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(onClick = onSet) { Text("Set default") }
            TextButton(onClick = onDismiss) { Text("Not now") }
        }
    }
}
