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
        compose.mainClock.autoAdvance = false
        launch(splash = true)
        compose.mainClock.advanceTimeBy(500)
        // The sharp wordmark and its glow.
        assertEquals(2, compose.onAllNodesWithText("ALRINIA").fetchSemanticsNodes().size)
        assertFalse(shown("Apps"))
        compose.mainClock.advanceTimeBy(SplashTiming.totalDurationMs("ALRINIA".length))
        compose.mainClock.autoAdvance = true
        await("Apps")
    }

    @Test
    fun homeShowsAtOnceWithoutSplashAndHomePressLeavesTheDrawer() {
        val scenario = launch()
        text("Apps").performClick()
        await("Search apps")
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        }
        await("Apps")
        assertFalse(shown("Search apps"))
    }
}
