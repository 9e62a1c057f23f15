/*
 * Base class for the launcher's Robolectric UI tests. Before each test it clears the DataStore.
 * launch() writes the splash flag and any requested settings through the repository before
 * starting MainActivity, so the first frame already reflects them, and it records the scenario so
 * that every activity is closed after the test. The remaining helpers fake system state (installed
 * apps, listener access, media sessions) and poll the Compose tree until background work shows on
 * screen.
 */
package com.alrinia.carlauncher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrinia.carlauncher.data.media.MediaNotificationListenerService
import com.alrinia.carlauncher.data.settings.SettingsRepository
import com.alrinia.carlauncher.data.settings.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Starts MainActivity as the system does, at a car-display size, after writing settings. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp-land")
abstract class LauncherTest {
    /**
     * The empty rule starts no activity of its own; it attaches to the ones ActivityScenario
     * launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    val app: CarLauncherApp = ApplicationProvider.getApplicationContext()

    /** The settings store outlives each test's application, so every test starts it empty. */
    @Before
    fun clearSettings() {
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(splash: Boolean = false, settings: suspend SettingsRepository.() -> Unit = {}): ActivityScenario<MainActivity> {
        // The splash is off unless asked for, so tests reach home straight away.
        edit { setSplashEnabled(splash); settings() }
        // Recorded so that closeActivities can close it even when the test fails.
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /**
     * Runs a repository edit to completion, blocking the calling thread.
     */
    fun edit(block: suspend SettingsRepository.() -> Unit) = runBlocking { app.settingsRepository.block() }

    /** Registers a launchable app with the package manager. */
    fun installApp(pkg: String, label: String): ComponentName {
        // Tests match launched components by this "<pkg>.Main" class name.
        val component = ComponentName(pkg, "$pkg.Main")
        val pm = shadowOf(app.packageManager)
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        // The label is set on both the activity and its application, so it reads the same either
        // way.
        pm.addActivityIfNotPresent(component).apply { nonLocalizedLabel = label; applicationInfo = appInfo }
        // The MAIN/LAUNCHER filter is what makes the app show up in a query for launchable
        // activities.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return component
    }

    fun text(value: String): SemanticsNodeInteraction = compose.onNodeWithText(value)

    /**
     * Uses onAll so that zero matches gives false and several matches don't fail the check.
     */
    fun shown(value: String) = compose.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for work on background dispatchers (DataStore, app scans) to reach the screen, sleeping
     * between looks: a busy wait on the main thread starves them under Robolectric.
     */
    fun waitFor(condition: () -> Boolean) {
        // A five-second deadline. Each round waits for Compose to go idle, checks the condition,
        // and then sleeps 50 ms.
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            // Past the deadline, check throws IllegalStateException with this message.
            check(System.currentTimeMillis() < end) { "still not so after 5 s" }
            Thread.sleep(50)
        }
    }

    fun await(value: String) = waitFor { shown(value) }

    fun awaitGone(value: String) = waitFor { !shown(value) }

    /**
     * Pops the next intent started from the application, or returns null when none is left.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun grantListenerAccess() {
        val listener = ComponentName(app, MediaNotificationListenerService::class.java)
        // Stores this app's listener component, flattened, in the secure setting
        // "enabled_notification_listeners".
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listener.flattenToString())
    }

    /** Adds an active media session with a three-minute track at 0:30. */
    fun mediaController(title: String, artist: String, playing: Boolean): MediaController {
        // Each call makes a new session, named after the title.
        val controller = MediaController(app, MediaSession(app, title).sessionToken)
        shadowOf(controller).setMetadata(
            MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 180_000)
                .build()
        )
        val state = if (playing) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED
        // The playback position is 30 000 ms at 1x.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(state, 30_000, 1f).build())
        // Registering the controller with the session manager's shadow adds it to the active
        // sessions.
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
        return controller
    }
}
