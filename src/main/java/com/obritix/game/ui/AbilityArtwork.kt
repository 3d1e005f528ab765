/*
 * Draws game icons and decorative art with Compose Canvas vector primitives only. WeaponArtIcon
 * and PassiveArtIcon paint in a fixed order: a tinted medallion background, then the motif for the
 * given type chosen by a when, then a rim stroked on top, so the motif never covers the border.
 * PowerupArtIcon passes upgrade choices on to those two and draws the KoiFeast case with the same
 * three steps in one constant colour. The motif helpers size shapes as fractions of the canvas
 * width, height or smaller side, so icons scale with the modifier; some strokes use fixed pixel
 * widths. The portrait, crest and seigaiha overlay are separate composables and share no state
 * with the icons.
 */
package com.obritix.game.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import com.obritix.game.model.KoiVariety
import com.obritix.game.model.PassiveType
import com.obritix.game.model.PowerupChoice
import com.obritix.game.model.WeaponType

/**
 * Draw-only vector artwork for weapon, passive and power-up icons, koi portraits and crests.
 */

@Composable
fun WeaponArtIcon(weapon: WeaponType, modifier: Modifier = Modifier) {
    // The Canvas lambda runs with a DrawScope receiver, and each helper below gets it as `this`.
    // Later draws paint over earlier ones, which is why the three calls keep this order.
    Canvas(modifier) {
        // The background is drawn first so the motif sits on the tinted gradient rather than under
        // it.
        drawMedallionBase(this, weapon.accentColor)
        // Each listed constant maps to exactly one motif helper. A new WeaponType constant needs
        // its own branch here.
        when (weapon) {
            WeaponType.WATER_JET -> drawWaterJetArt(this)
            WeaponType.LOTUS_ORBIT -> drawLotusBladesArt(this)
            WeaponType.WHIRLPOOL -> drawWhirlpoolArt(this)
            WeaponType.CHAIN_LIGHTNING -> drawEelLightningArt(this)
            WeaponType.BUBBLE_BURST -> drawTidalBubblesArt(this)
            WeaponType.TAIL_WAVE -> drawDragonTailSurgeArt(this)
            WeaponType.SAKURA_FAN -> drawSakuraFanArt(this)
            WeaponType.FROST_NOVA -> drawFrostNovaArt(this)
            WeaponType.SPIRIT_SWARM -> drawSpiritSwarmArt(this)
            WeaponType.CORAL_RAIN -> drawCoralRainArt(this)
        }
        // The rim is stroked last so it lies over any motif edge that reaches the inset border.
        drawMedallionRim(this, weapon.accentColor)
    }
}

@Composable
fun PassiveArtIcon(passive: PassiveType, modifier: Modifier = Modifier) {
    // The layering matches WeaponArtIcon: background, then the motif for the passive, then the
    // rim.
    Canvas(modifier) {
        drawMedallionBase(this, passive.accentColor)
        // Each PassiveType constant maps to one helper. A new constant needs its own branch here.
        when (passive) {
            PassiveType.SILK_FINS -> drawSilkFinsArt(this)
            PassiveType.DRAGON_SCALES -> drawDragonScalesArt(this)
            PassiveType.MIGHTY_CURRENT -> drawMightyCurrentArt(this)
            PassiveType.SWIFT_STREAM -> drawSwiftStreamArt(this)
            PassiveType.PEARL_MAGNET -> drawPearlMagnetArt(this)
            PassiveType.SPRING_RENEWAL -> drawSpringRenewalArt(this)
            PassiveType.KOI_WISDOM -> drawKoiWisdomArt(this)
            PassiveType.RAZOR_FIN -> drawRazorFinArt(this)
            PassiveType.EXPANDING_TIDE -> drawExpandingTideArt(this)
            PassiveType.LEECH_CURRENT -> drawLeechCurrentArt(this)
        }
        // The rim comes last so it covers motif edges, as in WeaponArtIcon.
        drawMedallionRim(this, passive.accentColor)
    }
}

@Composable
fun PowerupArtIcon(choice: PowerupChoice, modifier: Modifier = Modifier) {
    // Upgrade choices reuse the weapon and passive icons, so an upgrade looks the same as the item
    // it upgrades.
    when (choice) {
        is PowerupChoice.WeaponUpgrade -> WeaponArtIcon(choice.type, modifier)
        is PowerupChoice.PassiveUpgrade -> PassiveArtIcon(choice.type, modifier)
        // KoiFeast is matched without `is`, so this branch compares the choice by equality against
        // that single value.
        PowerupChoice.KoiFeast -> {
            Canvas(modifier) {
                // The same constant feeds both base and rim. drawMedallionBase applies it at 0.28
                // alpha and drawMedallionRim at 0.85.
                drawMedallionBase(this, Color(0xFFFACC15))
                drawKoiFeastArt(this)
                drawMedallionRim(this, Color(0xFFFACC15))
            }
        }
    }
}

