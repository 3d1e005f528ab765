package com.obritix.game.model

// ── Lightning ─────────────────────────────────────────────────────────────────
class LightningArc(
    val points: List<Pair<Float, Float>>,
    var life: Float,
    val maxLife: Float = 0.28f
)
