/*
 * Mutable position, velocity, angle, phase and hit cooldown of one minnow.
 */
package com.obritix.game.model

class SpiritMinnow(
    var x: Float,
    var y: Float,
    var vx: Float = 0f,
    var vy: Float = 0f,
    var angle: Float = 0f,
    var phase: Float = 0f,
    var hitCooldown: Float = 0f,
)