/** Stylized koi portrait in the variety's palette. */
@Composable
fun KoiPortraitArt(variety: KoiVariety, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val c = Offset(w * 0.5f, h * 0.5f)
        // r is 48% of the smaller side, so the final rim stroke of width 0.08r reaches 1.04r =
        // 0.4992 of the smaller side and stays inside the canvas. On a 100×100 canvas, r = 48 and
        // the rim's outer edge is at 49.92.
        val r = size.minDimension * 0.48f

        // The gradient radius equals the disc radius, so the second colour is reached exactly at
        // the disc edge.
        drawCircle(
            Brush.radialGradient(listOf(Color(0xFF145E69), Color(0xFF072832)), c, r),
            radius = r,
            center = c
        )
        drawCircle(
            color = Color(0x4480DEEA),
            radius = r * 0.78f,
            center = c,
            style = Stroke(width = r * 0.04f)
        )

        // Translating to the centre and then rotating about the new origin gives local coordinates
        // with (0,0) at the disc centre. The fish is laid out along the x axis, head toward +x.
        // Compose rotates clockwise for positive degrees, so -38° turns the head up and to the
        // right.
        withTransform({
            translate(c.x, c.y)
            rotate(-38f, Offset.Zero)
        }) {
            // u scales the fish with the disc. Local x runs from -28u at the tail tip to 25u at
            // the barbel ends, and 28u = 0.896r keeps the whole fish within the outer rim. For r =
            // 48, u = 1.536.
            val u = r * 0.032f
            // Each fin is rotated about its own pivot near the body edge and drawn before the
            // body, so the body covers the fin root.
            withTransform({ rotate(-28f, Offset(3f * u, -6f * u)) }) {
                drawOval(
                    variety.finColor,
                    Offset(-8f * u, -18f * u),
                    Size(16f * u, 11f * u)
                )
            }
            // The lower fin mirrors the upper one across the x axis: opposite angle, mirrored
            // pivot and mirrored oval position.
            withTransform({ rotate(28f, Offset(3f * u, 6f * u)) }) {
                drawOval(
                    variety.finColor,
                    Offset(-8f * u, 7f * u),
                    Size(16f * u, 11f * u)
                )
            }
            // Four quadratic segments start and end at (-12u, 4u) and form a forked tail, with
            // tips at -28u and -25u.
            val tail = Path().apply {
                moveTo(-12f * u, 4f * u)
                quadraticTo(-22f * u, -4f * u, -28f * u, -2f * u)
                quadraticTo(-22f * u, 5f * u, -23f * u, 7f * u)
                quadraticTo(-20f * u, 10f * u, -25f * u, 17f * u)
                quadraticTo(-16f * u, 13f * u, -12f * u, 4f * u)
                close()
            }
            // The tail is filled before the body circles so those circles hide its joint.
            drawPath(tail, variety.finColor)
            // Three overlapping circles grow from 5.5u to 10.5u toward the head, tapering the body
            // toward the tail. The oval after them forms the front of the body.
            drawCircle(variety.baseColor, 5.5f * u, Offset(-13f * u, 4.5f * u))
            drawCircle(variety.baseColor, 8.2f * u, Offset(-7f * u, 2.2f * u))
            drawCircle(variety.baseColor, 10.5f * u, Offset(0f, 0f))
            // The oval spans x from -3u to 22u and y from -10.5u to 10.5u, so it joins the largest
            // body circle, which has radius 10.5u at the origin.
            drawOval(
                variety.baseColor,
                Offset(-3f * u, -10.5f * u),
                Size(25f * u, 21f * u)
            )
            // The primary spots are drawn after the body so they sit on top of it.
            drawOval(
                variety.spotPrimary,
                Offset(4f * u, -7.5f * u),
                Size(11f * u, 12f * u)
            )
            drawCircle(variety.spotPrimary, 6f * u, Offset(-6f * u, 3f * u))
            // spotSecondary is nullable. Varieties without it show only the two primary spots.
            variety.spotSecondary?.let { spot ->
                drawCircle(spot, 4.8f * u, Offset(0f, -4.5f * u))
                drawCircle(spot, 3.8f * u, Offset(-11f * u, 4f * u))
            }
            // The two barbels run from x = 19u to 25u and mirror each other across the x axis.
            drawLine(
                variety.baseColor,
                Offset(19f * u, -3.5f * u),
                Offset(25f * u, -8.5f * u),
                strokeWidth = 1.6f * u,
                cap = StrokeCap.Round
            )
            drawLine(
                variety.baseColor,
                Offset(19f * u, 3.5f * u),
                Offset(25f * u, 8.5f * u),
                strokeWidth = 1.6f * u,
                cap = StrokeCap.Round
            )
            // Both eyes sit at x = 15u, mirrored at y = ±5.8u.
            drawCircle(Color(0xFF0E1720), 2.1f * u, Offset(15f * u, -5.8f * u))
            drawCircle(Color(0xFF0E1720), 2.1f * u, Offset(15f * u, 5.8f * u))
        }

        // The rim is drawn after withTransform returns, so it is unrotated and covers the fish and
        // inner ring.
        drawCircle(
            color = Color(0xFFE5C158),
            radius = r,
            center = c,
            style = Stroke(width = r * 0.08f)
        )
    }
}

