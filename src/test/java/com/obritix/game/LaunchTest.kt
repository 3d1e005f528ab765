package com.obritix.game

import android.graphics.Color
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @Test
    fun splashShowsTheLogoThenThePondIsDrawnWhileTheFrameLoopRuns() {
        val activity = launchGame().get()
        stepFrames(0.5)
        assertTrue("PRESENTS" in activity.texts() && "Lanternfin Studio" in activity.texts())
        // The splash is black over the whole window.
        assertTrue(activity.screenshot().getPixel(4, 4) == Color.BLACK)
        val time = activity.gameEngine.worldTime

        stepFrames(2.2, realTime = true)
        assertFalse("Lanternfin Studio" in activity.texts())
        assertTrue(activity.gameEngine.worldTime > time + 1.5f)
        // Without the splash the corner shows the pond's dark teal water.
        val water = activity.screenshot().getPixel(4, 4)
        assertTrue(Color.blue(water) > Color.red(water) && Color.green(water) > Color.red(water))
    }
}
