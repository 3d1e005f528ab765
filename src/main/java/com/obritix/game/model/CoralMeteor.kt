/*
 * A strike zone with fixed position, radius and damage; timer starts equal to maxTimer, 0.55.
 */
package com.obritix.game.model

class CoralMeteor(
    val x: Float,
    val y: Float,
    val radius: Float,
    val damage: Float,
    var timer: Float = 0.55f,
    val maxTimer: Float = 0.55f,
)