/** Crest of two interlocking koi arcs on a glowing ring. */
@Composable
fun TwinKoiCrest(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val c = Offset(w * 0.5f, h * 0.5f)
        // The glow reaches 1.15r, which is 0.5175 of the smaller side, slightly past half. Its
        // last stop is transparent, so the glow fades to nothing at its edge.
        val r = size.minDimension * 0.45f
        drawCircle(
            Brush.radialGradient(
                listOf(Color(0x66125B66), Color(0x28072630), Color.Transparent),
                c,
                r * 1.15f
            ),
            radius = r * 1.15f,
            center = c
        )
        // This ring and the next use fixed pixel stroke widths, so they do not scale with the
        // crest.
        drawCircle(
            color = Color(0xCCE5C158),
            radius = r,
            center = c,
            style = Stroke(width = 2.5f)
        )
        drawCircle(
            color = Color(0x555EEAD4),
            radius = r * 0.84f,
            center = c,
            style = Stroke(width = 1.5f)
        )
        // Both arcs and both eyes rotate together by -32° about the centre. The centre dot drawn
        // afterwards stays outside this transform.
        withTransform({ rotate(-32f, c) }) {
            // Compose arc angles start at 3 o'clock and run clockwise. This arc covers 218° to
            // 360°, and the next covers 38° to 180°. Each is the other turned 180°, with two 38°
            // gaps between them.
            drawArc(
                color = Color(0xFFE6392E),
                startAngle = -142f,
                sweepAngle = 142f,
                useCenter = false,
                topLeft = Offset(c.x - r * 0.58f, c.y - r * 0.58f),
                size = Size(r * 1.16f, r * 1.16f),
                style = Stroke(width = r * 0.24f, cap = StrokeCap.Round)
            )
            drawArc(
                color = Color(0xFFFFFAF2),
                startAngle = 38f,
                sweepAngle = 142f,
                useCenter = false,
                topLeft = Offset(c.x - r * 0.58f, c.y - r * 0.58f),
                size = Size(r * 1.16f, r * 1.16f),
                style = Stroke(width = r * 0.24f, cap = StrokeCap.Round)
            )
            // The eyes sit at (±0.56r, ∓0.04r), just inside the 0.58r arc ends at 0° and 180°. So
            // each arc ends at an eye, and the two eyes are point-symmetric.
            drawCircle(Color(0xFF07222B), r * 0.06f, Offset(c.x + r * 0.56f, c.y - r * 0.04f))
            drawCircle(Color(0xFF07222B), r * 0.06f, Offset(c.x - r * 0.56f, c.y + r * 0.04f))
        }
        drawCircle(Color(0xFFFFD15C), r * 0.13f, c)
    }
}

/** Seigaiha wave texture overlay (draw-only). */
@Composable
fun SeigaihaPatternOverlay(
    modifier: Modifier = Modifier,
    color: Color = Color(0x18E5C158)
) {
    Canvas(modifier) {
        // The scale radius is a fixed 26 px, so a larger canvas gets more scales, not bigger ones.
        val radius = 26f
        // The horizontal step is 1.8 × 26 = 46.8 px. For a width of 400, 400 / 46.8 = 8.55
        // truncates to 8, plus 2 gives 10, and the loop below draws columns -1 through 10.
        val cols = (size.width / (radius * 1.8f)).toInt() + 2
        // The vertical step is 0.85 × 26 = 22.1 px, so rows overlap heavily. For a height of 300,
        // 13.57 truncates to 13, plus 2 gives 15, and rows 0 through 15 reach cy = 331.5, past the
        // bottom edge.
        val rows = (size.height / (radius * 0.85f)).toInt() + 2
        for (row in 0..rows) {
            // Odd rows shift by 0.9 radius, half the horizontal step, so their scales nest between
            // the scales of the rows next to them.
            val offsetX = if (row % 2 == 0) 0f else radius * 0.9f
            // Starting at -1 fills the left edge of unshifted rows, whose column 0 is centred
            // exactly on x = 0.
            for (col in -1..cols) {
                val cx = col * radius * 1.8f + offsetX
                val cy = row * radius * 0.85f
                for (ring in 1..3) {
                    // The three concentric arcs sit at one, two and three thirds of the radius:
                    // 8.67, 17.33 and 26 px.
                    val rr = radius * (ring / 3f)
                    // The arc runs from 200° to 340°, centred on 270°, which is straight up. So
                    // each ring is the top 140° of a circle.
                    drawArc(
                        color = color,
                        startAngle = 200f,
                        sweepAngle = 140f,
                        useCenter = false,
                        topLeft = Offset(cx - rr, cy - rr),
                        size = Size(rr * 2f, rr * 2f),
                        style = Stroke(1.2f)
                    )
                }
            }
        }
    }
}

/**
 * The fill covers the whole canvas, because drawRoundRect defaults to the scope's full size. The
 * gradient centre sits at 45% height, slightly above the middle.
 */
private fun drawMedallionBase(scope: DrawScope, accent: Color) {
    val w = scope.size.width
    val h = scope.size.height
    val center = Offset(w * 0.5f, h * 0.45f)
    // The accent is reduced to 0.28 alpha so the motif drawn over it stays dominant.
    val inner = accent.copy(alpha = 0.28f)
    val outer = Color(0xFF061E27)
    // The gradient radius is 0.7 of the larger side, which reaches past the corners of a square
    // (0.707 of the side). So most of the tile shows a blend rather than the solid outer colour.
    scope.drawRoundRect(
        brush = Brush.radialGradient(listOf(inner, outer), center, scope.size.maxDimension * 0.7f),
        cornerRadius = CornerRadius(w * 0.24f)
    )
}

/**
 * The rim path is inset by 4% of the width. Half of the 4.5% stroke, 2.25%, falls outside the
 * path, so the stroke stays inside the canvas. The corner radius is 0.22w, slightly tighter than
 * the base's 0.24w.
 */
