package com.obritix.game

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
import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.ui.KoiGameOverlays
import com.obritix.game.ui.PondCanvas
import kotlinx.coroutines.delay

@Composable
private fun ObriTixScreen(engine: KoiGameEngine) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on both owner and engine, so the observer is re-registered whenever either one
    // changes.
    DisposableEffect(lifecycleOwner, engine) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Resume only restarts music. The engine stays paused until it is resumed
                // elsewhere.
                Lifecycle.Event.ON_RESUME -> engine.sound.startMusic()
                Lifecycle.Event.ON_PAUSE -> {
                    engine.pauseGame()
                    engine.sound.stopMusic()
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Stops music here as well, because disposal (for example, when the engine changes) can
        // happen without an ON_PAUSE event.
        onDispose {
            engine.sound.stopMusic()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    LaunchedEffect(engine) {
        // Reads a frame time before the loop so the first dt spans one real frame interval.
        var lastFrameNanos = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // Clamps the step to 1–50 ms. A 200 ms stall advances the engine by only 0.05 s, and
            // two frames with the same timestamp still step by 0.001 s rather than zero.
            val dt = ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
            lastFrameNanos = now
            engine.update(dt)
        }
    }

    var showStudioSplash by remember { mutableStateOf(true) }

    // The splash hides itself after 1.9 s, then fades out over 500 ms. A tap hides it sooner.
    LaunchedEffect(Unit) {
        delay(1900)
        showStudioSplash = false
    }

    // Children draw in order, so the splash covers the canvas and overlays, and its clickable
    // takes taps while it is shown.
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
