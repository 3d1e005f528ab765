/*
 * Gathers in one immutable value everything a heads-up display reads: run phase, chosen and
 * previewed koi, biome, health, experience, kills, records, weapon and passive levels, level-up
 * choices, boss, portal, banner and mute state.
 */
package com.obritix.game.model

/**
 * Defaults describe a fresh run on the title screen: phase TITLE, 100 of 100 hp, level 1 with 0 of
 * 16 xp, biome number 1, and null boss name, next-biome name and banner. As a data class,
 * instances compare by value, and copy can derive a changed snapshot.
 */
data class HudSnapshot(
    val phase: GamePhase = GamePhase.TITLE,
    val selectedVariety: KoiVariety = KoiVariety.KOHAKU,
    val previewedVariety: KoiVariety = KoiVariety.KOHAKU,
    val biome: BiomeType = BiomeType.JADE_POND,
    val biomeNumber: Int = 1,
    val hp: Float = 100f,
    val maxHp: Float = 100f,
    val xp: Int = 0,
    val xpToNext: Int = 16,
    val level: Int = 1,
    val elapsedSeconds: Float = 0f,
    val totalKills: Int = 0,
    val bestSeconds: Int = 0,
    val bestKills: Int = 0,
    val lifetimeKills: Int = 0,
    val lifetimeBosses: Int = 0,
    val maxBiomeReached: Int = 1,
    val isNewRecord: Boolean = false,
    val weapons: Map<WeaponType, Int> = emptyMap(),
    val passives: Map<PassiveType, Int> = emptyMap(),
    val levelUpChoices: List<PowerupChoice> = emptyList(),
    val speciesKills: Map<FishSpecies, Int> = emptyMap(),
    val activeBossName: String? = null,
    val activeBossHpFraction: Float = 0f,
    val portalActive: Boolean = false,
    val portalNextBiomeName: String? = null,
    val portalProgress: Float = 0f,
    val bannerMessage: String? = null,
    val soundMuted: Boolean = false
)
