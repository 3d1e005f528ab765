package com.obritix.game.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.obritix.game.engine.KoiGameEngine

/** Reports the pressed pointer's position to the engine until no pointer is pressed any more. */
internal suspend fun AwaitPointerEventScope.trackPondTouch(engine: KoiGameEngine) {
    // Passing false still starts tracking when another handler already consumed the down.
    val down = awaitFirstDown(requireUnconsumed = false)
    engine.setTouchInput(true, down.position.x, down.position.y)
    while (true) {
        val event = awaitPointerEvent()
        // Following any pressed pointer keeps input alive if the first finger lifts while another
        // stays down.
        val change = event.changes.firstOrNull { it.pressed }
        if (change == null) {
            engine.setTouchInput(false, 0f, 0f)
            break
        }
        engine.setTouchInput(true, change.position.x, change.position.y)
    }
}
