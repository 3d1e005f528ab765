/*
 * Holds the player koi's mutable state: position, velocity, heading, swim phase, health,
 * experience and level, two timers and the chosen variety. Every field has a default, so a
 * no-argument instance is a usable starting state.
 */
package com.obritix.game.model

import kotlin.math.PI

data class KoiPlayerState(
    var x: Float = 0f,
    var y: Float = 0f,
    var vx: Float = 0f,
    var vy: Float = 0f,
    var angle: Float = -PI.toFloat() / 2f,   // facing up initially
    var swimPhase: Float = 0f,
    var hp: Float = 100f,
    var maxHp: Float = 100f,
    var xp: Int = 0,
    var xpToNext: Int = 16,
    var level: Int = 1,
    var invulnTimer: Float = 0f,
    var hitFlash: Float = 0f,
    var variety: KoiVariety = KoiVariety.KOHAKU
)
