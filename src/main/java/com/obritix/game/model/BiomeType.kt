/*
 * Defines the four biomes as fixed constants, each bundling a color palette, one prop kind, a boss
 * species with a bossSpawnSec value, and a list of native fish species. Every field is set in the
 * constant's declaration and nothing is computed. In each Color literal the leading byte is alpha,
 * so caustic colors are mostly transparent while portal colors are opaque.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

/**
 * number runs 1 to 4 in declaration order, one above each ordinal, and bossSpawnSec rises by 5 per
 * biome, from 70 to 85; nativeSpecies lists overlap between neighbouring biomes.
 */
enum class BiomeType(
    val number: Int,
    val displayName: String,
    val waterCenter: Color,
    val waterMid: Color,
    val waterEdge: Color,
    val causticColor: Color,
    val portalColor: Color,
    val petalColor: Color,
    val propType: BiomePropType,
    val bossSpecies: FishSpecies,
    val bossSpawnSec: Float,
    val nativeSpecies: List<FishSpecies>,
) {
    /**
     * Its native list holds seven species, one fewer than the other three biomes, and shares
     * CLOWNFISH, NEON_TETRA and BETTA with CORAL_REEF.
     */
    JADE_POND(
        number = 1,
        displayName = "Jade Zen Pond",
        waterCenter = Color(0xFF0E535E),
        waterMid = Color(0xFF0A3E4A),
        waterEdge = Color(0xFF062731),
        causticColor = Color(0x1680F2E8),
        portalColor = Color(0xFF5EEAD4),
        petalColor = Color(0x99FFC2D4),
        propType = BiomePropType.LILY,
        bossSpecies = FishSpecies.BOSS_ARAPAIMA,
        bossSpawnSec = 70f,
        nativeSpecies = listOf(
            FishSpecies.MINNOW,
            FishSpecies.NEON_TETRA,
            FishSpecies.GOLDFISH,
            FishSpecies.CLOWNFISH,
            FishSpecies.BLUEGILL,
            FishSpecies.BETTA,
            FishSpecies.PUFFERFISH,
        ),
    ),
    /**
     * Besides the three species shared with JADE_POND, it adds JELLYFISH, PIRANHA, STINGRAY,
     * LIONFISH and SWORDFISH, several of which recur in the two later biomes.
     */
    CORAL_REEF(
        number = 2,
        displayName = "Coral Sunset Reef",
        waterCenter = Color(0xFF106285),
        waterMid = Color(0xFF0B3E60),
        waterEdge = Color(0xFF062138),
        causticColor = Color(0x16FDE047),
        portalColor = Color(0xFFFB923C),
        petalColor = Color(0x88FDBA74),
        propType = BiomePropType.CORAL,
        bossSpecies = FishSpecies.BOSS_ANGLER,
        bossSpawnSec = 75f,
        nativeSpecies = listOf(
            FishSpecies.CLOWNFISH,
            FishSpecies.NEON_TETRA,
            FishSpecies.BETTA,
            FishSpecies.JELLYFISH,
            FishSpecies.PIRANHA,
            FishSpecies.STINGRAY,
            FishSpecies.LIONFISH,
            FishSpecies.SWORDFISH,
        ),
    ),
    /**
     * Keeps BETTA, JELLYFISH, PIRANHA and LIONFISH from the reef, adds CATFISH, SAWFISH, BARRACUDA
     * and MORAY_EEL, and uses the same RGB for portal and caustic colors, differing only in alpha.
     */
    SAKURA_SHRINE(
        number = 3,
        displayName = "Sakura Shrine Waters",
        waterCenter = Color(0xFF351742),
        waterMid = Color(0xFF1E0E2F),
        waterEdge = Color(0xFF0E0619),
        causticColor = Color(0x18F472B6),
        portalColor = Color(0xFFF472B6),
        petalColor = Color(0xBBFF87AF),
        propType = BiomePropType.LANTERN,
        bossSpecies = FishSpecies.BOSS_DRAGON_KOI,
        bossSpawnSec = 80f,
        nativeSpecies = listOf(
            FishSpecies.BETTA,
            FishSpecies.JELLYFISH,
            FishSpecies.PIRANHA,
            FishSpecies.CATFISH,
            FishSpecies.SAWFISH,
            FishSpecies.BARRACUDA,
            FishSpecies.MORAY_EEL,
            FishSpecies.LIONFISH,
        ),
    ),
    /**
     * The only biome sharing no native species with JADE_POND; MANTA_RAY and HAMMERHEAD appear
     * nowhere else, and portal and caustic colors again share RGB.
     */
    ABYSSAL_TRENCH(
        number = 4,
        displayName = "Deep Abyssal Trench",
        waterCenter = Color(0xFF0A2940),
        waterMid = Color(0xFF051726),
        waterEdge = Color(0xFF020911),
        causticColor = Color(0x1A38BDF8),
        portalColor = Color(0xFF38BDF8),
        petalColor = Color(0x885EEAD4),
        propType = BiomePropType.VENT,
        bossSpecies = FishSpecies.BOSS_MEGASHARK,
        bossSpawnSec = 85f,
        nativeSpecies = listOf(
            FishSpecies.JELLYFISH,
            FishSpecies.STINGRAY,
            FishSpecies.SAWFISH,
            FishSpecies.SWORDFISH,
            FishSpecies.BARRACUDA,
            FishSpecies.MORAY_EEL,
            FishSpecies.MANTA_RAY,
            FishSpecies.HAMMERHEAD,
        ),
    ),
}
