/*
 * Lists the passive upgrades. Each one carries a display name, a short description, an accent
 * color and a level cap. The descriptions are display text only, since no effect is computed here.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

enum class PassiveType(
    val displayName: String,
    val shortDesc: String,
    val accentColor: Color,
    val maxLevel: Int = 5,
) {
    SILK_FINS("Silk Fins", "+14% swim speed & smoother turns", Color(0xFF34D399)),
    DRAGON_SCALES("Dragon Scales", "+25 Max HP, heal +25, & -8% damage taken", Color(0xFFF87171)),
    MIGHTY_CURRENT("Mighty Current", "+18% damage for all attacks", Color(0xFFFB923C)),
    SWIFT_STREAM("Swift Stream", "+14% faster attack cooldowns", Color(0xFF38BDF8)),
    PEARL_MAGNET("Pearl Magnet", "+35% XP pearl pickup radius", Color(0xFFC084FC)),
    SPRING_RENEWAL("Spring Renewal", "+1.6 HP/sec soothing pond regeneration", Color(0xFF4ADE80)),
    KOI_WISDOM("Koi Wisdom", "+22% bonus XP from every pearl collected", Color(0xFFFDE047)),
    RAZOR_FIN("Razor Fin", "+14% Critical Hit Chance (2x golden damage!)", Color(0xFFFACC15)),
    EXPANDING_TIDE("Expanding Tide", "+18% weapon size, AoE splash & orbit reach", Color(0xFF22D3EE)),
    LEECH_CURRENT("Leeching Current", "Restore +2 HP per level every 5 fish defeated", Color(0xFFF43F5E));
}