private fun drawMedallionRim(scope: DrawScope, accent: Color) {
    val w = scope.size.width
    // Width is also used for the vertical inset, so the inset is equal on all sides only when the
    // padding is derived from a square tile.
    val pad = w * 0.04f
    scope.drawRoundRect(
        color = accent.copy(alpha = 0.85f),
        topLeft = Offset(pad, pad),
        size = Size(w - pad * 2, scope.size.height - pad * 2),
        cornerRadius = CornerRadius(w * 0.22f),
        style = Stroke(width = (w * 0.045f).coerceAtLeast(1.5f))
    )
}

private fun drawWaterJetArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The wake is one quadratic curve from the lower left to (0.78w, 0.22h). It is stroked twice,
    // first wide and translucent, then half as wide and opaque, which gives a glow around a core.
    val wake = Path().apply {
        moveTo(w * 0.14f, h * 0.8f)
        quadraticTo(w * 0.44f, h * 0.56f, w * 0.78f, h * 0.22f)
    }
    scope.drawPath(
        wake,
        Color(0x6638BDF8),
        style = Stroke(w * 0.22f, cap = StrokeCap.Round)
    )
    scope.drawPath(
        wake,
        Color(0xFF38BDF8),
        style = Stroke(w * 0.11f, cap = StrokeCap.Round)
    )
    // The dart's first point (0.86w, 0.14h) lies past the wake's end, so the jet ends in a point
    // aimed up and to the right.
    val tip = Path().apply {
        moveTo(w * 0.86f, h * 0.14f)
        lineTo(w * 0.56f, h * 0.28f)
        lineTo(w * 0.64f, h * 0.36f)
        lineTo(w * 0.72f, h * 0.44f)
        close()
    }
    scope.drawPath(tip, Color(0xFFE0F7FA))
    scope.drawCircle(Color(0xFFBAE6FD), w * 0.055f, Offset(w * 0.3f, h * 0.34f))
    scope.drawCircle(Color(0xFF7DD3FC), w * 0.045f, Offset(w * 0.68f, h * 0.68f))
    scope.drawCircle(Color.White, w * 0.035f, Offset(w * 0.45f, h * 0.24f))
}

private fun drawLotusBladesArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.5f)
    val r = scope.size.minDimension * 0.38f
    // Six petals, rotated in 60° steps about the centre, fill a full circle. Each petal runs from
    // 0.15r to 1.08r above the centre and is built from two mirrored quadratics.
    repeat(6) { i ->
        scope.withTransform({ rotate(i * 60f, c) }) {
            val petal = Path().apply {
                moveTo(c.x, c.y - r * 0.15f)
                quadraticTo(c.x - r * 0.34f, c.y - r * 0.65f, c.x, c.y - r * 1.08f)
                quadraticTo(c.x + r * 0.34f, c.y - r * 0.65f, c.x, c.y - r * 0.15f)
                close()
            }
            drawPath(petal, Color(0xFFEC4899))
            // The same path is filled and then stroked, so the outline is drawn over the fill.
            drawPath(petal, Color(0xFFFDE047), style = Stroke(r * 0.06f))
        }
    }
    // Six inner ovals, offset by 30°, fall between the petals. Being drawn later, they overlap the
    // petal bases.
    repeat(6) { i ->
        scope.withTransform({ rotate(i * 60f + 30f, c) }) {
            drawOval(
                Color(0xFFFFD1E8),
                Offset(c.x - r * 0.18f, c.y - r * 0.72f),
                Size(r * 0.36f, r * 0.68f)
            )
        }
    }
    scope.drawCircle(Color(0xFFFDE047), r * 0.26f, c)
    scope.drawCircle(Color.White, r * 0.11f, c)
}

private fun drawWhirlpoolArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.5f)
    val r = scope.size.minDimension * 0.38f
    // The dark disc at 0.9r sits behind the outer arcs, which are centred on radius 0.92r.
    scope.drawCircle(Color(0xFF042630), r * 0.9f, c)
    // The four arms repeat every 90°. The inner arc of each arm starts 28° later than the outer
    // one, so for arm 1 the outer arc spans 90° to 158° and the inner arc 118° to 176°. The lag
    // makes the arms look like a spiral.
    repeat(4) { arm ->
        val start = arm * 90f
        scope.drawArc(
            color = Color(0xFF2DD4BF),
            startAngle = start,
            sweepAngle = 68f,
            useCenter = false,
            topLeft = Offset(c.x - r * 0.92f, c.y - r * 0.92f),
            size = Size(r * 1.84f, r * 1.84f),
            style = Stroke(r * 0.17f, cap = StrokeCap.Round)
        )
        scope.drawArc(
            color = Color(0xFFCCFBF1),
            startAngle = start + 28f,
            sweepAngle = 58f,
            useCenter = false,
            topLeft = Offset(c.x - r * 0.54f, c.y - r * 0.54f),
            size = Size(r * 1.08f, r * 1.08f),
            style = Stroke(r * 0.13f, cap = StrokeCap.Round)
        )
    }
    scope.drawCircle(Color(0xFF5EEAD4), r * 0.18f, c)
}

