package com.obritix.game.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import com.obritix.game.model.BiomePropType
import com.obritix.game.model.LilyPad
import com.obritix.game.model.PickupItem
import com.obritix.game.model.PickupKind
import kotlin.math.sin

private fun DrawScope.drawPickupItem(pos: Offset, item: PickupItem) {
    // Bob is sin(bobPhase) × 4, so the pickup drifts at most 4 px above or below pos. At bobPhase
    // π/2 it sits 4 px lower.
    val bob = sin(item.bobPhase) * 4f
    val center = Offset(pos.x, pos.y + bob)
    when (item.kind) {
        PickupKind.PEACH_HEAL -> {
            // Glowing peach.
            drawCircle(Color(0x444ADE80), radius = 24f, center = center)
            // The body is drawn after the 24 px glow so the glow only shows as a halo around it.
            drawCircle(Color(0xFFFF8FAB), radius = 13f, center = center)
            drawOval(
                Color(0xFF4ADE80),
                topLeft = Offset(center.x + 2f, center.y - 17f),
                size = Size(11f, 7f),
            )
        }
        PickupKind.TIDAL_MAGNET -> {
            drawCircle(Color(0x55C084FC), radius = 26f, center = center)
            drawCircle(Color(0xFFA855F7), radius = 14f, center = center, style = Stroke(width = 4.5f))
            drawCircle(Color(0xFFE9D5FF), radius = 6f, center = center)
        }
    }
}

private fun DrawScope.drawBiomeProp(
    center: Offset,
    pad: LilyPad,
    type: BiomePropType,
    alpha: Float,
) {
    // Shape sizes scale with pad.radius, except the lantern box and the pickups, which are fixed
    // in pixels.
    when (type) {
        // The shadow is drawn first so the pad covers it. It is offset (8, 10) and uses 40% of the
        // prop alpha.
        BiomePropType.LILY -> {
            // Shadow beneath the floating pad.
            drawCircle(
                Color(0xFF031920).copy(alpha = alpha * 0.4f),
                radius = pad.radius,
                center = Offset(center.x + 8f, center.y + 10f),
            )
            // Pad body — a clean wedge with a notch cut out.
            drawArc(
                color = Color(0xFF1F6E4A).copy(alpha = alpha),
                startAngle = pad.notchAngle + 16f,
                sweepAngle = 360f - 32f,
                useCenter = true,
                topLeft = Offset(center.x - pad.radius, center.y - pad.radius),
                size = Size(pad.radius * 2, pad.radius * 2),
            )
            // A slightly lighter inner layer on the pad.
            drawArc(
                color = Color(0xFF2F8F60).copy(alpha = alpha * 0.65f),
                startAngle = pad.notchAngle + 28f,
                sweepAngle = 360f - 56f,
                useCenter = true,
                topLeft = Offset(center.x - pad.radius * 0.82f, center.y - pad.radius * 0.82f),
                size = Size(pad.radius * 1.64f, pad.radius * 1.64f),
            )
            // Each pad layer leaves a gap centred on notchAngle: the outer gap spans ±16°, the
            // inner one ±28°. Because the inner gap is wider, the notch shows a step.
            if (pad.hasLotus) {
                val pr = pad.radius * 0.36f
                // Eight petals at 45° steps cover the full circle. Each oval runs from the centre
                // outward, so rotating it about center fans the petals out. With radius 50, pr is
                // 18, and each petal is about 12.2 × 18.9.
                repeat(8) { i ->
                    val a = pad.notchAngle + i * 45f
                    rotate(degrees = a, pivot = center) {
                        drawOval(
                            color = pad.lotusColor.copy(alpha = alpha),
                            topLeft = Offset(center.x - pr * 0.34f, center.y - pr * 1.05f),
                            size = Size(pr * 0.68f, pr * 1.05f),
                        )
                    }
                }
                // The centre disc is drawn after the petals so it hides their bases.
                drawCircle(Color(0xFFFDE047).copy(alpha = alpha), radius = pr * 0.32f, center = center)
            }
        }
        BiomePropType.CORAL -> {
            // Six 60° steps make a full ring. Each oval reaches slightly past center, so the
            // petals overlap in the middle.
            repeat(6) { i ->
                rotate(degrees = i * 60f, pivot = center) {
                    drawOval(
                        color = pad.coralColor.copy(alpha = alpha),
                        topLeft = Offset(center.x - pad.radius * 0.24f, center.y - pad.radius * 0.82f),
                        size = Size(pad.radius * 0.48f, pad.radius * 0.84f),
                    )
                }
            }
            drawCircle(Color(0xFFFEF08A).copy(alpha = alpha), radius = pad.radius * 0.22f, center = center)
        }
        BiomePropType.LANTERN -> {
            // The gradient radius equals the circle radius, so the glow fades to transparent
            // exactly at the circle edge.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0x88FDE047).copy(alpha = alpha), Color.Transparent),
                    center = center,
                    radius = pad.radius * 1.1f,
                ),
                radius = pad.radius * 1.1f,
                center = center,
            )
            drawRect(
                Color(0xFFFFF7ED).copy(alpha = alpha),
                topLeft = Offset(center.x - 16f, center.y - 16f),
                size = Size(32f, 32f),
            )
            // The border is drawn after the fill so it stays on top.
            drawRect(
                Color(0xFFDC3E2F).copy(alpha = alpha),
                topLeft = Offset(center.x - 16f, center.y - 16f),
                size = Size(32f, 32f),
                style = Stroke(width = 3f),
            )
            drawCircle(Color(0xFFFDE047).copy(alpha = alpha), 6f, center)
        }
        BiomePropType.VENT -> {
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0x7738BDF8).copy(alpha = alpha), Color.Transparent),
                    center = center,
                    radius = pad.radius * 1.2f,
                ),
                radius = pad.radius * 1.2f,
                center = center,
            )
            drawCircle(
                Color(0xFF38BDF8).copy(alpha = alpha),
                radius = pad.radius * 0.42f,
                center = center,
                style = Stroke(width = 2.5f),
            )
        }
    }
}
