package com.obritix.game.model

import androidx.compose.ui.graphics.Color

// ── Decorative lily pads ─────────────────────────────────────────────────────
data class LilyPad(
    val x: Float, val y: Float,
    val radius: Float,
    val notchAngle: Float,   // V-notch direction in radians
    val hasLotus: Boolean,
    val lotusColor: Color,
    val coralColor: Color,
    val swayPhase: Float
)
