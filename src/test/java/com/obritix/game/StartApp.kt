/*
 * Runs the game for four seconds of real frame time on an xxhdpi phone-sized screen and writes the
 * final window out as a PNG.
 */
package com.obritix.game

import android.graphics.Bitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test (the README's start command runs it alone): MainActivity under
 * Robolectric from onCreate through resume on a phone-sized screen, its frame loop run for four
 * seconds of clock time, and what the window shows saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = launchGame().get()
        stepFrames(4.0, realTime = true)
        // The path is relative to the working directory, whose target folder must already exist;
        // PNG is lossless, so the quality value of 100 has no effect.
        File("target/screen.png").outputStream().use { activity.screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
