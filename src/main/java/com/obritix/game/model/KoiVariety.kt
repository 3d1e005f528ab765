/*
 * Defines the four playable koi varieties. Each one pairs a starting weapon and perk text with
 * body, spot and fin colors, stat multipliers and unlock thresholds. Speed, magnet and cooldown
 * bonuses default to 1 and crit defaults to 0. Callers pass lifetime kills, lifetime bosses and
 * the furthest biome reached into isUnlocked to decide availability. They pass the same counts
 * into unlockProgress and unlockRequirementText to show progress toward that unlock.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

enum class KoiVariety(
    val displayName: String,
    val subtitle: String,
    val startingWeapon: WeaponType,
    val perkText: String,
    val baseColor: Color,
    val spotPrimary: Color,
    val spotSecondary: Color?,
    val finColor: Color,
    val bonusSpeed: Float = 1f,
    val bonusMagnet: Float = 1f,
    val bonusCooldown: Float = 1f,
    val bonusCrit: Float = 0f,
    // Unlock requirements (0 = unlocked by default)
    val requiredKills: Int = 0,
    val requiredBosses: Int = 0,
    val requiredBiome: Int = 1
) {
    KOHAKU(
        displayName = "Kohaku",
        subtitle = "Crimson & Pearl",
        startingWeapon = WeaponType.WATER_JET,
        perkText = "Starts with Water Jet • +10% Speed",
        baseColor = Color(0xFFFFFAF2), spotPrimary = Color(0xFFE6392E), spotSecondary = null, finColor = Color(0xCCFFF2E6),
        bonusSpeed = 1.10f,
        requiredKills = 0, requiredBosses = 0, requiredBiome = 1
    ),
    YAMABUKI(
        displayName = "Yamabuki",
        subtitle = "Radiant Gold",
        startingWeapon = WeaponType.LOTUS_ORBIT,
        perkText = "Starts with Lotus Blades • +25% Magnet",
        baseColor = Color(0xFFFFD15C), spotPrimary = Color(0xFFFFA826), spotSecondary = Color(0xFFFFF0B8), finColor = Color(0xCCFFE694),
        bonusMagnet = 1.25f,
        requiredKills = 120, requiredBosses = 0, requiredBiome = 2
    ),
    SHOWA(
        displayName = "Showa",
        subtitle = "Ink & Ember",
        startingWeapon = WeaponType.CHAIN_LIGHTNING,
        perkText = "Starts with Eel Lightning • +15% Fire Rate",
        baseColor = Color(0xFF1F242B), spotPrimary = Color(0xFFE54534), spotSecondary = Color(0xFFF6F4EE), finColor = Color(0xCCECE8DF),
        bonusCooldown = 0.85f,
        requiredKills = 0, requiredBosses = 2, requiredBiome = 3
    ),
    RYUKIN(
        displayName = "Ryukin",
        subtitle = "Celestial Jade",
        startingWeapon = WeaponType.SAKURA_FAN,
        perkText = "Starts with Sakura Kunai Fan • +15% Crit",
        baseColor = Color(0xFF34D399), spotPrimary = Color(0xFFFDE047), spotSecondary = Color(0xFFFFFAF2), finColor = Color(0xCCFDE047),
        bonusSpeed = 1.08f,
        bonusMagnet = 1.15f,
        bonusCooldown = 0.92f,
        bonusCrit = 0.15f,
        requiredKills = 0, requiredBosses = 4, requiredBiome = 4
    );

    /** Whether this variety is unlocked given the player's lifetime stats. */
    fun isUnlocked(lifetimeKills: Int, lifetimeBosses: Int, maxBiome: Int): Boolean {
        // KOHAKU is the only entry with both thresholds at zero, so it unlocks here and its
        // requiredBiome is never consulted.
        if (requiredKills == 0 && requiredBosses == 0) return true // No requirements — always unlocked
        // Any single requirement being met is sufficient to unlock
        val killsMet = requiredKills > 0 && lifetimeKills >= requiredKills
        val bossesMet = requiredBosses > 0 && lifetimeBosses >= requiredBosses
        // Biome has no zero guard, so each entry's requiredBiome always applies. For example,
        // YAMABUKI with 50 kills and maxBiome 2 unlocks through biomeMet alone.
        val biomeMet = maxBiome >= requiredBiome
        return killsMet || bossesMet || biomeMet
    }

    /** Progress 0..1 toward the kill requirement, or else the boss requirement. */
    fun unlockProgress(lifetimeKills: Int, lifetimeBosses: Int): Float {
        // Kills take precedence over bosses. YAMABUKI at 60 kills gives 60/120 = 0.5, and SHOWA at
        // 3 bosses gives 1.5, clamped to 1.
        if (requiredKills > 0) return (lifetimeKills.toFloat() / requiredKills).coerceIn(0f, 1f)
        if (requiredBosses > 0) return (lifetimeBosses.toFloat() / requiredBosses).coerceIn(0f, 1f)
        // This covers entries with neither threshold, which is only KOHAKU.
        return 1f
    }

    /** Short label describing the unlock condition. */
    fun unlockRequirementText(lifetimeKills: Int, lifetimeBosses: Int): String {
        // These labels repeat the thresholds as literals rather than reading requiredKills or
        // requiredBosses, so changing an entry means editing its text here too. Counts are capped
        // for display, so 150 kills shows as 120/120.
        return when (this) {
            KOHAKU -> ""
            YAMABUKI -> "Unlock: Defeat 120 total fish (${lifetimeKills.coerceAtMost(120)}/120) or reach Coral Reef"
            SHOWA -> "Unlock: Defeat 2 Bosses (${lifetimeBosses.coerceAtMost(2)}/2) or reach Sakura Shrine"
            RYUKIN -> "Unlock: Defeat 4 Bosses (${lifetimeBosses.coerceAtMost(4)}/4) or reach Abyssal Trench"
        }
    }
}