private fun drawEelLightningArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The arc spans 30° to 320°, leaving a 70° gap centred on 3 o'clock. Its bounds use width and
    // height separately, so it becomes an ellipse on a non-square canvas.
    scope.drawArc(
        color = Color(0x6622D3EE),
        startAngle = 30f,
        sweepAngle = 290f,
        useCenter = false,
        topLeft = Offset(w * 0.18f, h * 0.18f),
        size = Size(w * 0.64f, h * 0.64f),
        style = Stroke(w * 0.08f, cap = StrokeCap.Round)
    )
    // A closed six-point zig-zag forms the bolt. It is filled first and then outlined with the
    // same path.
    val bolt = Path().apply {
        moveTo(w * 0.58f, h * 0.14f)
        lineTo(w * 0.3f, h * 0.52f)
        lineTo(w * 0.5f, h * 0.52f)
        lineTo(w * 0.4f, h * 0.86f)
        lineTo(w * 0.72f, h * 0.44f)
        lineTo(w * 0.52f, h * 0.44f)
        close()
    }
    scope.drawPath(bolt, Color(0xFF60EFFF))
    scope.drawPath(bolt, Color.White, style = Stroke(w * 0.03f))
    scope.drawCircle(Color(0xFFFDE047), w * 0.045f, Offset(w * 0.24f, h * 0.28f))
    scope.drawCircle(Color(0xFFFDE047), w * 0.04f, Offset(w * 0.76f, h * 0.7f))
}

private fun drawTidalBubblesArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The bubbles go from largest to smallest. Each call passes w so drawBubble can size its ring
    // stroke from the canvas rather than from the bubble.
    drawBubble(scope, w, w * 0.44f, h * 0.56f, w * 0.23f, Color(0xFFA78BFA))
    drawBubble(scope, w, w * 0.68f, h * 0.34f, w * 0.15f, Color(0xFF67E8F9))
    drawBubble(scope, w, w * 0.28f, h * 0.3f, w * 0.1f, Color(0xFFF472B6))
    scope.drawCircle(Color(0xFFFDE047), w * 0.038f, Offset(w * 0.76f, h * 0.66f))
}

/**
 * Each bubble is drawn in three steps: a translucent tinted fill, a ring whose thickness is 3.5%
 * of the canvas width whatever rad is, then a highlight of 0.26 rad placed 0.32 rad up and left of
 * centre.
 */
private fun drawBubble(scope: DrawScope, w: Float, cx: Float, cy: Float, rad: Float, tint: Color) {
    scope.drawCircle(tint.copy(alpha = 0.42f), rad, Offset(cx, cy))
    scope.drawCircle(
        Color(0xDDE9D5FF),
        rad,
        Offset(cx, cy),
        style = Stroke(w * 0.035f)
    )
    scope.drawCircle(Color.White, rad * 0.26f, Offset(cx - rad * 0.32f, cy - rad * 0.32f))
}

private fun drawDragonTailSurgeArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // Both arcs share the centre (0.51w, 0.51h): 0.14 + 0.74/2 equals 0.25 + 0.52/2. The outer arc
    // spans 155° to 310° and the inner one 175° to 305°, both across the upper left.
    scope.drawArc(
        color = Color(0xFFFBBF24),
        startAngle = 155f,
        sweepAngle = 155f,
        useCenter = false,
        topLeft = Offset(w * 0.14f, h * 0.14f),
        size = Size(w * 0.74f, h * 0.74f),
        style = Stroke(w * 0.12f, cap = StrokeCap.Round)
    )
    scope.drawArc(
        color = Color(0xFF67E8F9),
        startAngle = 175f,
        sweepAngle = 130f,
        useCenter = false,
        topLeft = Offset(w * 0.25f, h * 0.25f),
        size = Size(w * 0.52f, h * 0.52f),
        style = Stroke(w * 0.07f, cap = StrokeCap.Round)
    )
    // Three quadratics close a fin shape at the lower right. It is filled only, with no outline.
    val fin = Path().apply {
        moveTo(w * 0.46f, h * 0.62f)
        quadraticTo(w * 0.66f, h * 0.48f, w * 0.82f, h * 0.54f)
        quadraticTo(w * 0.72f, h * 0.66f, w * 0.76f, h * 0.78f)
        quadraticTo(w * 0.58f, h * 0.78f, w * 0.46f, h * 0.62f)
        close()
    }
    scope.drawPath(fin, Color(0xFFFFE082))
}

private fun drawSilkFinsArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The wing fill uses a colour with partial alpha, so the medallion shows through. The opaque
    // outline is stroked over it.
    val wing = Path().apply {
        moveTo(w * 0.22f, h * 0.74f)
        quadraticTo(w * 0.24f, h * 0.24f, w * 0.82f, h * 0.2f)
        quadraticTo(w * 0.68f, h * 0.52f, w * 0.76f, h * 0.72f)
        quadraticTo(w * 0.48f, h * 0.64f, w * 0.22f, h * 0.74f)
        close()
    }
    scope.drawPath(wing, Color(0xBB34D399))
    scope.drawPath(wing, Color(0xFFE6FFFA), style = Stroke(w * 0.035f))
    // The two vein lines start near the wing root and fan out across the fill.
    scope.drawLine(
        Color(0xCCA7F3D0),
        Offset(w * 0.28f, h * 0.68f),
        Offset(w * 0.68f, h * 0.34f),
        strokeWidth = w * 0.03f,
        cap = StrokeCap.Round
    )
    scope.drawLine(
        Color(0xCCA7F3D0),
        Offset(w * 0.34f, h * 0.68f),
        Offset(w * 0.68f, h * 0.52f),
        strokeWidth = w * 0.03f,
        cap = StrokeCap.Round
    )
}

