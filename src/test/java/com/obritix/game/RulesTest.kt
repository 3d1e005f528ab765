/*
 * Checks game rules directly on a KoiGameEngine built on the Robolectric application, with no
 * activity. Each engine test starts a run and clears its enemies, so that only the fish the test
 * adds are in the pond, then advances time with update steps of 0.05 s.
 */
package com.obritix.game

import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.EnemyFish
import com.obritix.game.model.FishSpecies
import com.obritix.game.model.GamePhase
import com.obritix.game.model.KoiVariety
import com.obritix.game.model.PassiveType
import com.obritix.game.model.PowerupChoice
import com.obritix.game.model.WeaponType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on, each through the engine or model the game uses. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun startedEngine() = KoiGameEngine(RuntimeEnvironment.getApplication()).apply {
        startNewRun()
        enemies.clear()
    }

    @Test
    fun anyOneRequirementUnlocksAKoiAndProgressFollowsKillsFirst() {
        // Yamabuki needs 120 in the first count or 2 in the third; 119 falls one short.
        assertFalse(KoiVariety.YAMABUKI.isUnlocked(119, 0, 1))
        assertTrue(KoiVariety.YAMABUKI.isUnlocked(120, 0, 1))
        assertTrue(KoiVariety.YAMABUKI.isUnlocked(0, 0, 2))
        // Showa asks for no kills, so kills alone never unlock it.
        assertFalse(KoiVariety.SHOWA.isUnlocked(500, 1, 2))
        assertTrue(KoiVariety.SHOWA.isUnlocked(0, 2, 1))
        // 60 of Yamabuki's 120 gives 0.5; Showa skips the first count, so 1 of its 2 gives 0.5,
        // and Kohaku reports 1 with nothing earned.
        assertEquals(0.5f, KoiVariety.YAMABUKI.unlockProgress(60, 9))
        assertEquals(0.5f, KoiVariety.SHOWA.unlockProgress(999, 1))
        assertEquals(1f, KoiVariety.KOHAKU.unlockProgress(0, 0))
    }

    @Test
    fun withEverythingMaxedEveryChoiceIsAKoiFeastThatHealsAndEmpowers() {
        val engine = startedEngine()
        WeaponType.entries.forEach { engine.weapons[it] = it.maxLevel }
        PassiveType.entries.forEach { engine.passives[it] = it.maxLevel }
        engine.dropLevelOfXp()
        engine.update(0.05f)
        // With every weapon and passive at maxLevel nothing can level further, so all three
        // offered choices are KoiFeast.
        assertEquals(List(3) { PowerupChoice.KoiFeast }, engine.hud.levelUpChoices)
        engine.player.hp = 10f
        engine.choosePowerup(PowerupChoice.KoiFeast)
        // The feast raises hp from 10 to 55, a gain of 45.
        assertEquals(55f, engine.player.hp)
    }

    @Test
    fun fishLeftFarBehindAreDroppedWithoutCreditButABossStays() {
        val engine = startedEngine()
        engine.enemies += EnemyFish(id = -1, species = FishSpecies.MINNOW, x = 5000f, y = 0f, maxHp = 10f)
        engine.enemies += EnemyFish(id = -2, species = FishSpecies.BOSS_ARAPAIMA, x = 0f, y = 5000f, maxHp = 10f)
        engine.update(0.05f)
        // One 0.05 s update removes the minnow 5000 away but keeps the boss at the same distance.
        assertEquals(listOf(-2), engine.enemies.map { it.id })
        assertEquals(0, engine.hud.totalKills)
        assertTrue(engine.xpOrbs.isEmpty())
        // On a 1440x3200 screen fish spawn further out than 2200, and they stay.
        engine.updateViewport(1440f, 3200f)
        engine.play(3f)
        assertTrue(engine.enemies.any { !it.species.isBoss })
    }

    @Test
    fun portalChargeBuildsInsideAndLeaksOutside() {
        val engine = startedEngine()
        engine.enemies += EnemyFish(id = -2, species = FishSpecies.BOSS_ARAPAIMA, x = 0f, y = 0f, maxHp = 10f, hp = 0f)
        engine.update(0.05f)
        // The boss starts with hp 0, so one update kills it and opens the portal used below.
        val portal = engine.activePortal!!
        // The boss fell under the koi: its pearls go, and a level-up they gave is taken.
        engine.xpOrbs.clear()
        engine.hud.levelUpChoices.firstOrNull()?.let(engine::choosePowerup)
        repeat(20) {
            engine.enemies.clear()
            engine.update(0.05f)
        }
        // Twenty 0.05 s steps make one second inside the portal, which fills it to 1/4.5, so a
        // full charge takes 4.5 s.
        assertEquals(1f / 4.5f, portal.progress, 1e-3f)
        engine.player.x = portal.x + 1000f
        repeat(20) {
            engine.enemies.clear()
            engine.update(0.05f)
        }
        // A second spent standing 1000 away drains 0.12, and the run stays in PLAYING.
        assertEquals(1f / 4.5f - 0.12f, portal.progress, 1e-3f)
        assertEquals(GamePhase.PLAYING, engine.hud.phase)
    }
}
