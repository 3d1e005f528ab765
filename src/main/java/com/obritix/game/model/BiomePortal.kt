/*
 * Holds a circular portal's position, radius and charge settings; only progress and pulse can
 * change.
 */
package com.obritix.game.model

class BiomePortal(
    val x: Float,
    val y: Float,
    val radius: Float = 115f,
    var progress: Float = 0f,
    val chargeSeconds: Float = 4.5f,
    var pulse: Float = 0f,
)
