package com.obritix.game.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import com.obritix.game.model.KoiPlayerState
import kotlin.math.sin

// Draws the player koi at a position: its shadow, body, fins, spots, eyes and, when asked, its health bar.
private fun DrawScope.drawPlayerKoi(pos: Offset, player: KoiPlayerState, showHpBar: Boolean) {
    // Converts radians to degrees (180/π). For example, an angle of π/2 gives about 90°.
    val deg = 57.2958f * player.angle
    val wag1 = 6.5f * sin(player.swimPhase)
    // Each segment lags the one ahead by 1 radian and swings wider (6.5, 12, 18), so the wave
    // travels toward the tail.
    val wag2 = sin(player.swimPhase - 1f) * 12f
    val wag3 = sin(player.swimPhase - 2f) * 18f
    val v = player.variety
    // Blinks while invulnerable, switching every 1/18 of a timer unit. For example, 0.45 × 18 =
    // 8.1 truncates to 8, which is even, so alpha is 0.6; 0.5 × 18 = 9 is odd, so alpha is 1.
    val alpha = if (player.invulnTimer > 0f && (player.invulnTimer * 18f).toInt() % 2 == 0) 0.6f else 1f
    // The flash recolours only the body. Fins, spots and the two short lines keep their variety
    // colours.
    val bodyCol = if (player.hitFlash > 0f) Color(0xFFFFB4B4) else v.baseColor
    withTransform({
        // The shadow offset is applied before the rotation, so the shadow always falls down and to
        // the right whatever the heading. It is drawn first so the koi covers it.
        translate(pos.x + 8f, pos.y + 12f)
        rotate(degrees = deg, pivot = Offset.Zero)
    }) {
        drawOval(
            color = Color(0x4002141A),
            topLeft = Offset(-36f, -15f),
            size = Size(68f, 30f),
        )
    }
    withTransform({
        translate(pos.x, pos.y)
        rotate(degrees = deg, pivot = Offset.Zero)
    }) {
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x28FFF8E1), Color.Transparent),
                center = Offset.Zero,
                radius = 52f,
            ),
            radius = 52f,
            center = Offset.Zero,
        )
        // Side fins flap in opposite directions
        val finWag = sin(player.swimPhase * 0.8f) * 8f
        val upperTailBase = Offset(4f, -10f)
        val lowerTailBase = Offset(4f, 10f)
        // Fins are drawn before the body so their roots are hidden under it.
        withTransform({ rotate(degrees = -26f + finWag, pivot = upperTailBase) }) {
            drawOval(
                color = v.finColor.copy(alpha = 0.78f * alpha),
                topLeft = Offset(-14f, -27f),
                size = Size(24f, 16f),
            )
        }
        withTransform({ rotate(degrees = 26f - finWag, pivot = lowerTailBase) }) {
            drawOval(
                color = v.finColor.copy(alpha = 0.78f * alpha),
                topLeft = Offset(-14f, 11f),
                size = Size(24f, 16f),
            )
        }
        val tailPath = Path().apply {
            moveTo(-24f, wag2 * 0.55f)
            quadraticTo(-40f, wag3 - 15f, -52f, wag3 - 16f)
            quadraticTo(-42f, wag3 * 0.8f, -45f, wag3)
            quadraticTo(-42f, wag3 * 0.8f, -52f, 16f + wag3)
            quadraticTo(-40f, wag3 + 15f, -24f, wag2 * 0.55f)
            close()
        }
        drawPath(tailPath, color = v.finColor.copy(alpha = 0.86f * alpha))
        // This shares the tail path's start y (wag2 × 0.55), so the tail meets the body without a
        // gap.
        drawCircle(color = bodyCol.copy(alpha = alpha), radius = 7.5f, center = Offset(-26f, wag2 * 0.55f))
        drawCircle(color = bodyCol.copy(alpha = alpha), radius = 11.5f, center = Offset(-16f, wag1 * 0.65f))
        drawCircle(color = bodyCol.copy(alpha = alpha), radius = 15f, center = Offset(-4f, wag1 * 0.25f))
        drawOval(color = bodyCol.copy(alpha = alpha), topLeft = Offset(-8f, -15f), size = Size(37f, 30f))
        drawOval(
            color = v.spotPrimary.copy(alpha = 0.94f * alpha),
            topLeft = Offset(4f, -11f),
            size = Size(16f, 17f),
        )
        drawCircle(
            color = v.spotPrimary.copy(alpha = 0.92f * alpha),
            radius = 8.5f,
            center = Offset(-10f, 0.35f * wag1 + 3f),
        )
        // Varieties without a second spot colour skip both of these spots.
        val second = v.spotSecondary
        if (second != null) {
            drawCircle(
                color = second.copy(alpha = 0.92f * alpha),
                radius = 7f,
                center = Offset(-2f, -6f),
            )
            drawCircle(
                color = second.copy(alpha = 0.88f * alpha),
                radius = 5.5f,
                center = Offset(-19f, 0.7f * wag1 - 2f),
            )
        }
        drawPath(
            path = Path().apply {
                moveTo(6f, 0f)
                quadraticTo(-8f, wag1 * 0.6f, -22f, wag2 * 0.6f)
            },
            color = Color.White.copy(alpha = 0.52f * alpha),
            style = Stroke(width = 3.5f, cap = StrokeCap.Round),
        )
        drawLine(
            color = v.baseColor.copy(alpha = 0.9f * alpha),
            start = Offset(26f, -5f),
            end = Offset(34f, -12f),
            strokeWidth = 2.0f,
            cap = StrokeCap.Round,
        )
        drawLine(
            color = v.baseColor.copy(alpha = 0.9f * alpha),
            start = Offset(26f, 5f),
            end = Offset(34f, 12f),
            strokeWidth = 2.0f,
            cap = StrokeCap.Round,
        )
        drawCircle(color = Color(0xFF101820), radius = 3.2f, center = Offset(20f, -8.5f))
        drawCircle(color = Color(0xFF101820), radius = 3.2f, center = Offset(20f, 8.5f))
        drawCircle(color = Color.White, radius = 1.1f, center = Offset(21f, -9.2f))
        drawCircle(color = Color.White, radius = 1.1f, center = Offset(21f, 7.8f))
    }
    if (showHpBar && player.hp < player.maxHp) {
        val barW = 58f
        // This is drawn outside the rotation, so the bar stays level and centred 29 px either side
        // of the koi.
        val topLeft = Offset(pos.x - 0.5f * barW, pos.y + 38f)
        drawRect(color = Color(0xAA041B22), topLeft = topLeft, size = Size(barW, 7f))
        // With hp 30 of 100 the fraction is 0.3, which gives a yellow bar 17.4 px wide.
        val frac = (player.hp / player.maxHp).coerceIn(0f, 1f)
        drawRect(
            color = Color(if (frac > 0.5f) 0xFF4ADE80 else if (frac > 0.25f) 0xFFFACC15 else 0xFFF87171),
            topLeft = topLeft,
            size = Size(barW * frac, 7f),
        )
    }
}
