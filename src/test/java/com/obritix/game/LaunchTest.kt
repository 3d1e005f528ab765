/*
 * Launches the game activity on a 411x891 dp screen and checks the splash and then the pond behind
 * it, through pixels and semantics text. Frames are first stepped in simulated time and then in
 * real time, so that the splash can expire.
 */
package com.obritix.game

import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LaunchTest {
    @Test
    fun splashShowsTheLogoThenThePondIsDrawnInTheThemeWhileTheFrameLoopRuns() {
        val activity = launchGame().get()
        stepFrames(0.5)
        assertTrue("PRESENTS" in activity.texts() && "Lanternfin Studio" in activity.texts())
        // The splash is black over the whole window, with the gold placeholder logo in its middle.
        val splash = activity.screenshot()
        assertEquals(Color.BLACK, splash.getPixel(4, 4))
        assertEquals(0xFFE5C158.toInt(), splash.getPixel(splash.width / 2, splash.height / 2 - 4))
        // worldTime is read while the splash still shows, so the later check shows the engine's
        // clock kept advancing through the following 2.2 seconds of frames.
        val time = activity.gameEngine.worldTime

        stepFrames(2.2, realTime = true)
        assertFalse("Lanternfin Studio" in activity.texts())
        assertTrue(activity.gameEngine.worldTime > time + 1.5f)
        // Without the splash the window shows the pond's dark teal water (a petal or a lotus may
        // cover a spot), and the start control wears ObriTixTheme's gold.
        val screen = activity.screenshot()
        // Samples a 9 by 9 grid at tenths of the width and height, which is 81 points, and more
        // than 60 of them must be teal, leaving room for petals and lotuses.
        val spots = (1..9).flatMap { i -> (1..9).map { j -> screen.getPixel(screen.width * i / 10, screen.height * j / 10) } }
        assertTrue(spots.count { Color.blue(it) > Color.red(it) && Color.green(it) > Color.red(it) } > 60)
        val start = activity.semanticsNodes().first { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == "START" }
        }.boundsInRoot
        // Samples a point just inside the START control's left edge and below its centre, where
        // the gold fill should fall.
        assertEquals(0xFFE5C158.toInt(), screen.getPixel(start.left.toInt() + 12, start.center.y.toInt() + 8))
    }
}
