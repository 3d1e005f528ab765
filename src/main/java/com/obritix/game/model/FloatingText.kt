/*
 * Holds a label whose x, y and life can change, while text, color and maxLife stay fixed; maxLife
 * defaults to 0.72.
 */
package com.obritix.game.model

import androidx.compose.ui.graphics.Color

class FloatingText(
    var x: Float,
    var y: Float,
    val text: String,
    val color: Color,
    var life: Float,
    val maxLife: Float = 0.72f,
    val isCrit: Boolean = false
)
