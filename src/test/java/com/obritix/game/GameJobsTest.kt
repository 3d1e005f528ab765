package com.obritix.game

import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.EnemyFish
import com.obritix.game.model.FishSpecies
import com.obritix.game.model.GamePhase
import com.obritix.game.model.KoiVariety
import com.obritix.game.model.PowerupChoice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The engine as MainActivity builds it, on the application context, driven as the frame loop drives it. */
@RunWith(RobolectricTestRunner::class)
class GameJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aRunSpawnsFishWhoseKillsDropPearlsThatLevelTheKoiUp() {
        val engine = KoiGameEngine(context)
        engine.startNewRun()
        var pearlsSeen = false
        engine.play(90f) {
            pearlsSeen = pearlsSeen || engine.xpOrbs.isNotEmpty()
            engine.hud.phase == GamePhase.LEVEL_UP
        }
        assertEquals(GamePhase.LEVEL_UP, engine.hud.phase)
        assertTrue(engine.enemies.isNotEmpty() && pearlsSeen)
        assertTrue(engine.hud.totalKills > 0 && (engine.hud.speciesKills[FishSpecies.MINNOW] ?: 0) > 0)
        assertEquals(2, engine.hud.level)
        val choices = engine.hud.levelUpChoices
        assertEquals(3, choices.size)
        assertTrue(choices.any { it is PowerupChoice.WeaponUpgrade } && choices.any { it is PowerupChoice.PassiveUpgrade })
    }

    @Test
    fun theBossComesAtItsTimeAndItsPortalLeadsToBiomeTwoWhichUnlocksAKoi() {
        val engine = KoiGameEngine(context)
        engine.startNewRun()
        engine.play(80f) { engine.hud.activeBossName != null }
        assertEquals(FishSpecies.BOSS_ARAPAIMA.displayName, engine.hud.activeBossName)
        assertTrue(engine.hud.elapsedSeconds >= 70f)

        engine.enemies.first { it.species.isBoss }.hp = 0f
        engine.update(0.05f)
        // The boss's pearls go, and a level-up they gave at once is taken.
        engine.xpOrbs.clear()
        engine.hud.levelUpChoices.firstOrNull()?.let(engine::choosePowerup)
        val portal = engine.activePortal!!
        assertTrue(engine.hud.portalActive)
        assertEquals("Coral Sunset Reef", engine.hud.portalNextBiomeName)

        // Held inside the portal, the koi charges it for its 4.5 s and crosses into biome 2,
        // healed by 35% of its max HP and offered a level-up.
        var steps = 0
        while (engine.hud.biomeNumber == 1 && steps++ < 100) {
            engine.enemies.clear()
            engine.player.x = portal.x
            engine.player.y = portal.y
            engine.player.hp = 20f
            engine.update(0.05f)
        }
        assertEquals(2, engine.hud.biomeNumber)
        assertEquals(20f + engine.player.maxHp * 0.35f, engine.player.hp, 0.2f)
        assertEquals(GamePhase.LEVEL_UP, engine.hud.phase)
        assertEquals(3, engine.hud.levelUpChoices.size)

        val next = KoiGameEngine(context)
        assertEquals(2, next.hud.maxBiomeReached)
        assertEquals(1, next.hud.lifetimeBosses)
        next.selectVariety(KoiVariety.YAMABUKI)
        assertEquals(KoiVariety.YAMABUKI, next.hud.selectedVariety)
        next.selectVariety(KoiVariety.SHOWA)
        assertEquals(KoiVariety.YAMABUKI, next.hud.selectedVariety)
    }

    @Test
    fun gameOverKeepsTheRecordsThatTheNextEngineReadsBack() {
        val engine = KoiGameEngine(context)
        engine.startNewRun()
        engine.play(20f)
        engine.exposeKoi()
        // A fish that fell in the same frame as the koi is not counted past the record.
        engine.enemies += EnemyFish(id = -2, species = FishSpecies.MINNOW, x = 0f, y = 0f, maxHp = 10f, hp = 0f)
        engine.update(0.05f)
        assertEquals(GamePhase.GAME_OVER, engine.hud.phase)
        assertTrue(engine.hud.isNewRecord)
        assertEquals(engine.hud.elapsedSeconds.toInt(), engine.hud.bestSeconds)
        assertEquals(engine.hud.totalKills, engine.hud.bestKills)

        val next = KoiGameEngine(context).hud
        assertEquals(engine.hud.bestSeconds, next.bestSeconds)
        assertEquals(engine.hud.bestKills, next.bestKills)
        assertEquals(engine.hud.lifetimeKills, next.lifetimeKills)
    }
}
