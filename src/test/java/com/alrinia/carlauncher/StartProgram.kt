package com.alrinia.carlauncher

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import com.alrinia.carlauncher.ui.splash.SplashTiming
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (see README), not one of the tests: MainActivity at a car-display size,
 * splash and all, then the home screen's texts printed and a screenshot saved to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram : LauncherTest() {

    @Test
    fun start() {
        val scenario = launch(splash = true)
        // The test clock moves only for frames: once the splash shows, let its own time pass.
        waitFor { shown("ALRINIA") }
        compose.mainClock.advanceTimeBy(SplashTiming.totalDurationMs("ALRINIA".length))
        waitFor { shown("Apps") }
        println("Home screen:")
        // Unmerged, each text keeps its own node instead of folding into a clickable parent's
        // label.
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Sized from the decor view's layout; drawing into it relies on the native graphics
            // mode above.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG ignores the quality value; the target folder must already exist.
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/home.png")
    }

    /**
     * Depth-first: texts, then bracketed descriptions, one line per node; nodes with neither print
     * nothing.
     */
    private fun printTexts(node: SemanticsNode) {
        val words = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        if (words.isNotEmpty()) println("  " + words.joinToString(" "))
        node.children.forEach(::printTexts)
    }
}
