package com.obritix.game.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform

/**
 * Screen position is the world position minus the camera's top-left, with no zoom.
 */
private fun worldToScreen(camX: Float, camY: Float, wx: Float, wy: Float): Offset =
    Offset(wx - camX, wy - camY)

/** A subtle chevron arrow at a target, with a guide line from the origin toward it. */
private fun DrawScope.drawDirectionalArrow(origin: Offset,
    target: Offset,
    angleRad: Float,
    worldTime: Float) {
    val dx = target.x - origin.x
    val dy = target.y - origin.y
    // Clamping to 1 avoids dividing by zero when target equals origin.
    val dist = kotlin.math.hypot(dx.toDouble(), dy.toDouble()).toFloat().coerceAtLeast(1f)
    val ux = dx / dist
    val uy = dy / dist
    // The guide line starts 38 px past origin and ends 18 px short of target, so it is only drawn
    // when that leaves a visible span.
    if (dist > 60f) {
        val from = Offset(origin.x + ux * 38f, origin.y + uy * 38f)
        val to = Offset(target.x - ux * 18f, target.y - uy * 18f)
        drawLine(
            brush = Brush.linearGradient(
                colors = listOf(Color(0x0A5EEAD4), Color(0x3DE5C158)),
                start = from, end = to
            ),
            start = from, end = to, strokeWidth = 2f, cap = StrokeCap.Round
        )
    }

    // Scale oscillates between 0.96 and 1.04.
    val pulse = 1f + kotlin.math.sin(worldTime * 6f) * 0.04f
    // Converts radians to degrees, which rotate expects.
    val angleDeg = angleRad * 57.2958f

    // The glyph is built pointing along +x around (0, 0), so these transforms place it at target
    // facing angleRad.
    withTransform({
        translate(target.x, target.y)
        rotate(angleDeg, Offset.Zero)
        scale(pulse, pulse, Offset.Zero)
    }) {
        val glyph = Path().apply {
            moveTo(16f, 0f)
            lineTo(-8f, -10.5f)
            lineTo(-2.5f, 0f)
            lineTo(-8f, 10.5f)
            close()
        }
        drawPath(glyph, Color(0x78FDF6E7))
        drawPath(glyph, Color(0x94E5C158), style = Stroke(1.8f))
        val inner = Path().apply {
            moveTo(-9f, -8f)
            lineTo(-15.5f, 0f)
            lineTo(-9f, 8f)
        }
        drawPath(inner, Color(0x585EEAD4), style = Stroke(2.2f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** Wraps a delta into the half-open range of one period centred on zero. */
private fun wrapDelta(delta: Float, period: Float): Float {
    // Kotlin's % keeps the sign of delta, so d lies in (-period, period) before the two shifts.
    // For example, delta 350 and period 360 give 350, which then becomes -10.
    var d = delta % period
    if (d > period * 0.5f) d -= period
    if (d < -period * 0.5f) d += period
    return d
}

/** Soft procedural caustic blobs scrolling at sun-glint parallax. */
private fun DrawScope.drawSunCaustics(w: Float,
    h: Float,
    camX: Float,
    camY: Float,
    t: Float,
    color: Color) {
    val tile = 340f
    // Caustics scroll at 0.35 of camera speed. The remainder can be negative: camX 1000 gives -350
    // % 340 = -10.
    val ox = -(camX * 0.35f) % tile
    val oy = -(camY * 0.35f) % tile
    val cols = (w / tile).toInt() + 3
    val rows = (h / tile).toInt() + 3
    // Starting at -1 and adding 3 extra columns and rows keeps tiles covering the edges for any
    // offset in (-tile, tile), plus the ±24 wobble and 125 radius.
    for (ty in -1..rows) {
        for (tx in -1..cols) {
            val cx = tx * tile + ox + kotlin.math.sin(t * 0.7f + ty * 1.3f) * 24f
            val cy = ty * tile + oy + kotlin.math.cos(t * 0.6f + tx * 1.1f) * 24f
            val r = 125f
            val brush = Brush.radialGradient(listOf(color, Color.Transparent), Offset(cx, cy), r)
            drawCircle(brush = brush, radius = r, center = Offset(cx, cy))
        }
    }
}

private fun DrawScope.drawWhirlpool(center: Offset, radius: Float, rotation: Float, fade: Float) {
    // Skips drawing when it would be nearly invisible.
    if (fade <= 0.01f) return
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color(0xFF042630).copy(alpha = fade * 0.65f),
                Color(0xFF2DD4BF).copy(alpha = fade * 0.25f),
                Color.Transparent
            ),
            center = center, radius = radius
        ),
        radius = radius, center = center
    )

    // Draw swirl arms, rotating
    withTransform({ rotate(rotation * 57.2958f, center) }) {
        for (arm in 0 until 4) {
            drawArc(
                color = Color(0xFF99F6E4).copy(alpha = fade * 0.65f),
                startAngle = arm * 90f,
                sweepAngle = 55f,
                useCenter = false,
                topLeft = Offset(center.x - radius * 0.85f, center.y - radius * 0.85f),
                size = Size(radius * 1.7f, radius * 1.7f),
                style = Stroke(width = 4.5f, cap = StrokeCap.Round)
            )
            drawArc(
                color = Color(0xFF5EEAD4).copy(alpha = fade * 0.55f),
                startAngle = arm * 90f + 25f,
                sweepAngle = 50f,
                useCenter = false,
                topLeft = Offset(center.x - radius * 0.48f, center.y - radius * 0.48f),
                size = Size(radius * 0.96f, radius * 0.96f),
                style = Stroke(width = 3.5f, cap = StrokeCap.Round)
            )
        }
    }
}

private fun DrawScope.drawLotusBlade(center: Offset, angleRad: Float, size: Float) {
    val angleDeg = angleRad * 57.2958f
    withTransform({ rotate(angleDeg, center) }) {
        // Draw glow
        drawCircle(
            color = Color(0x55F472B6),
            radius = size * 1.35f,
            center = center
        )
        // Draw petals
        for (i in 0 until 4) {
            // Four petals 90° apart, each oval extending from center toward -y before rotation.
            withTransform({ rotate(90f * i, center) }) {
                drawOval(
                    color = Color(0xFFFFB7D5),
                    topLeft = Offset(center.x - size * 0.35f, center.y - size * 1.1f),
                    size = Size(size * 0.7f, size * 1.1f)
                )
            }
        }
        // Central core
        drawCircle(
            color = Color(0xFFFDE047),
            radius = size * 0.35f,
            center = center
        )
    }
}

private fun DrawScope.drawJaggedLightning(p1: Offset,
    p2: Offset,
    alpha: Float,
    time: Float) {
    val path = Path().apply { moveTo(p1.x, p1.y) }
    val segments = 5
    val dx = p2.x - p1.x
    val dy = p2.y - p1.y
    // Clamped to 1 so the perpendicular unit vector never divides by zero.
    val length = kotlin.math.hypot(dx.toDouble(), dy.toDouble()).toFloat().coerceAtLeast(1f)
    // Perpendicular axis
    val px = -dy / length
    val py = dx / length
    // Only the 4 interior points are displaced, by up to ±16 px, so the bolt always starts at p1
    // and ends at p2.
    for (i in 1 until segments) {
        val frac = i.toFloat() / segments
        // Adding p1.x to the phase keeps bolts from different origins from jittering in step.
        val amp = kotlin.math.sin(time * 85f + i * 3.7f + p1.x * 0.1f) * 16f
        val bx = p1.x + dx * frac + px * amp
        val by = p1.y + dy * frac + py * amp
        path.lineTo(bx, by)
    }
    path.lineTo(p2.x, p2.y)

    // Glow
    drawPath(path,
        Color(0xFF38BDF8).copy(alpha = alpha * 0.55f),
        style = Stroke(width = 11f, cap = StrokeCap.Round))
    // Bright core
    drawPath(path, Color(0xFFE0F9FF).copy(alpha = alpha), style = Stroke(width = 3.5f, cap = StrokeCap.Round))
}
