/*
 * Exercises the home screen end to end: the clock format, the speedometer permission request and
 * its smoothing, a navigation notification replacing the speedometer, pinned favourites, quick
 * actions and their fallbacks, the now-playing card and the default-home banner. System state
 * (permissions, GPS, package handlers, media sessions, roles) is set through Robolectric shadows
 * before or after launch(), and the screen is then polled with await and waitFor from
 * LauncherTest.
 */
package com.alrinia.carlauncher

import android.Manifest
import android.app.Notification
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import com.alrinia.carlauncher.data.media.MediaNotificationListenerService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : LauncherTest() {

    /**
     * Counts the text nodes whose text matches the whole pattern, not just a part of it.
     */
    private fun timesShown(pattern: String) = compose.onAllNodes(
        SemanticsMatcher(pattern) { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(pattern).matches(it.text) }
        }
    ).fetchSemanticsNodes().size

    @Test
    fun clockFollowsThe24HourSetting() {
        launch { setUse24HourClock(true) }
        // The test expects exactly two nodes in each clock format.
        waitFor { timesShown("\\d\\d:\\d\\d") == 2 }
        edit { setUse24HourClock(false) }
        waitFor { timesShown("\\d{1,2}:\\d\\d [AP]M") == 2 }
    }

    @Test
    fun speedometerAsksForLocationPermission() {
        val scenario = launch()
        // Without location permission the card shows "--" and an enable prompt.
        await("TAP TO ENABLE")
        assertTrue(shown("--"))
        text("TAP TO ENABLE").performClick()
        scenario.onActivity {
            // The first permission in the last request must be fine location.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(it).lastRequestedPermission.requestedPermissions[0])
        }
    }

    @Test
    fun speedometerSmoothsGpsSpeedInKmhAndMph() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        launch()
        await("KM/H")
        // Fixes are sent only after the app has registered a GPS listener; before that they would
        // reach nobody.
        waitFor { locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // 36 km/h twice: 10.8, then 0.7 * 10.8 + 10.8 = 18.36.
        repeat(2) {
            // Each fix comes two seconds after the last and is stamped with the current wall-clock
            // and elapsed-realtime time. Ten m/s is 36 km/h.
            SystemClock.sleep(2_000)
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                speed = 10f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        await("18")
        edit { setSpeedUnitMph(true) }
        await("MPH")
        // 18.36 km/h ÷ 1.609 ≈ 11.4, shown as 11 mph.
        await("11")
    }

    @Test
    fun mapsNavigationReplacesTheSpeedometerUntilRemoved() {
        launch()
        await("TAP TO ENABLE")
        // The listener service is built directly, and its callbacks are called by hand.
        val service = Robolectric.setupService(MediaNotificationListenerService::class.java)
        val notification = Notification.Builder(app, "nav")
            .setCategory(Notification.CATEGORY_NAVIGATION)
            .setContentTitle("Turn left onto Main St")
            .setContentText("toward the center")
            .setSubText("12 min · 8 km")
            .build()
        val maps = "com.google.android.apps.maps"
        // The notification is posted as coming from the Maps package, with the navigation category
        // set above.
        val sbn = StatusBarNotification(maps, maps, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L)
        service.onNotificationPosted(sbn)
        await("Turn left onto Main St")
        assertTrue(shown("12 min · 8 km"))
        assertFalse(shown("TAP TO ENABLE"))
        // Removing the notification brings the speedometer back.
        service.onNotificationRemoved(sbn)
        await("TAP TO ENABLE")
        assertFalse(shown("Turn left onto Main St"))
    }

    @Test
    fun favoriteLaunchesOnTapAndUnpinsOnLongPress() {
        val music = installApp("com.example.music", "Music")
        launch { toggleFavorite("com.example.music") }
        await("Music")
        text("Music").performClick()
        val started = nextStarted()!!
        assertEquals(music, started.component)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        text("Music").performTouchInput { longClick() }
        awaitGone("Music")
        // A long press must also clear the stored favourites, not only the screen.
        assertEquals(emptyList<String>(), runBlocking { app.settingsRepository.settingsFlow.first().favorites })
    }

    @Test
    fun quickActionsStartTheirIntentsOrTheFallbacks() {
        // With checks on, starting an intent that nothing resolves throws, which drives the app
        // into its fallbacks.
        shadowOf(app).checkActivities(true)
        // No app takes google.navigation or the voice command, so geo and assist are tried next.
        handle(IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
        handle(IntentFilter(Settings.ACTION_BLUETOOTH_SETTINGS))
        handle(IntentFilter(Intent.ACTION_DIAL))
        handle(IntentFilter(Intent.ACTION_ASSIST))
        launch()
        await("Apps")
        compose.onNodeWithContentDescription("Navigate").performClick()
        // Only geo has a handler, so Navigate falls back to "geo:0,0".
        assertEquals("geo:0,0", nextStarted()?.dataString)
        compose.onNodeWithContentDescription("Bluetooth").performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted()?.action)
        compose.onNodeWithContentDescription("Phone").performClick()
        assertEquals(Intent.ACTION_DIAL, nextStarted()?.action)
        compose.onNodeWithContentDescription("Voice assistant").performClick()
        assertEquals(Intent.ACTION_ASSIST, nextStarted()?.action)
    }

    private fun handle(filter: IntentFilter) {
        // Each fake handler's class is named after the filter's first action, so the components
        // stay distinct.
        val component = ComponentName("com.example.handler", "Handler${filter.getAction(0)}")
        // Implicit startActivity resolves only activities with CATEGORY_DEFAULT, so the filter
        // needs it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
    }

    @Test
    fun nowPlayingAsksForAccessThenControlsTheSession() {
        val scenario = launch()
        await("Allow notification access to show what's playing")
        text("Allow notification access to show what's playing").performClick()
        // Tapping the prompt opens the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted()?.action)
        grantListenerAccess()
        mediaController("Song", "Band", playing = true)
        // Coming back from the access screen refreshes the card.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        await("Song")
        assertTrue(shown("Band"))
        // The session is playing, so the control is labelled "Pause".
        compose.onNodeWithContentDescription("Pause").performClick()
        val keys = shadowOf(app.getSystemService(AudioManager::class.java)).dispatchedMediaKeyEvents
        // The tap must dispatch exactly two PLAY_PAUSE key events through AudioManager.
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys.map { it.keyCode })
    }

    @Test
    fun defaultHomeBannerRequestsTheRoleAndNotNowIsRemembered() {
        shadowOf(app.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_HOME)
        val scenario = launch()
        await("Set default")
        text("Set default").performClick()
        scenario.onActivity {
            // The role request is started for a result, so it is read from the activity's shadow.
            assertEquals("android.app.role.action.REQUEST_ROLE", shadowOf(it).nextStartedActivityForResult.intent.action)
        }
        text("Not now").performClick()
        awaitGone("Not now")
        // Closing and relaunching shows the dismissal was stored, not just held on screen.
        scenario.close()
        launch()
        await("Apps")
        assertFalse(shown("Not now"))
    }
}
