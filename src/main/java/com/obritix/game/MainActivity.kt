package com.obritix.game

import android.graphics.Color
import android.os.Bundle
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.GamePhase
import com.obritix.game.ui.theme.ObriTixTheme
import kotlin.math.abs

class MainActivity : ComponentActivity() {

    private lateinit var engine: KoiGameEngine
    private val pressedKeys = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The engine must exist before setContent, because the screen reads it.
        engine = KoiGameEngine(applicationContext)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            ObriTixTheme {
                ObriTixScreen(engine = engine)
            }
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        val fromJoystick =
            (event.source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
        val fromGamepad = (event.source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
        // Only ACTION_MOVE from joystick or gamepad sources is consumed. Any other motion event
        // goes to the default handler.
        if ((fromJoystick || fromGamepad) && event.action == MotionEvent.ACTION_MOVE) {
            val lx = event.getAxisValue(MotionEvent.AXIS_X)
            val ly = event.getAxisValue(MotionEvent.AXIS_Y)
            val hx = event.getAxisValue(MotionEvent.AXIS_HAT_X)
            val hy = event.getAxisValue(MotionEvent.AXIS_HAT_Y)
            // The stronger of the stick and the hat wins on each axis, so either can steer. For
            // example, lx=0.2 and hx=-1 gives x=-1. A tie goes to the hat.
            val x = if (abs(lx) > abs(hx)) lx else hx
            val y = if (abs(ly) > abs(hy)) ly else hy
            engine.setDirectionalInput(x, y)
            return true
        }
        return super.onGenericMotionEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // A set keeps key auto-repeat from adding the same key twice.
                pressedKeys.add(keyCode)
                syncKeyboardAxis()
                return true
            }

            KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_ESCAPE -> {
                when (engine.hud.phase) {
                    GamePhase.PLAYING -> engine.pauseGame()
                    GamePhase.PAUSED -> engine.resumeGame()
                    else -> {}
                }
                return true
            }

            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SPACE -> {
                when (engine.hud.phase) {
                    GamePhase.TITLE, GamePhase.GAME_OVER -> engine.startNewRun()
                    GamePhase.PAUSED -> engine.resumeGame()
                    // Confirm takes the first choice, and does nothing when the list is empty.
                    GamePhase.LEVEL_UP -> engine.hud.levelUpChoices.firstOrNull()
                        ?.let(engine::choosePowerup)

                    else -> {}
                }
                return true
            }

            // Number keys 1-3 pick the matching level-up choice
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3 -> {
                if (engine.hud.phase == GamePhase.LEVEL_UP) {
                    // KEYCODE_1 to KEYCODE_3 are consecutive, so this maps them to indexes 0 to 2.
                    // getOrNull ignores keys past the number of offered choices.
                    engine.hud.levelUpChoices.getOrNull(keyCode - KeyEvent.KEYCODE_1)?.let(engine::choosePowerup)
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Only keys recorded in onKeyDown are consumed here, so other key-ups still reach the
        // default handler.
        if (pressedKeys.remove(keyCode)) {
            syncKeyboardAxis()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun syncKeyboardAxis() {
        var x = 0f
        var y = 0f
        // Opposite keys held together cancel to 0. Two perpendicular keys give a diagonal such as
        // (-1, -1).
        if (pressedKeys.contains(KeyEvent.KEYCODE_A) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_LEFT)) x -= 1f
        if (pressedKeys.contains(KeyEvent.KEYCODE_D) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_RIGHT)) x += 1f
        if (pressedKeys.contains(KeyEvent.KEYCODE_W) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_UP)) y -= 1f
        if (pressedKeys.contains(KeyEvent.KEYCODE_S) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_DOWN)) y += 1f
        engine.setDirectionalInput(x, y)
    }
}