private fun drawDragonScalesArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // r is 19% of the width, so the scale discs overlap. On a square canvas, a top-row centre and
    // the middle centre are about 0.23w apart, less than the 0.38w diameter.
    val r = w * 0.19f
    val rows = listOf(
        listOf(Offset(w * 0.36f, h * 0.34f), Offset(w * 0.64f, h * 0.34f)),
        listOf(Offset(w * 0.50f, h * 0.52f)),
        listOf(Offset(w * 0.34f, h * 0.68f), Offset(w * 0.66f, h * 0.68f))
    )
    // The rows hold 2, 1 and 2 scales, with index 1 in a different fill from the outer rows.
    // Drawing in row order lets each lower row cover the row above where they overlap.
    rows.forEachIndexed { index, list ->
        val color = if (index == 1) Color(0xFFE6392E) else Color(0xFFB91C1C)
        list.forEach { center ->
            scope.drawCircle(color, r, center)
            scope.drawCircle(Color(0xFFFDE047), r, center, style = Stroke(w * 0.038f))
        }
    }
    // The highlight is drawn after all the scales so none of them covers it.
    scope.drawCircle(Color.White, w * 0.045f, Offset(w * 0.44f, h * 0.45f))
}

private fun drawMightyCurrentArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // Three quadratics form a closed wave shape, which is filled and then outlined with the same
    // path.
    val wave = Path().apply {
        moveTo(w * 0.16f, h * 0.78f)
        quadraticTo(w * 0.38f, h * 0.24f, w * 0.76f, h * 0.30f)
        quadraticTo(w * 0.62f, h * 0.46f, w * 0.80f, h * 0.68f)
        quadraticTo(w * 0.48f, h * 0.64f, w * 0.16f, h * 0.78f)
        close()
    }
    scope.drawPath(wave, Color(0xFFFB923C))
    scope.drawPath(wave, Color(0xFFFFF7ED), style = Stroke(w * 0.035f))
    scope.drawCircle(Color(0xFFFDE047), w * 0.06f, Offset(w * 0.76f, h * 0.28f))
    scope.drawCircle(Color.White, w * 0.04f, Offset(w * 0.54f, h * 0.22f))
}

private fun drawSwiftStreamArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.5f)
    val r = scope.size.minDimension * 0.34f
    // Both arcs lie on one circle. The first spans 220° to 360° and the second 40° to 180°, a
    // half-turn copy of the first with 40° gaps between them.
    scope.drawArc(
        color = Color(0xFF38BDF8),
        startAngle = -140f,
        sweepAngle = 140f,
        useCenter = false,
        topLeft = Offset(c.x - r, c.y - r),
        size = Size(r * 2f, r * 2f),
        style = Stroke(r * 0.22f, cap = StrokeCap.Round)
    )
    scope.drawArc(
        color = Color(0xFF7DD3FC),
        startAngle = 40f,
        sweepAngle = 140f,
        useCenter = false,
        topLeft = Offset(c.x - r, c.y - r),
        size = Size(r * 2f, r * 2f),
        style = Stroke(r * 0.22f, cap = StrokeCap.Round)
    )
    scope.drawCircle(Color(0xFFFDE047), r * 0.34f, c)
    scope.drawCircle(Color.White, r * 0.15f, c)
}

private fun drawPearlMagnetArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.52f)
    val r = scope.size.minDimension * 0.34f
    // The two arcs sit outside the pearl, at radius 1.15r, one across the top (210° to 330°) and
    // one across the bottom (35° to 145°).
    scope.drawArc(
        color = Color(0xAAC084FC),
        startAngle = 210f,
        sweepAngle = 120f,
        useCenter = false,
        topLeft = Offset(c.x - r * 1.15f, c.y - r * 1.15f),
        size = Size(r * 2.3f, r * 2.3f),
        style = Stroke(r * 0.14f, cap = StrokeCap.Round)
    )
    scope.drawArc(
        color = Color(0x77E9D5FF),
        startAngle = 35f,
        sweepAngle = 110f,
        useCenter = false,
        topLeft = Offset(c.x - r * 1.15f, c.y - r * 1.15f),
        size = Size(r * 2.3f, r * 2.3f),
        style = Stroke(r * 0.14f, cap = StrokeCap.Round)
    )
    // The gradient centre is offset by (-0.22r, -0.22r), 0.31r from the pearl centre, and its
    // radius is 0.95r. So the last stop is reached only at the pearl's far lower-right edge, 0.65r
    // + 0.31r = 0.96r away, which places the bright area up and to the left.
    scope.drawCircle(
        Brush.radialGradient(
            listOf(Color.White, Color(0xFFE9D5FF), Color(0xFFA855F7)),
            Offset(c.x - r * 0.22f, c.y - r * 0.22f),
            r * 0.95f
        ),
        r * 0.65f,
        c
    )
}

private fun drawSpringRenewalArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.52f)
    val r = scope.size.minDimension * 0.34f
    // The two leaf ovals sit on either side of the centre, leaving a 0.1r gap between them, and
    // are rotated in opposite directions by 35°. They are drawn before the petals so the petals
    // overlap them.
    scope.withTransform({ rotate(-35f, c) }) {
        drawOval(Color(0xFF22C55E), Offset(c.x - r * 1.15f, c.y - r * 0.25f), Size(r * 1.1f, r * 0.55f))
    }
    scope.withTransform({ rotate(35f, c) }) {
        drawOval(Color(0xFF4ADE80), Offset(c.x + r * 0.05f, c.y - r * 0.25f), Size(r * 1.1f, r * 0.55f))
    }
    // Five petals spaced at 72° make a full circle. Each oval extends from 0.85r to 0.13r above
    // the centre before rotation.
    repeat(5) { i ->
        scope.withTransform({ rotate(i * 72f, c) }) {
            drawOval(
                Color(0xFFFFB7C5),
                Offset(c.x - r * 0.26f, c.y - r * 0.85f),
                Size(r * 0.52f, r * 0.72f)
            )
        }
    }
    scope.drawCircle(Color(0xFFFDE047), r * 0.24f, c)
}

