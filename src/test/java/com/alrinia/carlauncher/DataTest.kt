/*
 * Checks the data layer against the real application under Robolectric: how settings decode and
 * fall back, favourites and hidden-app toggles, the app list rescan after a package broadcast,
 * NowPlayingState.positionAt arithmetic, the now-playing provider, and DefaultHomeHelper with the
 * home role. Each test starts from an empty settings store, because the LauncherTest base clears
 * it first.
 */
package com.alrinia.carlauncher

import android.app.role.RoleManager
import android.content.Intent
import android.net.Uri
import androidx.datastore.preferences.core.edit
import com.alrinia.carlauncher.data.media.NowPlayingState
import com.alrinia.carlauncher.data.settings.LauncherSettings
import com.alrinia.carlauncher.data.settings.SettingsKeys
import com.alrinia.carlauncher.data.settings.ThemeVariant
import com.alrinia.carlauncher.data.settings.dataStore
import com.alrinia.carlauncher.util.DefaultHomeHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DataTest : LauncherTest() {

    /**
     * Blocks for the first value the settings flow emits, which is the stored state at that
     * moment.
     */
    private fun settings() = runBlocking { app.settingsRepository.settingsFlow.first() }

    @Test
    fun settingsFallBackToDefaultsAndGlowToAccent() {
        // An empty store must decode to the default LauncherSettings.
        assertEquals(LauncherSettings(), settings())
        // Raw keys are written straight into the store, skipping the repository, so that a value
        // the repository would never write can be stored.
        runBlocking {
            app.dataStore.edit {
                it[SettingsKeys.THEME_VARIANT] = "NEON"
                it[SettingsKeys.ACCENT_COLOR] = 0xFF64B5F6L
            }
        }
        // "NEON" is not a ThemeVariant, so decoding falls back to DARK.
        assertEquals(ThemeVariant.DARK, settings().themeVariant)
        // With no glow colour stored, the glow follows the accent.
        assertEquals(0xFF64B5F6L, settings().splashGlowColor)
        // Once a glow colour is set explicitly, it wins over the accent.
        edit { setSplashGlowColor(0xFFE57373L) }
        assertEquals(0xFFE57373L, settings().splashGlowColor)
    }

    @Test
    fun favoritesKeepTheirOrderAndTogglesUndo() {
        // a on, b on, a off, a on again: re-adding appends at the end, so the list becomes [b, a].
        edit { toggleFavorite("a"); toggleFavorite("b"); toggleFavorite("a"); toggleFavorite("a") }
        assertEquals(listOf("b", "a"), settings().favorites)
        // Hiding x twice removes it again, leaving only y.
        edit { toggleHidden("x"); toggleHidden("y"); toggleHidden("x") }
        assertEquals(setOf("y"), settings().hiddenApps)
    }

    @Test
    fun packageAddedBroadcastRescansTheSortedAppList() {
        launch()
        await("Apps")
        // Both apps are installed after launch, but the broadcast names only alpha, so Zeta's
        // presence shows that the whole list is rescanned.
        installApp("com.example.zeta", "Zeta")
        installApp("com.example.alpha", "alpha")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.alpha")))
        // "alpha" sorts before "Zeta" although 'Z' comes before 'a' in code points, so the sort
        // ignores case.
        waitFor { app.appRepository.apps.value.map { it.label } == listOf("alpha", "Zeta") }
    }

    @Test
    fun positionAdvancesWithSpeedWithinTheTrack() {
        // The position is 30 s, captured at elapsed 1 s, playing at 1.5x on a 60 s track.
        val state = NowPlayingState(positionMs = 30_000, durationMs = 60_000, positionUpdateElapsedMs = 1_000, speed = 1.5f)
        // (3000 − 1000) × 1.5 = 3000 ms later, giving 33 000.
        assertEquals(33_000L, state.positionAt(3_000))
        // A time before the capture does not rewind the position below 30 000.
        assertEquals(30_000L, state.positionAt(0))
        // 99 000 × 1.5 + 30 000 = 178 500 is clamped to the 60 000 duration.
        assertEquals(60_000L, state.positionAt(100_000))
        // A zero duration means no clamp, so 178 500 comes back as is.
        assertEquals(178_500L, state.copy(durationMs = 0).positionAt(100_000))
        // At speed 0 the position stays put.
        assertEquals(30_000L, state.copy(speed = 0f).positionAt(9_000))
    }

    @Test
    fun nowPlayingNeedsListenerAccessThenPicksThePlayingSession() {
        val provider = app.nowPlayingProvider
        // Before listener access is granted, refresh must report no access.
        provider.refresh()
        assertFalse(provider.state.value.hasAccess)
        grantListenerAccess()
        // The paused session is added first, so the provider has to pick the playing one rather
        // than the first.
        mediaController("Old", "Nobody", playing = false)
        mediaController("Song", "Band", playing = true)
        provider.refresh()
        val state = provider.state.value
        assertTrue(state.hasAccess && state.hasSession && state.isPlaying)
        assertEquals("Song" to "Band", state.title to state.artist)
        // 30 s, 180 s and 1x are the values that mediaController sets up.
        assertEquals(Triple(30_000L, 180_000L, 1f), Triple(state.positionMs, state.durationMs, state.speed))
    }

    @Test
    fun defaultHomeFollowsTheHomeRole() {
        // Robolectric's shadow lets the test make the home role available and then held.
        val roles = shadowOf(app.getSystemService(RoleManager::class.java))
        roles.addAvailableRole(RoleManager.ROLE_HOME)
        // The role is available but not held, so this is not the default home, and the request
        // intent is the role request.
        assertFalse(DefaultHomeHelper.isDefaultHome(app))
        assertEquals("android.app.role.action.REQUEST_ROLE", DefaultHomeHelper.requestIntent(app)?.action)
        roles.addHeldRole(RoleManager.ROLE_HOME)
        assertTrue(DefaultHomeHelper.isDefaultHome(app))
    }
}
