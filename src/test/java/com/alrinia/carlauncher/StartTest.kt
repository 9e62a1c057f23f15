/*
 * Launches MainActivity with and without the splash and checks what shows first. With the splash,
 * the wordmark appears and home stays hidden until the splash time is advanced. Without it, home
 * shows at once, and a home intent sent while the drawer is open returns to home.
 */
package com.alrinia.carlauncher

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.alrinia.carlauncher.ui.splash.SplashTiming
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StartTest : LauncherTest() {

    @Test
    fun splashShowsTheBrandThenHome() {
        launch(splash = true)
        waitFor { shown("ALRINIA") }
        // The sharp wordmark and its glow.
        assertEquals(2, compose.onAllNodesWithText("ALRINIA").fetchSemanticsNodes().size)
        assertFalse(shown("Apps"))
        // The test clock moves only for frames, so the splash stays until its time is let pass.
        compose.mainClock.advanceTimeBy(SplashTiming.totalDurationMs("ALRINIA".length))
        await("Apps")
    }

    @Test
    fun homeShowsAtOnceWithoutSplashAndHomePressLeavesTheDrawer() {
        val scenario = launch()
        // The drawer's search field confirms it opened, so the home press has a drawer to leave.
        text("Apps").performClick()
        await("Search apps")
        scenario.onActivity {
            // Delivers a HOME intent to the running activity, as a home-button press would.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        }
        await("Apps")
        assertFalse(shown("Search apps"))
    }
}
