/*
 * Mutable state for one whirlpool; rotation and tickTimer start at zero unless passed.
 */
package com.obritix.game.model

class Whirlpool(
    var x: Float,
    var y: Float,
    var radius: Float,
    var damagePerSec: Float,
    var life: Float,
    val maxLife: Float,
    var rotation: Float = 0f,
    var tickTimer: Float = 0f
)
