/*
 * Holds a wave's mutable position, radius and life plus fixed damage and frost settings; each
 * instance gets its own fresh hitIds set.
 */
package com.obritix.game.model

class TailWave(
    var x: Float,
    var y: Float,
    val angle: Float,
    var radius: Float,
    val maxRadius: Float,
    val damage: Float,
    var life: Float,
    val maxLife: Float = 0.34f,
    val isFrost: Boolean = false,
    val slowDuration: Float = 0f,
    val hitIds: MutableSet<Int> = mutableSetOf()
)
