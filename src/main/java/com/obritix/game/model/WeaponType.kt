/*
 * Lists ten weapons, each with a display name, a one-line description and a Compose accent color;
 * no entry passes its own maxLevel, so every one keeps the default of 5.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

/**
 * Each Color is built from a packed ARGB long, so the leading 0xFF in every entry makes the accent
 * fully opaque.
 */
enum class WeaponType(
    val displayName: String,
    val shortDesc: String,
    val accentColor: Color,
    val maxLevel: Int = 5
) {
    /**
     * Declaration order sets each entry's ordinal, starting at 0 here, so reordering entries
     * changes both ordinals and the order of values().
     */
    WATER_JET(
        "Water Jet",
        "Fires piercing hydro bolts at the nearest fish",
        Color(0xFF38BDF8)
    ),
    LOTUS_ORBIT(
        "Lotus Blades",
        "Razor-sharp lotus petals orbit around your koi",
        Color(0xFFF472B6)
    ),
    WHIRLPOOL(
        "Whirlpool",
        "Summons swirling maelstroms that drag & shred fish",
        Color(0xFF2DD4BF)
    ),
    CHAIN_LIGHTNING(
        "Eel Lightning",
        "Arcs crackling pond lightning across multiple fish",
        Color(0xFF60EFFF)
    ),
    BUBBLE_BURST(
        "Tidal Bubbles",
        "Launches explosive bubbles that pop for splash damage",
        Color(0xFFA78BFA)
    ),
    TAIL_WAVE(
        "Dragon Tail Surge",
        "Unleashes a sweeping crescent current with knockback",
        Color(0xFFFBBF24)
    ),
    SAKURA_FAN(
        "Sakura Kunai Fan",
        "Hurls a piercing fan of blossom darts ahead of your koi",
        Color(0xFFFB7185)
    ),
    FROST_NOVA(
        "Frost Koi Nova",
        "Erupts an icy pond ring that damages & slows fish by 50%",
        Color(0xFF7DD3FC)
    ),
    SPIRIT_SWARM(
        "Spirit Minnows",
        "Summons homing golden-jade spirit fish that hunt enemies",
        Color(0xFF6EE7B7)
    ),
    CORAL_RAIN(
        "Coral Meteor Rain",
        "Calls down blazing coral comets onto fish schools",
        Color(0xFFFB923C)
    )
}
