/*
 * Models one selectable powerup: a weapon upgrade, a passive upgrade, or the fixed Golden Koi
 * Feast. Every variant exposes the same title, description, color, next level and new flag, so a
 * caller can show any choice through the base type. Because the class is sealed, a when over it
 * can be exhaustive.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

sealed class PowerupChoice {
    abstract val title: String
    abstract val description: String
    abstract val isNew: Boolean
    abstract val accentColor: Color
    abstract val nextLevel: Int

    data class WeaponUpgrade(
        val type: WeaponType,
        override val nextLevel: Int,
        override val description: String,
    ) : PowerupChoice() {
        override val title: String = type.displayName
        override val accentColor: Color = type.accentColor
        /**
         * Only a nextLevel of exactly 1 counts as new; nextLevel 3, for example, yields false.
         */
        override val isNew: Boolean = nextLevel == 1
    }

    data class PassiveUpgrade(
        val type: PassiveType,
        override val nextLevel: Int,
        override val description: String,
    ) : PowerupChoice() {
        override val title: String = type.displayName
        override val accentColor: Color = type.accentColor
        override val isNew: Boolean = nextLevel == 1
    }

    /**
     * A singleton with no weapon or passive type. Its nextLevel is fixed at 1, yet isNew is set to
     * false directly instead of being derived from that level.
     */
    data object KoiFeast : PowerupChoice() {
        override val title: String = "Golden Koi Feast"
        override val description: String = "Restore 45 HP and gain +10% bonus power"
        override val accentColor: Color = Color(0xFFFACC15)
        override val nextLevel: Int = 1
        override val isNew: Boolean = false
    }
}
