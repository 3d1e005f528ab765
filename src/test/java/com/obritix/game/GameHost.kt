package com.obritix.game

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.EnemyFish
import com.obritix.game.model.FishSpecies
import com.obritix.game.model.GamePhase
import com.obritix.game.model.PowerupChoice
import com.obritix.game.model.XpOrb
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
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }
}

/** MainActivity with its splash tapped away and faded out. */
fun launchPastSplash(): ActivityController<MainActivity> = launchGame().also {
    stepFrames(0.1)
    it.get().click("PRESENTS")
    stepFrames(0.6)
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

/** Presses (down) or releases a key, as the keyboard or a gamepad would. */
fun Activity.key(keyCode: Int, down: Boolean = true) {
    dispatchKeyEvent(KeyEvent(if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, keyCode))
}

/**
 * Runs the engine as the frame loop does, 50 ms a step, keeping the koi at full health and taking
 * the first choice at each level-up, for at most this long or until done.
 */
fun KoiGameEngine.play(seconds: Float, done: () -> Boolean = { false }) {
    var time = 0f
    while (time < seconds && !done()) {
        if (hud.phase == GamePhase.LEVEL_UP) choosePowerup(hud.levelUpChoices.first())
        player.hp = player.maxHp
        update(0.05f)
        time += 0.05f
    }
}

/** Puts an XP pearl worth a level under the koi; the next update collects it. */
fun KoiGameEngine.dropLevelOfXp() {
    xpOrbs.add(XpOrb(player.x, player.y, player.xpToNext))
}

/** Leaves the koi at 1 HP with a fish on top of it; the next update ends the run. */
fun KoiGameEngine.exposeKoi() {
    player.hp = 1f
    player.invulnTimer = 0f
    enemies.add(EnemyFish(id = -1, species = FishSpecies.PIRANHA, x = player.x, y = player.y, maxHp = 1000f))
}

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

/** The level the engine now gives the weapon or passive that a choice offers (a feast has none). */
fun levelOf(engine: KoiGameEngine, choice: PowerupChoice): Int? = when (choice) {
    is PowerupChoice.WeaponUpgrade -> engine.weapons[choice.type]
    is PowerupChoice.PassiveUpgrade -> engine.passives[choice.type]
    PowerupChoice.KoiFeast -> null
}
