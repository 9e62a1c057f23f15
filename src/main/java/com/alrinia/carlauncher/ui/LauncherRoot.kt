/*
 * Builds the launcher's top-level UI from the settings flow. It waits for the first settings
 * value, applies the accent and theme, and layers an optional cropped, dimmed wallpaper under the
 * content. It then shows either the splash or the current screen. MainViewModel decides between
 * them: splashPlayed gates the splash, and screen picks home, drawer or settings. One remembered
 * factory creates the three screen ViewModels, and each is given the app's repositories and the
 * same settings flow.
 */
package com.alrinia.carlauncher.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.AsyncImage
import com.alrinia.carlauncher.CarLauncherApp
import com.alrinia.carlauncher.data.settings.BackgroundMode
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.ui.drawer.DrawerScreen
import com.alrinia.carlauncher.ui.drawer.DrawerViewModel
import com.alrinia.carlauncher.ui.home.HomeScreen
import com.alrinia.carlauncher.ui.home.HomeViewModel
import com.alrinia.carlauncher.ui.settings.SettingsScreen
import com.alrinia.carlauncher.ui.settings.SettingsViewModel
import com.alrinia.carlauncher.ui.splash.SplashScreen
import com.alrinia.carlauncher.ui.theme.CarLauncherTheme
import com.alrinia.carlauncher.util.ImageStorage

/** Themes and backs the launcher, plays the splash once, then shows home, the drawer or settings. */
@Composable
fun LauncherRoot(app: CarLauncherApp, mainViewModel: MainViewModel) {
    // Nothing is drawn until the stored settings are read, so defaults never flash.
    val settings by app.settingsRepository.settingsFlow.collectAsState(initial = null)
    // settings is a delegated property, so it is copied into a local val to get a non-null smart
    // cast; returning leaves the frame empty until then.
    val current = settings ?: return
    CarLauncherTheme(current.accentColor, current.themeVariant) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The wallpaper is composed first inside the Surface, so the splash or the screens
            // draw on top of it.
            if (current.backgroundMode == BackgroundMode.WALLPAPER) Wallpaper(app, current)
            // With the splash turned off in settings the screens show at once and splashPlayed is
            // never set; once onSplashFinished runs, the splash does not come back in this
            // process.
            if (current.splashEnabled && !mainViewModel.splashPlayed) {
                SplashScreen(settings = current, onFinished = mainViewModel::onSplashFinished)
            } else {
                Screens(app, mainViewModel, current)
            }
        }
    }
}

@Composable
private fun Wallpaper(app: CarLauncherApp, settings: LauncherSettings) {
    // Crop fills the whole screen and trims what overflows instead of letterboxing; the model is
    // recomputed whenever wallpaperVersion changes.
    AsyncImage(
        model = ImageStorage.wallpaperFile(app, settings.wallpaperVersion),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxSize(),
    )
    // The black overlay's alpha is wallpaperDim, so the default 0.4 darkens the image by 40
    // percent; 0 leaves it as is and 1 covers it in black.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = settings.wallpaperDim)))
}

@Composable
private fun Screens(app: CarLauncherApp, mainViewModel: MainViewModel, settings: LauncherSettings) {
    // Remembered per app, so recompositions reuse one factory; viewModel() keys each ViewModel by
    // its class, so each screen's ViewModel is created once and kept in the surrounding
    // ViewModelStoreOwner while screens switch.
    val factory = remember(app) {
        val flow = app.settingsRepository.settingsFlow
        viewModelFactory {
            initializer {
                HomeViewModel(
                    app.appRepository, app.settingsRepository, app.speedProvider,
                    app.nowPlayingProvider, app.navProvider, flow,
                )
            }
            initializer { DrawerViewModel(app.appRepository, app.settingsRepository, flow) }
            initializer { SettingsViewModel(app.settingsRepository, app.appRepository, flow) }
        }
    }
    // screen is Compose state, so open() and onHomePressed() recompose this when and swap the
    // screen.
    when (mainViewModel.screen) {
        // The HomeViewModel type is inferred from HomeScreen's parameter; the other branches name
        // their type explicitly.
        Screen.HOME -> HomeScreen(
            model = viewModel(factory = factory),
            settings = settings,
            onOpenDrawer = { mainViewModel.open(Screen.DRAWER) },
            onOpenSettings = { mainViewModel.open(Screen.SETTINGS) },
        )
        Screen.DRAWER -> {
            // Back is intercepted only on the drawer and settings, where it returns home; no
            // handler is registered here for home.
            BackHandler(onBack = mainViewModel::onHomePressed)
            DrawerScreen(viewModel<DrawerViewModel>(factory = factory))
        }
        Screen.SETTINGS -> {
            BackHandler(onBack = mainViewModel::onHomePressed)
            SettingsScreen(viewModel<SettingsViewModel>(factory = factory))
        }
    }
}
