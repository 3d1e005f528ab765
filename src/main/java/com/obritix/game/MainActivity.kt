/*
 * Hosts the game in a full-screen, edge-to-edge activity and turns keyboard, D-pad and gamepad
 * input into calls on one KoiGameEngine, which is created before any Compose content. Held
 * direction keys are kept in a set and folded into a single axis pair on each press or release.
 * Stick and hat motion go to the same directional input. The screen composable ties music and
 * pausing to the lifecycle, drives engine.update from a frame-clock loop and shows a studio splash
 * above the pond and its overlays until a timer runs out or the player taps it.
 */
package com.obritix.game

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
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.obritix.game.ui.KoiGameOverlays
import com.obritix.game.ui.PondCanvas
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, so the screen and the input callbacks below see an
     * initialised engine.
     */
    private lateinit var engine: KoiGameEngine
    /**
     * Direction keycodes currently held; a set, so key repeats that re-add a code change nothing.
     */
    private val pressedKeys = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = KoiGameEngine(applicationContext)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        // Keeps the display awake while this window is shown, since play may go long stretches
        // without touch input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            ObriTixTheme {
                ObriTixScreen(engine = engine)
            }
        }
    }

    /**
     * For each axis, takes whichever of stick or hat moved further. For example, lx = 0.2 and hx =
     * -1 gives x = -1. A tie goes to the hat because the comparison is strict.
     */
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        val fromJoystick =
            (event.source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
        val fromGamepad = (event.source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
        // Only movement from joystick or gamepad sources is consumed; everything else goes to the
        // default handling.
        if ((fromJoystick || fromGamepad) && event.action == MotionEvent.ACTION_MOVE) {
            val lx = event.getAxisValue(MotionEvent.AXIS_X)
            val ly = event.getAxisValue(MotionEvent.AXIS_Y)
            val hx = event.getAxisValue(MotionEvent.AXIS_HAT_X)
            val hy = event.getAxisValue(MotionEvent.AXIS_HAT_Y)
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
                pressedKeys.add(keyCode)
                syncKeyboardAxis()
                return true
            }

            // Toggles between PLAYING and PAUSED; in any other phase the key is still consumed but
            // does nothing.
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
                    // Confirm takes the first offered choice; an empty list leaves the phase
                    // unchanged.
                    GamePhase.LEVEL_UP -> engine.hud.levelUpChoices.firstOrNull()
                        ?.let(engine::choosePowerup)

                    else -> {}
                }
                return true
            }

            // Number keys 1-3 pick the matching level-up choice
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3 -> {
                if (engine.hud.phase == GamePhase.LEVEL_UP) {
                    // Keycodes 1 to 3 are consecutive, so the subtraction yields indices 0 to 2.
                    // getOrNull ignores keys beyond the number of offered choices.
                    engine.hud.levelUpChoices.getOrNull(keyCode - KeyEvent.KEYCODE_1)?.let(engine::choosePowerup)
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Only keys that were recorded as held are consumed here; every other release goes to the
        // superclass.
        if (pressedKeys.remove(keyCode)) {
            syncKeyboardAxis()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Rebuilds the axis from the whole held set, so opposite keys cancel. For example, A and D
     * together give x = 0. Up is negative y, and a diagonal such as W+A yields (-1, -1) without
     * normalising.
     */
    private fun syncKeyboardAxis() {
        var x = 0f
        var y = 0f
        if (pressedKeys.contains(KeyEvent.KEYCODE_A) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_LEFT)) x -= 1f
        if (pressedKeys.contains(KeyEvent.KEYCODE_D) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_RIGHT)) x += 1f
        if (pressedKeys.contains(KeyEvent.KEYCODE_W) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_UP)) y -= 1f
        if (pressedKeys.contains(KeyEvent.KEYCODE_S) || pressedKeys.contains(KeyEvent.KEYCODE_DPAD_DOWN)) y += 1f
        engine.setDirectionalInput(x, y)
    }
}

@Composable
private fun ObriTixScreen(engine: KoiGameEngine) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on owner and engine so the observer is re-registered if either changes. Disposal stops
    // music as well, so it does not keep playing after the screen leaves composition.
    DisposableEffect(lifecycleOwner, engine) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> engine.sound.startMusic()
                // Pausing on ON_PAUSE means returning to the app resumes music but leaves the game
                // paused until the player resumes it.
                Lifecycle.Event.ON_PAUSE -> {
                    engine.pauseGame()
                    engine.sound.stopMusic()
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            engine.sound.stopMusic()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    LaunchedEffect(engine) {
        // Takes a first timestamp before the loop, so the first dt measures a real frame interval
        // rather than time since boot.
        var lastFrameNanos = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // Converts nanoseconds to seconds and clamps the result to 1–50 ms. For example, a 200
            // ms stall becomes 0.05, so one long frame cannot make the engine jump far.
            val dt = ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
            lastFrameNanos = now
            engine.update(dt)
        }
    }

    var showStudioSplash by remember { mutableStateOf(true) }

    // Runs once per composition of this screen and hides the splash after 1.9 s unless a tap
    // already did.
    LaunchedEffect(Unit) {
        delay(1900)
        showStudioSplash = false
    }

    // Later children draw on top, so the splash covers the pond and overlays while it is visible.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        PondCanvas(engine, Modifier.fillMaxSize())
        KoiGameOverlays(engine)
        AnimatedVisibility(
            visible = showStudioSplash,
            exit = fadeOut(animationSpec = tween(500)),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable { showStudioSplash = false },
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 28.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(R.drawable.cryoforge_logo),
                        contentDescription = "Lanternfin Studio",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth,
                    )
                    Spacer(Modifier.height(18.dp))
                    Text(
                        text = "PRESENTS",
                        color = Color(0x99A8CBD4),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 4.sp,
                    )
                }
            }
        }
    }
}
