package com.obritix.game.model

import androidx.compose.ui.graphics.Color

/**
 * An expanding ring on the water: radius grows toward maxRadius while alpha fades. Ripples made
 * without a colour are a pale water tint.
 */
class WaterRipple(
    val x: Float,
    val y: Float,
    var radius: Float,
    val maxRadius: Float,
    var alpha: Float,
    val color: Color = Color(0xFFBFF4F0),
)