private fun drawKoiFeastArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.52f)
    val r = scope.size.minDimension * 0.36f
    // Eight rays at 45° steps. Each oval reaches from 0.95r down to 0.17r above the centre, so the
    // 0.44r disc drawn next hides the inner ends.
    repeat(8) { i ->
        scope.withTransform({ rotate(i * 45f, c) }) {
            drawOval(
                Color(0xFFFDE047),
                Offset(c.x - r * 0.22f, c.y - r * 0.95f),
                Size(r * 0.44f, r * 0.78f)
            )
        }
    }
    scope.drawCircle(Color(0xFFFEF08A), r * 0.44f, c)
    scope.drawCircle(Color.White, r * 0.2f, c)
}

private fun drawSakuraFanArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The pivot sits low, at 76% of the height, so the blades fan upward. With r at 0.56 of the
    // smaller side, the blade tips on a square canvas reach 0.20 of the height.
    val pivot = Offset(w * 0.5f, h * 0.76f)
    val r = scope.size.minDimension * 0.56f
    val blades = listOf(-32f, 0f, 32f)
    // Each blade is the same kite shape rotated about the pivot by -32°, 0° or 32°. Its tip is at
    // distance r and its base at 0.26r, so the blades do not touch the pivot disc.
    blades.forEach { deg ->
        scope.withTransform({ rotate(deg, pivot) }) {
            val blade = Path().apply {
                moveTo(pivot.x, pivot.y - r)
                lineTo(pivot.x - r * 0.14f, pivot.y - r * 0.42f)
                lineTo(pivot.x, pivot.y - r * 0.26f)
                lineTo(pivot.x + r * 0.14f, pivot.y - r * 0.42f)
                close()
            }
            drawPath(blade, Color(0xFFFDA4AF))
            drawPath(blade, Color(0xFFFFF1F2), style = Stroke(1.6f))
        }
    }
    scope.drawCircle(Color(0xFFF43F5E), scope.size.minDimension * 0.09f, pivot)
    scope.drawCircle(Color(0xFFFDE047), scope.size.minDimension * 0.09f, pivot, style = Stroke(2f))
}

private fun drawFrostNovaArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.5f)
    val r = scope.size.minDimension * 0.34f
    scope.drawCircle(Color(0x337DD3FC), r, c)
    scope.drawCircle(Color(0xFF7DD3FC), r, c, style = Stroke(2.2f))
    // Three lines through the centre at 0°, 60° and 120° give six spokes, each reaching the outer
    // ring.
    listOf(0f, 60f, 120f).forEach { deg ->
        scope.withTransform({ rotate(deg, c) }) {
            drawLine(Color(0xFFE0F2FE), Offset(c.x, c.y - r), Offset(c.x, c.y + r), strokeWidth = 3f, cap = StrokeCap.Round)
        }
    }
    scope.drawCircle(Color(0xFF38BDF8), r * 0.35f, c)
    scope.drawCircle(Color.White, r * 0.16f, c)
}

private fun drawSpiritSwarmArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // k is 1 on a 64 px canvas. A fish spans 29 scale units from tail tip to snout, so the 0.9k
    // fish are about 26 px long at that size.
    val k = scope.size.minDimension / 64f
    drawMiniFish(scope, w * 0.38f, h * 0.34f, -24f, Color(0xFF6EE7B7), k * 0.9f)
    drawMiniFish(scope, w * 0.64f, h * 0.55f, 18f, Color(0xFFFDE047), k * 0.9f)
    drawMiniFish(scope, w * 0.42f, h * 0.72f, -8f, Color(0xFF5EEAD4), k * 0.75f)
}

/**
 * The fish is drawn in local coordinates: translate to (cx, cy), then rotate deg clockwise about
 * that point. The body oval is centred on the origin, and the tail, notched at -14 sc, overlaps
 * the body's rear from -9 sc.
 */
private fun drawMiniFish(scope: DrawScope, cx: Float, cy: Float, deg: Float, col: Color, sc: Float) {
    scope.withTransform({
        translate(cx, cy)
        rotate(deg, Offset.Zero)
    }) {
        drawOval(col, Offset(-11f * sc, -5.5f * sc), Size(22f * sc, 11f * sc))
        val tail = Path().apply {
            moveTo(-9f * sc, 0f)
            lineTo(-18f * sc, -6f * sc)
            lineTo(-14f * sc, 0f)
            lineTo(-18f * sc, 6f * sc)
            close()
        }
        // The tail is drawn after the body at 0.8 alpha, so the body shows faintly where the two
        // overlap.
        drawPath(tail, col.copy(alpha = 0.8f))
    }
}

