package com.obritix.game

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.obritix.game.engine.KoiGameEngine
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Starts MainActivity as Android would, with frames stepped by hand: the game's endless frame
 * loop never lets Robolectric's looper idle on its own.
 */
fun launchGame(): ActivityController<MainActivity> {
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/**
 * Runs the main looper, and so the frame loop, for this much clock time. Coroutine delays such as
 * the splash's run on the wall clock, so realTime keeps pace with it.
 */
fun stepFrames(seconds: Double, realTime: Boolean = false) {
    repeat((seconds * 1000 / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (realTime) Thread.sleep(16)
    }
}

/** The engine that MainActivity created. */
val MainActivity.gameEngine: KoiGameEngine
    get() = MainActivity::class.java.getDeclaredField("engine").apply { isAccessible = true }.get(this) as KoiGameEngine

/** Every node of the Compose content's merged semantics tree. */
fun Activity.semanticsNodes(): List<SemanticsNode> {
    fun find(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flatten)
    return flatten(find(window.decorView)!!.semanticsOwner.rootSemanticsNode)
}

fun Activity.texts(): List<String> = semanticsNodes().flatMap { node ->
    node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
        node.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }
}

/** Clicks the clickable node that shows this text, as a tap would, then lets a frame pass. */
fun Activity.click(text: String) {
    val node = semanticsNodes().first { node ->
        SemanticsActions.OnClick in node.config &&
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.startsWith(text) }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    stepFrames(0.05)
}

/** What the window shows now. */
fun Activity.screenshot(): Bitmap {
    val view = window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
