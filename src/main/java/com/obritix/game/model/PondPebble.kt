/*
 * Immutable data for one pond pebble: position, sizes, angle and color.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

data class PondPebble(
    val x: Float,
    val y: Float,
    val rx: Float,
    val ry: Float,
    val angle: Float,
    val color: Color,
)
