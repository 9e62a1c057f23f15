/*
 * Drives the app drawer through the UI. Before each test, three apps are installed, MainActivity
 * is launched, and the drawer is opened from "Apps" and waited on until a label shows. menu
 * long-presses a label and taps an entry in the menu that appears, and search replaces the whole
 * query in the drawer's single text field.
 */
package com.alrinia.carlauncher

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class DrawerTest : LauncherTest() {

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun openDrawer() {
        // The apps are installed before launch so the first scan finds them, and the mixed-case
        // labels exercise the sort.
        installApp("com.example.zeta", "Zeta Radio")
        installApp("com.example.alpha", "alpha Maps")
        installApp("com.example.music", "Music")
        // The scenario is kept so that tests can send a back press to the activity.
        scenario = launch()
        text("Apps").performClick()
        await("Zeta Radio")
    }

    private fun menu(app: String, action: String) {
        text(app).performTouchInput { longClick() }
        text(action).performClick()
    }

    private fun search(query: String) = compose.onNode(hasSetTextAction()).performTextReplacement(query)

    @Test
    fun listsAppsByLabelWithoutTheLauncherAndFiltersByQuery() {
        // The repository list is sorted ignoring case and leaves out the launcher itself.
        assertEquals(listOf("alpha Maps", "Music", "Zeta Radio"), app.appRepository.apps.value.map { it.label })
        // The left edge of each label in root coordinates, used to check the on-screen order left
        // to right.
        val left = { label: String -> text(label).fetchSemanticsNode().boundsInRoot.left }
        assertTrue(left("alpha Maps") < left("Music") && left("Music") < left("Zeta Radio"))
        assertFalse(shown("Car Launcher"))
        // An uppercase query still matches "Music", so filtering ignores case.
        compose.onNode(hasSetTextAction()).performTextInput("MUS")
        awaitGone("Zeta Radio")
        assertTrue(shown("Music"))
        assertFalse(shown("alpha Maps"))
        // Clearing the query brings every app back.
        search("")
        await("alpha Maps")
    }

    @Test
    fun hiddenAppLeavesTheListAndNeverMatches() {
        menu("Zeta Radio", "Hide")
        awaitGone("Zeta Radio")
        // "zeta" matches the hidden app's label. Waiting for Music to disappear shows the filter
        // has run, and Zeta Radio must still be missing.
        search("zeta")
        awaitGone("Music")
        assertFalse(shown("Zeta Radio"))
    }

    @Test
    fun favoriteIsMarkedAndPinnedOnHome() {
        menu("Music", "☆ Favorite")
        // Reopening the menu shows the entry flipped to "★ Unfavorite".
        text("Music").performTouchInput { longClick() }
        await("★ Unfavorite")
        // Back leaves the drawer for home, where the favourite is pinned.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await("Apps")
        assertTrue(shown("Music"))
    }

    @Test
    fun tapLaunchesAndMenuOpensAppInfoAndUninstall() {
        text("Music").performClick()
        // nextStarted pops the intent, so each following call sees only what came after it.
        val launched = nextStarted()!!
        assertEquals("com.example.music.Main", launched.component?.className)
        assertTrue(launched.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        menu("Music", "App info")
        val info = nextStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:com.example.music", info.action to info.dataString)
        menu("Music", "Uninstall")
        val uninstall = nextStarted()!!
        assertEquals(Intent.ACTION_DELETE to "package:com.example.music", uninstall.action to uninstall.dataString)
    }
}
