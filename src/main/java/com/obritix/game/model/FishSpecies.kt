/*
 * Defines a fixed roster of fish as enum constants, each holding its stats and three draw colors
 * as constructor values. Eighteen regular species leave isBoss at its false default, and four
 * BOSS_ entries set it true. No constant carries behavior, so all of it is read-only data shared
 * by whatever code looks up a species.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

/**
 * Colors are packed ARGB values as Compose Color reads them, so the top byte is alpha. Every
 * bodyColor and accentColor uses FF and is opaque, while every finColor uses a lower alpha and
 * draws translucent. displayName is passed by position in every entry, and the other values are
 * named.
 */
enum class FishSpecies(
    val displayName: String,
    val baseHp: Float,
    val baseSpeed: Float,
    val radius: Float,
    val contactDamage: Float,
    val xpValue: Int,
    val bodyColor: Color,
    val accentColor: Color,
    val finColor: Color,
    val isBoss: Boolean = false
) {
    /**
     * Gives the lowest xpValue of any entry, 2, for 15 baseHp, which works out to 7.5 hp per xp
     * point.
     */
    MINNOW(
        "Silver Minnow",
        baseHp = 15f,
        baseSpeed = 132f,
        radius = 15f,
        contactDamage = 6f,
        xpValue = 2,
        bodyColor = Color(0xFFB5CBD8),
        accentColor = Color(0xFF6B8DA3),
        finColor = Color(0x99DAE9F2)
    ),
    /**
     * Has the smallest radius (13), the lowest baseHp (14) and the highest baseSpeed (156) of all
     * entries, bosses included.
     */
    NEON_TETRA(
        "Neon Tetra",
        baseHp = 14f,
        baseSpeed = 156f,
        radius = 13f,
        contactDamage = 6f,
        xpValue = 3,
        bodyColor = Color(0xFF00E5FF),
        accentColor = Color(0xFFFF2A5F),
        finColor = Color(0xBB93EBFF)
    ),
    GOLDFISH(
        "Fantail Goldfish",
        baseHp = 30f,
        baseSpeed = 102f,
        radius = 20f,
        contactDamage = 9f,
        xpValue = 4,
        bodyColor = Color(0xFFFF8C24),
        accentColor = Color(0xFFFFC14D),
        finColor = Color(0xBBFFB35C)
    ),
    CLOWNFISH(
        "Reef Clownfish",
        baseHp = 38f,
        baseSpeed = 114f,
        radius = 19f,
        contactDamage = 10f,
        xpValue = 5,
        bodyColor = Color(0xFFFF6B1A),
        accentColor = Color(0xFFFFFFFF),
        finColor = Color(0xCCFFA05C)
    ),
    BLUEGILL(
        "Bluegill Sunfish",
        baseHp = 46f,
        baseSpeed = 108f,
        radius = 22f,
        contactDamage = 11f,
        xpValue = 5,
        bodyColor = Color(0xFF3E8A8E),
        accentColor = Color(0xFFD98B3A),
        finColor = Color(0xAA6AB4B8)
    ),
    BETTA(
        "Royal Betta",
        baseHp = 54f,
        baseSpeed = 136f,
        radius = 21f,
        contactDamage = 13f,
        xpValue = 7,
        bodyColor = Color(0xFF3B82F6),
        accentColor = Color(0xFFEC4899),
        finColor = Color(0xCCEC4899)
    ),
    /**
     * Slowest of all entries at baseSpeed 76, though its contactDamage of 16 matches STINGRAY's.
     */
    PUFFERFISH(
        "Spiny Pufferfish",
        baseHp = 76f,
        baseSpeed = 76f,
        radius = 23f,
        contactDamage = 16f,
        xpValue = 9,
        bodyColor = Color(0xFFC9B458),
        accentColor = Color(0xFF7D6B2A),
        finColor = Color(0xAAEAE098)
    ),
    JELLYFISH(
        "Moon Jellyfish",
        baseHp = 68f,
        baseSpeed = 92f,
        radius = 23f,
        contactDamage = 14f,
        xpValue = 9,
        bodyColor = Color(0xFFE879F9),
        accentColor = Color(0xFFF5D0FE),
        finColor = Color(0x88E879F9)
    ),
    PIRANHA(
        "Red-Bellied Piranha",
        baseHp = 58f,
        baseSpeed = 148f,
        radius = 21f,
        contactDamage = 15f,
        xpValue = 8,
        bodyColor = Color(0xFF5D6E7E),
        accentColor = Color(0xFFD9363E),
        finColor = Color(0xBB9E323A)
    ),
    STINGRAY(
        "Spotted Stingray",
        baseHp = 98f,
        baseSpeed = 108f,
        radius = 29f,
        contactDamage = 16f,
        xpValue = 12,
        bodyColor = Color(0xFF3B4D7A),
        accentColor = Color(0xFF67E8F9),
        finColor = Color(0xCC4C669E)
    ),
    CATFISH(
        "Thunder Catfish",
        baseHp = 132f,
        baseSpeed = 86f,
        radius = 28f,
        contactDamage = 18f,
        xpValue = 14,
        bodyColor = Color(0xFF5A4E41),
        accentColor = Color(0xFF4BE8FF),
        finColor = Color(0xAA807260)
    ),
    SAWFISH(
        "River Sawfish",
        baseHp = 148f,
        baseSpeed = 104f,
        radius = 29f,
        contactDamage = 20f,
        xpValue = 16,
        bodyColor = Color(0xFF8F8268),
        accentColor = Color(0xFFE5D9B6),
        finColor = Color(0xCCA6987C)
    ),
    /**
     * Declared after SAWFISH yet with much less baseHp (96 against 148), so declaration order does
     * not sort species by toughness.
     */
    LIONFISH(
        "Venom Lionfish",
        baseHp = 96f,
        baseSpeed = 90f,
        radius = 26f,
        contactDamage = 14f,
        xpValue = 14,
        bodyColor = Color(0xFFF5E6D3),
        accentColor = Color(0xFFC9382B),
        finColor = Color(0xCCEB6E5B)
    ),
    SWORDFISH(
        "Azure Swordfish",
        baseHp = 122f,
        baseSpeed = 126f,
        radius = 24f,
        contactDamage = 22f,
        xpValue = 18,
        bodyColor = Color(0xFF2563EB),
        accentColor = Color(0xFF93C5FD),
        finColor = Color(0xCC60A5FA)
    ),
    BARRACUDA(
        "Chrome Barracuda",
        baseHp = 115f,
        baseSpeed = 128f,
        radius = 23f,
        contactDamage = 20f,
        xpValue = 16,
        bodyColor = Color(0xFFC8DAE6),
        accentColor = Color(0xFF3E5669),
        finColor = Color(0xAA9BB5C7)
    ),
    MORAY_EEL(
        "Emerald Moray",
        baseHp = 156f,
        baseSpeed = 115f,
        radius = 22f,
        contactDamage = 19f,
        xpValue = 19,
        bodyColor = Color(0xFF4B9E5C),
        accentColor = Color(0xFFB4E364),
        finColor = Color(0xAA78C769)
    ),
    /**
     * Its radius of 34 is the widest among regular species; only the bosses are larger.
     */
    MANTA_RAY(
        "Electric Manta",
        baseHp = 195f,
        baseSpeed = 98f,
        radius = 34f,
        contactDamage = 22f,
        xpValue = 24,
        bodyColor = Color(0xFF1E293B),
        accentColor = Color(0xFF38BDF8),
        finColor = Color(0x8838BDF8)
    ),
    HAMMERHEAD(
        "Reef Hammerhead",
        baseHp = 235f,
        baseSpeed = 114f,
        radius = 33f,
        contactDamage = 24f,
        xpValue = 26,
        bodyColor = Color(0xFF6B7F94),
        accentColor = Color(0xFFBACAD9),
        finColor = Color(0xBB4B5E73)
    ),
    /**
     * First of the four bosses, and isBoss is set only on these entries. Its 880 hp and 110 xp
     * give 8 hp per xp point, close to MINNOW's 7.5.
     */
    BOSS_ARAPAIMA(
        "Emperor Arapaima",
        baseHp = 880f,
        baseSpeed = 96f,
        radius = 54f,
        contactDamage = 26f,
        xpValue = 110,
        bodyColor = Color(0xFF324F4A),
        accentColor = Color(0xFFE84C3D),
        finColor = Color(0xCCE0654A),
        isBoss = true
    ),
    BOSS_ANGLER(
        "Abyssal Lanternfish",
        baseHp = 1450f,
        baseSpeed = 90f,
        radius = 58f,
        contactDamage = 30f,
        xpValue = 160,
        bodyColor = Color(0xFF2B2440),
        accentColor = Color(0xFF5CF2E6),
        finColor = Color(0xBB564A7A),
        isBoss = true
    ),
    /**
     * Shares radius 58 with BOSS_ANGLER, so boss radii do not strictly increase, even though boss
     * baseHp, xpValue and contactDamage do.
     */
    BOSS_DRAGON_KOI(
        "Crimson Dragon Koi",
        baseHp = 2100f,
        baseSpeed = 108f,
        radius = 58f,
        contactDamage = 34f,
        xpValue = 220,
        bodyColor = Color(0xFFB91C1C),
        accentColor = Color(0xFFFDE047),
        finColor = Color(0xCCFDE047),
        isBoss = true
    ),
    /**
     * Holds the largest baseHp (2900), radius (64), contactDamage (38) and xpValue (300) of any
     * entry, though not the highest speed.
     */
    BOSS_MEGASHARK(
        "Great White Megashark",
        baseHp = 2900f,
        baseSpeed = 112f,
        radius = 64f,
        contactDamage = 38f,
        xpValue = 300,
        bodyColor = Color(0xFF64748B),
        accentColor = Color(0xFFF8FAFC),
        finColor = Color(0xCC94A3B8),
        isBoss = true
    )
}
