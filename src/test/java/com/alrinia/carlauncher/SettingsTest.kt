/*
 * Drives the settings screen through the UI and checks the effect both on the home screen and in
 * the stored settings. openSettings launches with optional preset settings, taps "Settings", and
 * waits for "Dashboard". tap scrolls each control into view first, and back returns home and waits
 * for "Apps". The photo pickers are answered through the activity's shadow with content URIs,
 * whose bytes come from a stream supplier registered on the content resolver.
 */
package com.alrinia.carlauncher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.alrinia.carlauncher.data.settings.BackgroundMode
import com.alrinia.carlauncher.data.settings.SettingsRepository
import com.alrinia.carlauncher.util.ImageStorage
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Native graphics, so that images are really decoded and an unreadable one fails as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : LauncherTest() {

    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun openSettings(settings: suspend SettingsRepository.() -> Unit = {}) {
        scenario = launch(settings = settings)
        text("Settings").performClick()
        await("Dashboard")
    }

    /**
     * Scrolling first matters because controls low on the screen are not hittable until they are
     * visible.
     */
    private fun tap(label: String) = text(label).performScrollTo().performClick()

    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await("Apps")
    }

    /**
     * Reads the currently stored settings, blocking.
     */
    private fun stored() = runBlocking { app.settingsRepository.settingsFlow.first() }

    /** Answers the photo picker that [button] opens with [uri]. */
    private fun pick(button: String, uri: Uri) {
        tap(button)
        scenario.onActivity {
            // Takes the picker request the tap just started and delivers RESULT_OK with the URI as
            // the result data.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    private fun contentUri(name: String, bytes: ByteArray): Uri {
        val uri = Uri.parse("content://test.images/$name")
        // The supplier returns a new stream for each open, so the image can be read more than
        // once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        return uri
    }

    private fun imageUri(name: String): Uri {
        // An 8×6 RGB image encoded as PNG.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", it) }
        return contentUri(name, png.toByteArray())
    }

    @Test
    fun dashboardToggleRemovesItsCard() {
        openSettings()
        tap("Speedometer card")
        back()
        // Switching the speedometer card off removes its enable prompt from home.
        awaitGone("TAP TO ENABLE")
    }

    @Test
    fun clockAndUnitSwitchesChangeHome() {
        // With permission and GPS enabled, the speedometer shows its unit label instead of the
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        openSettings()
        tap("24-hour clock")
        tap("Speed in mph")
        back()
        await("MPH")
        assertTrue(stored().use24HourClock)
        // With the 24-hour clock on, no text anywhere may contain " AM" or " PM".
        assertFalse(compose.onAllNodesWithText(" AM", substring = true).fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodesWithText(" PM", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun favoriteMovesUpOnceAndNoFurther() {
        installApp("com.example.a", "Aa")
        installApp("com.example.b", "Bb")
        // The favourites are stored in the order [a, b].
        openSettings { toggleFavorite("com.example.a"); toggleFavorite("com.example.b") }
        await("Bb")
        compose.onNodeWithContentDescription("Move Bb up").performScrollTo().performClick()
        // After one tap the order is [b, a].
        waitFor { stored().favorites == listOf("com.example.b", "com.example.a") }
        // Bb is already first, so a second tap must change nothing. With no new state to wait for,
        // idling is all that is needed.
        compose.onNodeWithContentDescription("Move Bb up").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(listOf("com.example.b", "com.example.a"), stored().favorites)
        back()
        await("Bb")
        // On home the favourites follow the stored order from left to right.
        assertTrue(text("Bb").fetchSemanticsNode().boundsInRoot.left < text("Aa").fetchSemanticsNode().boundsInRoot.left)
    }

    @Test
    fun pickedWallpaperIsSavedAndUnreadableOneChangesNothing() {
        openSettings()
        pick("Choose wallpaper", imageUri("wall.png"))
        // The first saved wallpaper is version 1 and is stored under that number.
        waitFor { stored().backgroundMode == BackgroundMode.WALLPAPER }
        assertEquals(1, stored().wallpaperVersion)
        assertTrue(ImageStorage.wallpaperFile(app, 1).exists())
        pick("Choose wallpaper", contentUri("broken.png", "not an image".toByteArray()))
        // A failed decode changes nothing, so there is no condition to poll for and a fixed pause
        // is used instead.
        Thread.sleep(500)
        compose.waitForIdle()
        // The version stays at 1, and the earlier file is kept.
        assertEquals(1, stored().wallpaperVersion)
        assertTrue(ImageStorage.wallpaperFile(app, 1).exists())
    }

    @Test
    fun pickedLogoCanBeReplacedOrRemoved() {
        openSettings()
        pick("Choose logo", imageUri("logo.png"))
        // Once a logo exists, the button reads "Replace logo".
        await("Replace logo")
        assertTrue(ImageStorage.logoFile(app, 1).exists())
        tap("Remove")
        await("Choose logo")
        // Remove deletes the stored file and restores the "Choose logo" label.
        assertFalse(ImageStorage.logoFile(app, 1).exists())
    }

    @Test
    fun brandTextShowsInPreviewAndStatusBar() {
        openSettings()
        compose.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("VELO")
        // The text field, then the preview's sharp wordmark and glow.
        waitFor { compose.onAllNodesWithText("VELO").fetchSemanticsNodes().size == 3 }
        back()
        // Back on home, the new brand text appears there too.
        await("VELO")
    }
}
