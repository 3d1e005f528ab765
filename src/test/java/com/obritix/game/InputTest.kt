package com.obritix.game

import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.GamePhase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.abs
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class InputTest {
    private fun MainActivity.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN })
    }

    @Test
    fun touchHeldRightOfCentreSwimsTheKoiThereAndLiftingStops() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        activity.click("START")
        val view = activity.window.decorView
        activity.touch(MotionEvent.ACTION_DOWN, view.width * 0.9f, view.height * 0.5f)
        stepFrames(0.5)
        assertTrue(engine.touchActive)
        assertTrue(engine.player.x > 50f && abs(engine.player.y) < 5f)

        activity.touch(MotionEvent.ACTION_UP, view.width * 0.9f, view.height * 0.5f)
        stepFrames(0.05)
        assertFalse(engine.touchActive)
    }

    @Test
    fun keysSteerAndOppositeKeysCancel() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        activity.key(KeyEvent.KEYCODE_ENTER)
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        activity.key(KeyEvent.KEYCODE_D)
        stepFrames(0.5)
        assertTrue(engine.player.x > 50f && abs(engine.player.y) < 5f)

        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(0f, engine.axisInputX)
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT, down = false)
        activity.key(KeyEvent.KEYCODE_W)
        assertEquals(1f / sqrt(2f), engine.axisInputX, 1e-4f)
        assertEquals(-1f / sqrt(2f), engine.axisInputY, 1e-4f)
        activity.key(KeyEvent.KEYCODE_D, down = false)
        activity.key(KeyEvent.KEYCODE_W, down = false)
        assertEquals(0f, engine.axisInputX)
        assertEquals(0f, engine.axisInputY)
    }

    @Test
    fun gamepadStickAndHatSteerWithTheStrongerWinning() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        val coords = MotionEvent.PointerCoords().apply {
            setAxisValue(MotionEvent.AXIS_X, 0.2f)
            setAxisValue(MotionEvent.AXIS_HAT_X, -0.6f)
            setAxisValue(MotionEvent.AXIS_Y, 0.5f)
            setAxisValue(MotionEvent.AXIS_HAT_Y, 0.1f)
        }
        val properties = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_UNKNOWN }
        val now = SystemClock.uptimeMillis()
        val move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0)
        assertTrue(activity.dispatchGenericMotionEvent(move))
        assertEquals(-0.6f, engine.axisInputX)
        assertEquals(0.5f, engine.axisInputY)
    }

    @Test
    fun keysStartPauseResumeAndPickTheMatchingChoice() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        activity.key(KeyEvent.KEYCODE_ENTER)
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        activity.key(KeyEvent.KEYCODE_P)
        assertEquals(GamePhase.PAUSED, engine.hud.phase)
        activity.key(KeyEvent.KEYCODE_P)
        assertEquals(GamePhase.PLAYING, engine.hud.phase)

        engine.dropLevelOfXp()
        stepFrames(0.1)
        assertEquals(GamePhase.LEVEL_UP, engine.hud.phase)
        val second = engine.hud.levelUpChoices[1]
        activity.key(KeyEvent.KEYCODE_2)
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        assertEquals(second.nextLevel, levelOf(engine, second))
    }

    @Test
    fun stickInsideTheDeadZoneStaysStillAndPastOneIsNormalised() {
        val engine = KoiGameEngine(RuntimeEnvironment.getApplication())
        engine.startNewRun()
        engine.setDirectionalInput(0.1f, 0.1f)
        repeat(10) { engine.update(0.05f) }
        assertEquals(0f, engine.player.x)
        assertEquals(0f, engine.player.y)

        engine.setDirectionalInput(3f, 4f)
        assertEquals(0.6f, engine.axisInputX, 1e-6f)
        assertEquals(0.8f, engine.axisInputY, 1e-6f)
        engine.update(0.05f)
        assertEquals(4f / 3f, engine.player.y / engine.player.x, 1e-3f)
    }
}