private fun drawCoralRainArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The streak ends at (0.58w, 0.48h), inside the orb centred at (0.60w, 0.50h), so the orb
    // covers the line's rounded end.
    scope.drawLine(
        Color(0xAAFB923C),
        Offset(w * 0.28f, h * 0.16f),
        Offset(w * 0.58f, h * 0.48f),
        strokeWidth = w * 0.11f,
        cap = StrokeCap.Round
    )
    // The orb is drawn in three steps at one centre: a fill, a fixed 2.4 px ring, then a core.
    scope.drawCircle(Color(0xFFFB923C), w * 0.17f, Offset(w * 0.60f, h * 0.50f))
    scope.drawCircle(Color(0xFFFEF08A), w * 0.17f, Offset(w * 0.60f, h * 0.50f), style = Stroke(2.4f))
    scope.drawCircle(Color.White, w * 0.07f, Offset(w * 0.60f, h * 0.50f))
    // On a square canvas the ellipse starts at 0.69h, just below the orb's bottom edge at 0.67h.
    scope.drawOval(
        Color(0xFFFDE047),
        Offset(w * 0.28f, h * 0.69f),
        Size(w * 0.54f, h * 0.16f),
        style = Stroke(2.4f)
    )
}

private fun drawKoiWisdomArt(scope: DrawScope) {
    val w = scope.size.width
    val h = scope.size.height
    // The card is filled and then outlined with identical bounds and fixed 6 px corners. The
    // corners do not scale with the icon.
    scope.drawRoundRect(
        Color(0xFFFEF3C7),
        topLeft = Offset(w * 0.26f, h * 0.22f),
        size = Size(w * 0.48f, h * 0.56f),
        cornerRadius = CornerRadius(6f, 6f)
    )
    scope.drawRoundRect(
        Color(0xFFE5C158),
        topLeft = Offset(w * 0.26f, h * 0.22f),
        size = Size(w * 0.48f, h * 0.56f),
        cornerRadius = CornerRadius(6f, 6f),
        style = Stroke(2.4f)
    )
    // Three horizontal lines, the last one shorter, are spaced 0.12h apart inside the card.
    scope.drawLine(Color(0xFF92400E), Offset(w * 0.36f, h * 0.38f), Offset(w * 0.64f, h * 0.38f), strokeWidth = 2.5f, cap = StrokeCap.Round)
    scope.drawLine(Color(0xFF92400E), Offset(w * 0.36f, h * 0.50f), Offset(w * 0.64f, h * 0.50f), strokeWidth = 2.5f, cap = StrokeCap.Round)
    scope.drawLine(Color(0xFF92400E), Offset(w * 0.36f, h * 0.62f), Offset(w * 0.56f, h * 0.62f), strokeWidth = 2.5f, cap = StrokeCap.Round)
    // The circle at (0.70w, 0.28h) with radius 0.10w overlaps the card's top-right corner at
    // (0.74w, 0.22h).
    scope.drawCircle(Color(0xFF38BDF8), w * 0.10f, Offset(w * 0.70f, h * 0.28f))
}

private fun drawRazorFinArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.5f)
    val r = scope.size.minDimension * 0.38f
    // The eight vertices alternate between the four outer points at distance r and inner points at
    // (±0.25r, ±0.25r), about 0.35r out. This gives a four-pointed star.
    val star = Path().apply {
        moveTo(c.x, c.y - r)
        lineTo(c.x + r * 0.25f, c.y - r * 0.25f)
        lineTo(c.x + r, c.y)
        lineTo(c.x + r * 0.25f, c.y + r * 0.25f)
        lineTo(c.x, c.y + r)
        lineTo(c.x - r * 0.25f, c.y + r * 0.25f)
        lineTo(c.x - r, c.y)
        lineTo(c.x - r * 0.25f, c.y - r * 0.25f)
        close()
    }
    scope.drawPath(star, Color(0xFFFACC15))
    scope.drawCircle(Color.White, r * 0.2f, c)
}

private fun drawExpandingTideArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.5f)
    val r = scope.size.minDimension * 0.34f
    // The two rings and the filled centre share one centre. The ring strokes are fixed pixel
    // widths.
    scope.drawCircle(Color(0xFF22D3EE), r, c, style = Stroke(3f))
    scope.drawCircle(Color(0xFF67E8F9), r * 0.62f, c, style = Stroke(2.8f))
    scope.drawCircle(Color(0xFFE0F7FA), r * 0.24f, c)
}

private fun drawLeechCurrentArt(scope: DrawScope) {
    val c = Offset(scope.size.width * 0.5f, scope.size.height * 0.52f)
    val r = scope.size.minDimension * 0.32f
    // Two mirrored cubics run from the bottom point at +0.85r to the top notch at -0.32r and back.
    // The heart is filled and then outlined with the same path.
    val heart = Path().apply {
        moveTo(c.x, c.y + r * 0.85f)
        cubicTo(c.x - r * 1.15f, c.y + r * 0.20f, c.x - r * 1.10f, c.y - r * 0.85f, c.x, c.y - r * 0.32f)
        cubicTo(c.x + r * 1.10f, c.y - r * 0.85f, c.x + r * 1.15f, c.y + r * 0.20f, c.x, c.y + r * 0.85f)
        close()
    }
    scope.drawPath(heart, Color(0xFFF43F5E))
    scope.drawPath(heart, Color(0xFFFDA4AF), style = Stroke(2f))
    // The highlight sits up and left of centre, at the same (-0.32r, -0.32r) offset used for the
    // bubble highlights in relative terms.
    scope.drawCircle(Color.White, r * 0.16f, Offset(c.x - r * 0.32f, c.y - r * 0.32f))
}
