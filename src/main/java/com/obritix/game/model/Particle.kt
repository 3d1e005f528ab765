/*
 * Mutable state for one colored particle: position, velocity, radius and remaining life, measured
 * against a fixed maxLife.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

class Particle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var radius: Float,
    var life: Float,
    val maxLife: Float,
    val color: Color,
    val isRing: Boolean = false,
)
