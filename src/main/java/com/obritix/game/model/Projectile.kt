/*
 * One shot's mutable motion, damage, lifetime and remaining pierce count, with flags for enemy
 * ownership and for bubble or kunai shots.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

class Projectile(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var radius: Float,
    var damage: Float,
    var life: Float,
    val maxLife: Float,
    var pierceLeft: Int,
    val isEnemy: Boolean,
    val isBubble: Boolean = false,
    val isKunai: Boolean = false,
    val explosionRadius: Float = 0f,
    val color: Color,
    val hitIds: MutableSet<Int> = mutableSetOf(),
)
