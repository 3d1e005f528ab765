/*
 * Drives the title, HUD, level-up, pause and game-over overlays by clicking their text labels,
 * then checks the engine's hud state and the texts shown. Each test launches past the splash and
 * reads the same gameEngine the clicks act on, so changes made directly on the engine, such as
 * granted powers or dropped XP, appear once frames are stepped.
 */
package com.obritix.game

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obritix.game.model.GamePhase
import com.obritix.game.model.KoiVariety
import com.obritix.game.model.PassiveType
import com.obritix.game.model.WeaponType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlaysTest {
    @Test
    fun titleKeepsALockedKoiUnselectedAndStartBeginsARunWithItsHud() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        // Clicking a locked koi only previews it: previewedVariety moves to YAMABUKI while
        // selectedVariety stays KOHAKU.
        activity.click("Yamabuki")
        assertEquals(KoiVariety.YAMABUKI, engine.hud.previewedVariety)
        assertEquals(KoiVariety.KOHAKU, engine.hud.selectedVariety)

        activity.click("START")
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        assertTrue(listOf("HP 100 / 100", "PAUSE", "Lv 1  ·  XP 0 / 18").all { it in activity.texts() })

        // Fourteen powers held: once the window is drawn, each one's level label lies whole inside it.
        WeaponType.entries.take(6).forEach { engine.weapons[it] = 1 }
        PassiveType.entries.take(8).forEach { engine.passives[it] = 1 }
        stepFrames(0.2)
        activity.screenshot()
        // Six weapons and eight passives at level 1 give 14 labels reading "1", and each one's
        // visible width must equal its full width, so none is clipped.
        val levels = activity.semanticsNodes().filter { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "1" }
        assertTrue(levels.size == 14 && levels.all { it.size == levels[0].size && it.boundsInWindow.width.toInt() == it.size.width })
    }

    @Test
    fun aTappedLevelUpChoiceIsApplied() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        activity.click("START")
        // dropLevelOfXp supplies the XP, and one 0.1 s step lets the engine enter LEVEL_UP and
        // offer its choices.
        engine.dropLevelOfXp()
        stepFrames(0.1)
        assertEquals(GamePhase.LEVEL_UP, engine.hud.phase)
        val choice = engine.hud.levelUpChoices.last()
        assertTrue(engine.hud.levelUpChoices.all { it.title in activity.texts() })

        activity.click(choice.title)
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        // levelOf reads the chosen power's level back from the engine, and it must now equal the
        // level the choice promised.
        assertEquals(choice.nextLevel, levelOf(engine, choice))
    }

    @Test
    fun pauseResumeMuteAndBackToTitle() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        activity.click("START")
        activity.click("PAUSE")
        assertEquals(GamePhase.PAUSED, engine.hud.phase)
        activity.click("RESUME")
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        // The mute control reads SOUND ON while sound plays and switches to SOUND OFF once muted.
        activity.click("SOUND ON")
        assertTrue(engine.sound.muted && "SOUND OFF" in activity.texts())
        activity.click("PAUSE")
        activity.click("TITLE")
        assertEquals(GamePhase.TITLE, engine.hud.phase)
    }

    @Test
    fun gameOverShowsTheRunAndPlayAgainStartsANewOne() {
        val activity = launchPastSplash().get()
        val engine = activity.gameEngine
        activity.click("START")
        // 1.2 s of frames make the summary read Survived 0:01 before the koi is exposed.
        stepFrames(1.2)
        engine.exposeKoi()
        stepFrames(0.05)
        assertEquals(GamePhase.GAME_OVER, engine.hud.phase)
        val texts = activity.texts()
        assertTrue("GAME OVER" in texts && "NEW RECORD!" in texts)
        assertTrue(texts.any { it.startsWith("Survived 0:01  ·  Kills ${engine.hud.totalKills}") })

        activity.click("PLAY AGAIN")
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
        assertEquals(100f, engine.hud.hp)
    }
}
