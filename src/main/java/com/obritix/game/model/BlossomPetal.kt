/*
 * A drifting petal: position and angle change, while speeds, spin and size stay fixed.
 */
package com.obritix.game.model

data class BlossomPetal(
    var x: Float,
    var y: Float,
    val speedX: Float,
    val speedY: Float,
    var angle: Float,
    val spin: Float,
    val size: Float,
)
