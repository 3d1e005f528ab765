/*
 * Draws one frame of the pond scene on a Compose Canvas, using only state read from the game
 * engine. The water gradient and caustics are drawn first in screen pixels. Next comes a
 * camera-centred, zoomed layer in which world objects are drawn in a fixed back-to-front order, so
 * later lists cover earlier ones. Last come screen-space overlays: the portal arrow, the steering
 * guide and the warp flash. The composable reports its pixel size back through
 * engine.updateViewport and hands each touch gesture to trackPondTouch. The private DrawScope
 * helpers each draw one kind of object from a camera-relative position, usually by translating and
 * rotating so the shape can be built around the origin facing +x.
 */
package com.obritix.game.ui

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.graphics.Path
import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.GamePhase
import com.obritix.game.model.PassiveType
import com.obritix.game.model.WeaponType
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import com.obritix.game.model.BiomePropType
import com.obritix.game.model.LilyPad
import com.obritix.game.model.PickupItem
import com.obritix.game.model.PickupKind
import com.obritix.game.model.KoiPlayerState
import com.obritix.game.model.EnemyFish
import com.obritix.game.model.FishSpecies

/**
 * Keeps no game state of its own apart from the remembered text paint; every value drawn is read
 * from engine while the Canvas draws, so the picture shows whatever state the engine holds at that
 * moment.
 */
@Composable
fun PondCanvas(
    engine: KoiGameEngine,
    modifier: Modifier = Modifier
) {
    // The same native Paint is reused for every floating text on every frame. Text size, colour
    // and alpha are overwritten per text before drawing, so only the settings made here are
    // shared: anti-aliasing, centred alignment, bold face and a dark shadow blurred 4 px and
    // offset 2 px down.
    val damagePaint = remember {
        Paint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            setShadowLayer(4.0f, 0.0f, 2.0f, android.graphics.Color.argb(200, 4, 20, 26))
        }
    }

    // onSizeChanged passes the laid-out pixel size to the engine on the first layout and again on
    // every resize, so the engine always has the width and height the camera maps onto.
    val canvasModifier = modifier
        .fillMaxSize()
        .onSizeChanged { engine.updateViewport(it.width.toFloat(), it.height.toFloat()) }

    Canvas(
        modifier = canvasModifier.pointerInput(engine) {
            awaitEachGesture { trackPondTouch(engine) }
        }
    ) {
        // A negative frameTick skips the whole frame, so not even the water background is painted.
        if (engine.frameTick < 0L) return@Canvas

        val w = size.width
        val h = size.height
        // Screen centre; the camera position maps here, so a world point equal to the camera lands
        // in the middle of the view.
        val cx = w * 0.5f
        val cy = h * 0.5f
        val zoom = engine.worldZoom
        val biome = engine.currentBiome

        // Shake only applies above 0.1. The x and y offsets use sine and cosine at different rates
        // (70 and 83 per time unit), so the jitter wanders in two dimensions rather than along a
        // line. Because the offset is folded into camX/camY, everything positioned from the camera
        // shakes, including the screen-space portal arrow and steering guide.
        val shakeX = if (engine.screenShake > 0.1f) sin(engine.worldTime * 70f) * engine.screenShake else 0f
        val shakeY = if (engine.screenShake > 0.1f) cos(engine.worldTime * 83f) * engine.screenShake else 0f
        val camX = engine.cameraX + shakeX
        val camY = engine.cameraY + shakeY

        // world position relative to the camera, drawn inside the zoomed transform
        fun toW(wx: Float, wy: Float): Offset = Offset(wx - camX, wy - camY)

        // The gradient is centred on the screen rather than on the camera, so it stays fixed while
        // the world scrolls. Its radius is 0.85 of the longer side: on a 1080×2400 view that is
        // 2040 px, while the corners are about 1316 px away, so the edge colour is never fully
        // reached.
        val waterBg = Brush.radialGradient(
            colors = listOf(biome.waterCenter, biome.waterMid, biome.waterEdge),
            center = Offset(cx, cy),
            radius = max(w, h) * 0.85f
        )
        drawRect(brush = waterBg, size = size)

        // Drawn before the zoom transform, so the caustic tiles are sized in screen pixels and do
        // not grow or shrink with worldZoom.
        drawSunCaustics(w, h, camX, camY, engine.worldTime, biome.causticColor)

        // Culling bounds in world units: half the visible extent plus a 130-unit margin, so shapes
        // whose centre is just off-screen still draw. For example, w = 1080 and zoom = 1.5 give
        // halfW = 360 + 130 = 490.
        val margin = 130f
        val halfW = w * 0.5f / zoom + margin
        val halfH = h * 0.5f / zoom + margin

        // The translate is applied first and the scale second, so a camera-relative point p ends
        // up at (cx, cy) + zoom·p. That is why every toW result is drawn unchanged inside this
        // block.
        withTransform({
            translate(cx, cy)
            scale(zoom, zoom, pivot = Offset.Zero)
        }) {
            engine.pebbles.forEach { p ->
                val wx = wrapDelta(p.x - camX, 2800f)
                val wy = wrapDelta(p.y - camY, 2800f)
                if (abs(wx) > halfW || abs(wy) > halfH) return@forEach
                // The pebble angle goes straight to rotate, which takes degrees. The pivot is the
                // pebble's own centre, so each oval turns in place.
                withTransform({ rotate(p.angle, pivot = Offset(wx, wy)) }) {
                    drawOval(
                        color = p.color,
                        topLeft = Offset(wx - p.rx, wy - p.ry),
                        size = Size(p.rx * 2f, p.ry * 2f)
                    )
                }
            }

            engine.ripples.forEach { rp ->
                val s = toW(rp.x, rp.y)
                // The bounds are widened by maxRadius, so a ripple centred off-screen still draws
                // while its ring could reach into view. Its alpha is 70% of rp.alpha, clamped to
                // 0..1.
                if (abs(s.x) > halfW + rp.maxRadius) return@forEach
                if (abs(s.y) > halfH + rp.maxRadius) return@forEach
                drawCircle(
                    color = rp.color.copy(alpha = (rp.alpha * 0.7f).coerceIn(0f, 1f)),
                    radius = rp.radius,
                    center = s,
                    style = Stroke(width = 2.5f)
                )
            }

            // A portal is drawn as a soft glow at 1.35 r, four rotating arc segments, an outline
            // at r and, while charging, a progress ring.
            val portal = engine.activePortal
            if (portal != null) {
                val pc = toW(portal.x, portal.y)
                val r = portal.radius
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0x88FFFFFF),
                            biome.portalColor.copy(alpha = 0.45f),
                            Color.Transparent
                        ),
                        center = pc,
                        radius = r * 1.35f
                    ),
                    radius = r * 1.35f,
                    center = pc
                )
                // pulse is treated as radians and converted to degrees (×57.2958). The four 55°
                // arcs sit 90° apart on a circle of radius 0.72 r, leaving 35° gaps that spin with
                // the pulse.
                withTransform({ rotate(portal.pulse * 57.2958f, pivot = pc) }) {
                    repeat(4) { i ->
                        drawArc(
                            color = biome.portalColor,
                            startAngle = i * 90f,
                            sweepAngle = 55f,
                            useCenter = false,
                            topLeft = Offset(pc.x - r * 0.72f, pc.y - r * 0.72f),
                            size = Size(r * 1.44f, r * 1.44f),
                            style = Stroke(width = 5f, cap = StrokeCap.Round)
                        )
                    }
                }
                drawCircle(
                    color = Color(0x77FFFFFF),
                    radius = r,
                    center = pc,
                    style = Stroke(width = 3.5f)
                )
                // portal charge progress ring
                if (portal.progress > 0f) {
                    // The ring starts at the top (−90°) and sweeps clockwise by progress × 360°.
                    // For example, progress 0.5 gives a 180° half ring reaching the bottom.
                    drawArc(
                        color = Color(0xFFFDE047),
                        startAngle = -90f,
                        sweepAngle = portal.progress * 360f,
                        useCenter = false,
                        topLeft = Offset(pc.x - r, pc.y - r),
                        size = Size(r * 2f, r * 2f),
                        style = Stroke(width = 8f, cap = StrokeCap.Round)
                    )
                }
            }

            engine.meteors.forEach { mt ->
                val s = toW(mt.x, mt.y)
                // Urgency rises from 0 to 1 as the timer runs down from maxTimer to 0. For timer
                // 0.75 of maxTimer 3, urgency is 0.75: the ring alpha is 0.3 + 0.45 = 0.75, the
                // fill radius is 0.75 of the warning radius, and the spark sits 27.5 left of and
                // 80 above the centre, reaching it at urgency 1.
                val urgency = (1f - mt.timer / mt.maxTimer).coerceIn(0f, 1f)
                // Warning ring
                drawCircle(
                    color = Color(0xFFFB923C).copy(alpha = 0.3f + 0.6f * urgency),
                    radius = mt.radius,
                    center = s,
                    style = Stroke(width = 3f)
                )
                // Fill intensity increases towards impact
                drawCircle(
                    color = Color(0xFFFB923C).copy(alpha = 0.12f + 0.18f * urgency),
                    radius = mt.radius * urgency,
                    center = s
                )
                // Falling spark
                drawCircle(
                    color = Color(0xFFFDE047),
                    radius = 12f + 5f * urgency,
                    center = Offset(s.x - 110f * (1f - urgency), s.y - 320f * (1f - urgency))
                )
            }

            engine.whirlpools.forEach { wp ->
                val s = toW(wp.x, wp.y)
                // The fade is 1 while life is between 0.5 and maxLife − 0.25, and it ramps
                // linearly to 0 at both ends. With maxLife 4, life 0.25 gives 0.5 and life 3.9
                // gives 0.4. drawWhirlpool skips the draw once the product is 0.01 or less.
                val fadeIn = (wp.life / 0.5f).coerceIn(0f, 1f)
                val fadeOut = ((wp.maxLife - wp.life) / 0.25f).coerceIn(0f, 1f)
                drawWhirlpool(s, wp.radius, wp.rotation, fadeIn * fadeOut)
            }

            engine.xpOrbs.forEach { orb ->
                val s = toW(orb.x, orb.y)
                if (abs(s.x) > halfW) return@forEach
                if (abs(s.y) > halfH) return@forEach
                // Orbs bob ±2.5 units on their own phase. Their tier comes from value: 15 or more
                // is gold at radius 8.5, 7 to 14 is teal at radius 7, and anything lower is pale
                // blue at radius 5.5.
                val bob = sin(orb.bobPhase) * 2.5f
                val c = Offset(s.x, s.y + bob)
                // The destructured size shadows DrawScope.size inside this lambda, so size below
                // means the orb radius, not the canvas size.
                val (coreColor, glowColor, size) = when {
                    orb.value >= 15 -> Triple(Color(0xFFFFE066), Color(0x55FACC15), 8.5f)
                    orb.value >= 7  -> Triple(Color(0xFF5EEAD4), Color(0x552DD4BF), 7f)
                    else             -> Triple(Color(0xFFBAE6FD), Color(0x5538BDF8), 5.5f)
                }
                // A glow at 1.9× the radius sits beneath the core, with a small white highlight
                // offset up and to the left.
                drawCircle(color = glowColor, radius = size * 1.9f, center = c)
                drawCircle(color = coreColor, radius = size, center = c)
                drawCircle(
                    color = Color.White,
                    radius = size * 0.35f,
                    center = Offset(c.x - size * 0.25f, c.y - size * 0.25f)
                )
            }

            engine.pickups.forEach { item ->
                val s = toW(item.x, item.y)
                // Pickups are culled by their centre only, with no allowance for their glow;
                // drawPickupItem adds the bob.
                if (abs(s.x) > halfW) return@forEach
                if (abs(s.y) > halfH) return@forEach
                drawPickupItem(s, item)
            }

            engine.tailWaves.forEach { wave ->
                val s = toW(wave.x, wave.y)
                // t is life/maxLife clamped to 0..1, so every wave fades as life falls toward
                // zero. A frost wave is a faint filled disc plus a bright 6.5-unit ring. Any other
                // wave is a gold stroke whose width shrinks with t (18 at t = 1) inside a cyan
                // ring at 92% of the radius.
                val t = (wave.life / wave.maxLife).coerceIn(0f, 1f)
                if (wave.isFrost) {
                    drawCircle(
                        color = Color(0xFF7DD3FC).copy(alpha = t * 0.20f),
                        radius = wave.radius,
                        center = s
                    )
                    drawCircle(
                        color = Color(0xFFE0F2FE).copy(alpha = t * 0.85f),
                        radius = wave.radius,
                        center = s,
                        style = Stroke(width = 6.5f)
                    )
                } else {
                    drawCircle(
                        color = Color(0xFFFBBF24).copy(alpha = t * 0.28f),
                        radius = wave.radius,
                        center = s,
                        style = Stroke(width = 18f * t)
                    )
                    drawCircle(
                        color = Color(0xFF67E8F9).copy(alpha = t * 0.72f),
                        radius = wave.radius * 0.92f,
                        center = s,
                        style = Stroke(width = 5f)
                    )
                }
            }

            engine.enemies.forEach { fish ->
                val s = toW(fish.x, fish.y)
                // The margin is three times the effective radius because species drawings reach
                // well past r. For example, a swordfish bill ends at 2.25 r and a stingray tail at
                // 2.2 r.
                val r = fish.effectiveRadius * 3f
                if (abs(s.x) > halfW + r) return@forEach
                if (abs(s.y) > halfH + r) return@forEach
                drawEnemyFish(s, fish)
            }

            engine.spirits.forEach { sp ->
                val s = toW(sp.x, sp.y)
                val wob = sin(sp.phase) * 4.5f
                // Each spirit is built around the origin facing +x and rotated by its radian angle
                // converted to degrees. The tail tips wobble ±4.5 units with sin(phase).
                withTransform({ translate(s.x, s.y); rotate(sp.angle * 57.2958f, pivot = Offset.Zero) }) {
                    drawCircle(color = Color(0x446EE7B7), radius = 16f, center = Offset.Zero)
                    val tail = Path().apply {
                        moveTo(-8f, 0f)
                        lineTo(-18f, -7f + wob)
                        lineTo(-14f, wob)
                        lineTo(-18f, 7f + wob)
                        close()
                    }
                    drawPath(tail, Color(0xFFA7F3D0))
                    drawOval(color = Color(0xFF6EE7B7), topLeft = Offset(-10f, -5.5f), size = Size(20f, 11f))
                    drawCircle(color = Color(0xFFFDE047), radius = 2.5f, center = Offset(4.5f, 0f))
                }
            }

            // Camera-relative koi position, shared by the lotus orbit, the koi drawing and the
            // lily pad dimming check below.
            val koiPos = toW(engine.player.x, engine.player.y)

            // The orbit appears only while the weapon map has a LOTUS_ORBIT entry, whose value is
            // used as the level. Each EXPANDING_TIDE level widens the ring by 18%. For level 3 and
            // tide 2: scale 1.36, 4 blades, orbit radius 118 × 1.36 ≈ 160, blade size 19.8 × √1.36
            // ≈ 23.1.
            val lotusLvl = engine.weapons[WeaponType.LOTUS_ORBIT]
            if (lotusLvl != null) {
                val expandingLevel = engine.passives[PassiveType.EXPANDING_TIDE] ?: 0
                val radiusScale = 1f + expandingLevel * 0.18f
                val blades = lotusLvl + 1
                val orbitR = (88f + lotusLvl * 10f) * radiusScale
                drawCircle(
                    color = Color(0x28F472B6),
                    radius = orbitR,
                    center = koiPos,
                    style = Stroke(width = 2f)
                )
                repeat(blades) { i ->
                    val ang = engine.lotusOrbitAngle + i * (2f * PI.toFloat() / blades)
                    val bx = koiPos.x + cos(ang) * orbitR
                    val by = koiPos.y + sin(ang) * orbitR
                    drawLotusBlade(Offset(bx, by), ang + engine.worldTime * 4f, (lotusLvl * 1.6f + 15f) * sqrt(radiusScale))
                }
            }

            // The koi is drawn after the orbit and before the projectiles, so projectiles pass
            // over it. The health bar is requested only during GamePhase.PLAYING.
            drawPlayerKoi(koiPos, engine.player, engine.hud.phase == GamePhase.PLAYING)

            engine.projectiles.forEach { pr ->
                val s = toW(pr.x, pr.y)
                if (abs(s.x) > halfW) return@forEach
                if (abs(s.y) > halfH) return@forEach
                // The when checks the flags in order (bubble, kunai, enemy, then the default
                // bolt), so a projectile with several flags set is drawn as the first match.
                when {
                    pr.isBubble -> {
                        drawCircle(color = pr.color.copy(alpha = 0.42f), radius = pr.radius, center = s)
                        drawCircle(color = Color(0xCCFFFFFF), radius = pr.radius, center = s, style = Stroke(width = 2.2f))
                        drawCircle(color = Color(0xDDFFFFFF), radius = pr.radius * 0.28f, center = Offset(s.x - pr.radius * 0.3f, s.y - pr.radius * 0.3f))
                    }
                    pr.isKunai -> {
                        withTransform({
                            translate(s.x, s.y)
                            // The kunai faces its velocity: atan2(vy, vx) is converted to degrees,
                            // and the blade path is built with its tip at +x.
                            rotate(atan2(pr.vy, pr.vx) * 57.2958f, pivot = Offset.Zero)
                        }) {
                            val blade = Path().apply {
                                moveTo(15f, 0f)
                                lineTo(-5f, -6.5f)
                                lineTo(-12f, 0f)
                                lineTo(-5f, 6.5f)
                                close()
                            }
                            drawPath(blade, Color(0xFFFDA4AF))
                            drawPath(blade, Color(0xFFFFF1F2), style = Stroke(width = 1.6f))
                        }
                    }
                    pr.isEnemy -> {
                        drawCircle(color = pr.color.copy(alpha = 0.35f), radius = pr.radius * 1.55f, center = s)
                        drawCircle(color = pr.color, radius = pr.radius, center = s)
                        drawCircle(color = Color(0xFFFFF1E6), radius = pr.radius * 0.45f, center = s)
                    }
                    else -> {
                        // The default bolt draws a trail 24 units long behind it along the
                        // direction of travel, with a width of 1.1× its radius, then a coloured
                        // core with a white centre.
                        val dir = atan2(pr.vy, pr.vx)
                        drawLine(
                            color = pr.color.copy(alpha = 0.55f),
                            start = Offset(s.x - cos(dir) * 24f, s.y - sin(dir) * 24f),
                            end = s,
                            strokeWidth = pr.radius * 1.1f,
                            cap = StrokeCap.Round
                        )
                        drawCircle(color = pr.color, radius = pr.radius, center = s)
                        drawCircle(color = Color.White, radius = pr.radius * 0.5f, center = s)
                    }
                }
            }

            engine.lightningArcs.forEach { arc ->
                val t = (arc.life / arc.maxLife).coerceIn(0f, 1f)
                // Consecutive arc points form a polyline, and each pair becomes one jagged
                // segment; an arc with fewer than two points draws nothing. Every segment shares
                // the fade t and worldTime, so they flicker together.
                for (i in 0 until arc.points.size - 1) {
                    drawJaggedLightning(
                        toW(arc.points[i].first, arc.points[i].second),
                        toW(arc.points[i + 1].first, arc.points[i + 1].second),
                        t,
                        engine.worldTime
                    )
                }
            }

            engine.particles.forEach { pt ->
                val s = toW(pt.x, pt.y)
                val t = (pt.life / pt.maxLife).coerceIn(0f, 1f)
                // Ring particles grow as they fade: the radius is r × (1.8 − 0.6 t), from 1.2 r at
                // full life to 1.8 r at zero. Filled particles instead shrink to r × t and fade in
                // alpha.
                if (pt.isRing) {
                    drawCircle(
                        color = pt.color.copy(alpha = t * 0.8f),
                        radius = pt.radius * (1.8f - 0.6f * t),
                        center = s,
                        style = Stroke(width = 2f)
                    )
                } else {
                    drawCircle(
                        color = pt.color.copy(alpha = t),
                        radius = pt.radius * t,
                        center = s
                    )
                }
            }

            engine.lilyPads.forEach { pad ->
                val ox = wrapDelta(pad.x - camX, 3000f) + sin(engine.worldTime * 0.9f + pad.swayPhase) * 5f
                val oy = wrapDelta(pad.y - camY, 3000f) + cos(engine.worldTime * 0.7f + pad.swayPhase) * 4f
                if (abs(ox) > halfW) return@forEach
                if (abs(oy) > halfH) return@forEach
                // The distance is measured between the wrapped, swayed pad centre and the
                // camera-relative koi, both in the same space. With radius 60, a koi within 115
                // units drops the pad to 0.38 alpha, so the koi beneath stays visible.
                val proximity = hypot(ox - koiPos.x, oy - koiPos.y)
                val dim = if (proximity < pad.radius + 55f) 0.38f else 0.76f
                drawBiomeProp(Offset(ox, oy), pad, biome.propType, dim)
            }

            engine.petals.forEach { pt ->
                val ox = wrapDelta(pt.x - camX, 2600f)
                val oy = wrapDelta(pt.y - camY, 2600f)
                if (abs(ox) > halfW) return@forEach
                if (abs(oy) > halfH) return@forEach
                withTransform({ rotate(pt.angle, pivot = Offset(ox, oy)) }) {
                    drawOval(
                        color = biome.petalColor,
                        topLeft = Offset(ox - pt.size, oy - pt.size * 0.55f),
                        size = Size(pt.size * 2f, pt.size * 1.1f)
                    )
                }
            }

            engine.floatingTexts.forEach { ft ->
                val s = toW(ft.x, ft.y)
                // The text goes through the native canvas of the same draw context, so it inherits
                // the zoom transform and the sizes (38 for crits, 29 otherwise) are world units.
                val sizePx = if (ft.isCrit) 38f else 29f
                damagePaint.textSize = sizePx
                // The colour must be set before the alpha: Paint.color carries its own alpha byte
                // and would overwrite a fade applied earlier. The fade maps life/maxLife onto
                // 0..255.
                damagePaint.color = ft.color.toArgb()
                damagePaint.alpha = (ft.life / ft.maxLife * 255f).toInt().coerceIn(0, 255)
                drawContext.canvas.nativeCanvas.drawText(ft.text, s.x, s.y, damagePaint)
            }
        }

        // off-screen portal indicator in screen space
        val activePortalHud = engine.activePortal
        // The arrow is shown only during PLAYING; it works in screen pixels, outside the zoom
        // transform.
        if (activePortalHud != null && engine.hud.phase == GamePhase.PLAYING) {
            // The same mapping the world layer uses: screen centre plus the camera-relative offset
            // times zoom.
            val sx = cx + (activePortalHud.x - camX) * zoom
            val sy = cy + (activePortalHud.y - camY) * zoom
            val margin = 70f
            // The top edge uses a 220 px band instead of the 70 px margin on the other sides, so a
            // portal lying under that band still counts as off-screen and gets an arrow.
            if (sx < margin || sx > w - margin || sy < 220f || sy > h - margin) {
                val angle = atan2(sy - cy, sx - cx)
                // The arrow sits on an ellipse around the screen centre in the portal's direction,
                // with radii min(0.42 w, 380) and min(0.36 h, 540). On a 1080×2400 view these are
                // 380 and 540 px.
                val arrowX = cx + cos(angle) * min(w * 0.42f, 380f)
                val arrowY = cy + sin(angle) * min(h * 0.36f, 540f)
                withTransform({
                    translate(arrowX, arrowY)
                    rotate(angle * 57.2958f, pivot = Offset.Zero)
                }) {
                    // The arrow points along +x with its tip at 28 px, so the rotation makes it
                    // face the portal.
                    val arrow = Path().apply {
                        moveTo(28f, 0f)
                        lineTo(-12f, -18f)
                        lineTo(-5f, 0f)
                        lineTo(-12f, 18f)
                        close()
                    }
                    drawPath(arrow, biome.portalColor)
                    drawPath(arrow, Color(0xFF061C24), style = Stroke(width = 3f))
                }
            }
        }

        // directional steering guide toward touch/joystick input
        if (engine.hud.phase == GamePhase.PLAYING) {
            // The player's screen position uses the same centre-plus-zoom mapping as the portal
            // arrow.
            val playerScreen = Offset(cx + (engine.player.x - camX) * zoom, cy + (engine.player.y - camY) * zoom)
            val axisMagnitude = hypot(engine.axisInputX, engine.axisInputY)
            when {
                // Touch wins over the axis input. The direction runs from the screen centre, not
                // from the player, to the touch point; touches within 14 px of the centre draw no
                // guide. The chevron sits at the touch point itself.
                engine.touchActive -> {
                    val dx = engine.touchScreenX - cx
                    val dy = engine.touchScreenY - cy
                    if (hypot(dx, dy) > 14f) {
                        drawDirectionalArrow(playerScreen, Offset(engine.touchScreenX, engine.touchScreenY), atan2(dy, dx), engine.worldTime)
                    }
                }
                // An axis dead zone of 0.16: smaller stick deflections draw nothing. Otherwise the
                // chevron is placed 110 px from the player along the stick direction.
                axisMagnitude >= 0.16f -> {
                    val angle = atan2(engine.axisInputY, engine.axisInputX)
                    drawDirectionalArrow(playerScreen, Offset(playerScreen.x + cos(angle) * 110f, playerScreen.y + sin(angle) * 110f), angle, engine.worldTime)
                }
            }
        }

        // A full-screen yellow wash drawn last, above every overlay, at 65% of warpFlash as alpha.
        if (engine.warpFlash > 0f) {
            drawRect(
                color = Color(0xFFFEF08A).copy(alpha = engine.warpFlash * 0.65f),
                size = size
            )
        }
    }
}

private fun worldToScreen(camX: Float, camY: Float, wx: Float, wy: Float): Offset =
    Offset(wx - camX, wy - camY)

/** A subtle chevron arrow at a target, with a guide line from the origin toward it. */
private fun DrawScope.drawDirectionalArrow(origin: Offset,
    target: Offset,
    angleRad: Float,
    worldTime: Float) {
    // The distance is clamped to at least 1 so the unit vector never divides by zero when the
    // target and origin coincide.
    val dx = target.x - origin.x
    val dy = target.y - origin.y
    val dist = hypot(dx, dy).coerceAtLeast(1f)
    val ux = dx / dist
    val uy = dy / dist
    // The guide line is drawn only beyond 60 px. It starts 38 px out from the origin and stops 18
    // px short of the target, fading from near-transparent teal to gold. At exactly 60 px it would
    // be only 4 px long, so shorter gaps are skipped.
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

    // The chevron breathes ±4% in scale at 6 radians per time unit. Its orientation comes from
    // angleRad, not from the origin-to-target line.
    val pulse = 1f + sin(worldTime * 6f) * 0.04f
    val angleDeg = angleRad * 57.2958f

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
        // An open inner chevron trails the glyph, stroked with round caps and joins.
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
    // Kotlin's % keeps the sign of the dividend, so d starts in (−period, period) and is then
    // folded toward zero. With period 2800: 2000 becomes −800, −3000 becomes −200, and 5000
    // becomes 2200 and then −600.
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
    // Blobs scroll at 35% of the camera speed on a 340 px screen grid, which gives the parallax.
    // Because % keeps the sign, the offset can be up to one tile either way, so the loops run from
    // −1 to two tiles past the edge. For w = 1080, cols = 6 and tx goes from −1 to 6.
    val tile = 340f
    val ox = -(camX * 0.35f) % tile
    val oy = -(camY * 0.35f) % tile
    val cols = (w / tile).toInt() + 3
    val rows = (h / tile).toInt() + 3
    for (ty in -1..rows) {
        for (tx in -1..cols) {
            // Each blob drifts ±24 px on a phase taken from its row or column, so neighbouring
            // blobs move out of step. Each one fades from the caustic colour to transparent over a
            // 125 px radius.
            val cx = tx * tile + ox + sin(t * 0.7f + ty * 1.3f) * 24f
            val cy = ty * tile + oy + cos(t * 0.6f + tx * 1.1f) * 24f
            val r = 125f
            val brush = Brush.radialGradient(listOf(color, Color.Transparent), Offset(cx, cy), r)
            drawCircle(brush = brush, radius = r, center = Offset(cx, cy))
        }
    }
}

private fun DrawScope.drawWhirlpool(center: Offset, radius: Float, rotation: Float, fade: Float) {
    // Nearly invisible whirlpools are skipped entirely, which avoids building a gradient and eight
    // arcs at zero alpha.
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
        // Four outer arcs of 55° at 0.85 r alternate with four inner arcs of 50° at 0.48 r, offset
        // 25° so the two layers interleave. rotation is in radians and converted to degrees.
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
    // Only the petals are affected by the rotation, because the glow and the core are circles
    // centred on the pivot.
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
            // Each petal is rotated a further 90° around the same centre. Its oval reaches 1.1 ×
            // size out from the centre, giving a four-petal cross.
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
    // The bolt has five segments: the four interior points move perpendicular to the line by up to
    // ±16. Their phase mixes fast time (85 per unit), the segment index and p1.x, so separate arcs
    // jitter differently.
    val path = Path().apply { moveTo(p1.x, p1.y) }
    val segments = 5
    val dx = p2.x - p1.x
    val dy = p2.y - p1.y
    // The length is clamped to at least 1 so the perpendicular stays finite. When p1 equals p2 the
    // perpendicular is zero, so the bends collapse onto the start point.
    val length = hypot(dx, dy).coerceAtLeast(1f)
    // Perpendicular axis
    val px = -dy / length
    val py = dx / length
    for (i in 1 until segments) {
        val frac = i.toFloat() / segments
        val amp = sin(time * 85f + i * 3.7f + p1.x * 0.1f) * 16f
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

private fun DrawScope.drawPickupItem(pos: Offset, item: PickupItem) {
    // Pickups bob ±4 units on their own phase. PEACH_HEAL draws a pink disc with a green leaf, and
    // TIDAL_MAGNET draws a purple ring with a pale centre, each over a soft halo.
    val bob = sin(item.bobPhase) * 4f
    val center = Offset(pos.x, pos.y + bob)
    when (item.kind) {
        PickupKind.PEACH_HEAL -> {
            // Glowing peach.
            drawCircle(Color(0x444ADE80), radius = 24f, center = center)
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
    // The same pad data is drawn as a different prop for each biome type. The alpha is the dimming
    // value chosen by the caller, so every prop shares the see-through behaviour near the koi.
    when (type) {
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
            // Eight lotus petals every 45°, starting at the notch angle, are drawn using the block
            // form of rotate. Their size follows 0.36 of the pad radius, with a yellow centre.
            if (pad.hasLotus) {
                val pr = pad.radius * 0.36f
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
                drawCircle(Color(0xFFFDE047).copy(alpha = alpha), radius = pr * 0.32f, center = center)
            }
        }
        BiomePropType.CORAL -> {
            // Six coral lobes 60° apart, each reaching 0.82 of the radius from the centre, around
            // a pale core.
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
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0x88FDE047).copy(alpha = alpha), Color.Transparent),
                    center = center,
                    radius = pad.radius * 1.1f,
                ),
                radius = pad.radius * 1.1f,
                center = center,
            )
            // Unlike the glow, the lantern square is a fixed 32 units whatever the pad radius.
            drawRect(
                Color(0xFFFFF7ED).copy(alpha = alpha),
                topLeft = Offset(center.x - 16f, center.y - 16f),
                size = Size(32f, 32f),
            )
            drawRect(
                Color(0xFFDC3E2F).copy(alpha = alpha),
                topLeft = Offset(center.x - 16f, center.y - 16f),
                size = Size(32f, 32f),
                style = Stroke(width = 3f),
            )
            drawCircle(Color(0xFFFDE047).copy(alpha = alpha), 6f, center)
        }
        BiomePropType.VENT -> {
            // A vent is a blue glow out to 1.2 r with a thin ring at 0.42 r.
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

// Draws the player koi at a position: its shadow, body, fins, spots, eyes and, when asked, its health bar.
private fun DrawScope.drawPlayerKoi(pos: Offset, player: KoiPlayerState, showHpBar: Boolean) {
    // The wag values sample one swim wave with lags of 1 and 2 radians and growing amplitudes
    // (6.5, 12, 18), so the motion travels toward the tail. angle is in radians.
    val deg = 57.2958f * player.angle
    val wag1 = 6.5f * sin(player.swimPhase)
    val wag2 = sin(player.swimPhase - 1f) * 12f
    val wag3 = sin(player.swimPhase - 2f) * 18f
    val v = player.variety
    // The koi blinks while invulnerable: the parity of floor(invulnTimer × 18) switches every 1/18
    // time unit. For example, 1.0 gives 18, which is even, so alpha is 0.6; 0.95 gives 17, so
    // alpha is 1.
    val alpha = if (player.invulnTimer > 0f && (player.invulnTimer * 18f).toInt() % 2 == 0) 0.6f else 1f
    val bodyCol = if (player.hitFlash > 0f) Color(0xFFFFB4B4) else v.baseColor
    // The shadow uses its own transform, offset (8, 12) but with the same heading, and is drawn
    // first so the body covers it. It does not blink with alpha.
    withTransform({
        translate(pos.x + 8f, pos.y + 12f)
        rotate(degrees = deg, pivot = Offset.Zero)
    }) {
        drawOval(
            color = Color(0x4002141A),
            topLeft = Offset(-36f, -15f),
            size = Size(68f, 30f),
        )
    }
    // The koi is built facing +x: the head and eyes are near x = 20, the barbels reach 34 and the
    // tail extends to −52.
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
        // The fins rotate around pivots above and below the body. The pair swings in mirror image:
        // −26 + finWag for the upper fin and 26 − finWag for the lower.
        val upperTailBase = Offset(4f, -10f)
        val lowerTailBase = Offset(4f, 10f)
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
        // The tail starts at the body end (x = −24) and fans out to two tips at x = −52, with a
        // notch at −45. All points ride wag3, so the tail swings furthest.
        val tailPath = Path().apply {
            moveTo(-24f, wag2 * 0.55f)
            quadraticTo(-40f, wag3 - 15f, -52f, wag3 - 16f)
            quadraticTo(-42f, wag3 * 0.8f, -45f, wag3)
            quadraticTo(-42f, wag3 * 0.8f, -52f, 16f + wag3)
            quadraticTo(-40f, wag3 + 15f, -24f, wag2 * 0.55f)
            close()
        }
        drawPath(tailPath, color = v.finColor.copy(alpha = 0.86f * alpha))
        // Three circles of decreasing size taper the body toward the tail, each following a wag
        // value, under a head oval that stays nearly still.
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
        // The secondary spots appear only for varieties that define a second spot colour.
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
        // A pale stroke along the spine bends with wag1 and wag2.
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
    // The health bar is drawn unrotated below the koi, and only when it is requested and hp is
    // below maxHp. It is green above half, yellow above a quarter and red otherwise. For example,
    // 30/100 is yellow and 25/100 is red.
    if (showHpBar && player.hp < player.maxHp) {
        val barW = 58f
        val topLeft = Offset(pos.x - 0.5f * barW, pos.y + 38f)
        drawRect(color = Color(0xAA041B22), topLeft = topLeft, size = Size(barW, 7f))
        val frac = (player.hp / player.maxHp).coerceIn(0f, 1f)
        drawRect(
            color = Color(if (frac > 0.5f) 0xFF4ADE80 else if (frac > 0.25f) 0xFFFACC15 else 0xFFF87171),
            topLeft = topLeft,
            size = Size(barW * frac, 7f),
        )
    }
}

// Draws a single enemy fish: the species-specific body, fins and eyes,
// then the health bar for wounded non-boss fish.
private fun DrawScope.drawEnemyFish(pos: Offset, enemy: EnemyFish) {
    val sp = enemy.species
    val r = enemy.effectiveRadius
    val deg = enemy.angle * 57.2958f
    // The sway amplitude scales with size (0.28 r), so larger fish swing their tails further.
    val sway = sin(enemy.swimPhase) * (r * 0.28f)
    // Hit flash takes priority over the slow tint, which takes priority over the species colour;
    // the accent colour lightens only on hit.
    val body = when {
        enemy.hitFlash > 0f -> Color.White
        enemy.slowTimer > 0f -> Color(0xFF93C5FD)
        else -> sp.bodyColor
    }
    val accent = if (enemy.hitFlash > 0f) Color(0xFFFFF0F0) else sp.accentColor

    // Telegraph del lunge: línea de advertencia hacia donde cargará
    if ((sp == FishSpecies.BARRACUDA || sp == FishSpecies.SWORDFISH) &&
        enemy.lungeState == 1
    ) {
        // The warning line is drawn in unrotated space from the fish centre, 280 units along the
        // lunge direction, and only while lungeState is 1.
        val warn = if (sp == FishSpecies.SWORDFISH) Color(0xCC93C5FD) else Color(0xAAFF5E5B)
        drawLine(warn, pos, Offset(pos.x + enemy.lungeDirX * 280f, pos.y + enemy.lungeDirY * 280f),
            strokeWidth = 3f)
    }

    // Sombra proyectada (todas las especies)
    drawCircle(Color(0x36021319), r * 0.92f,
        Offset(pos.x + 6f, pos.y + 8f))

    // Every species below is drawn around the origin facing +x, scaled by r.
    withTransform({
        translate(pos.x, pos.y)
        rotate(deg, Offset.Zero)
    }) {
        when (sp) {

            FishSpecies.JELLYFISH -> {
                // Tentáculos colgando detrás
                for (t in -2..2) {
                    // Five tentacles are spaced 0.28 r apart and curl on swimPhase offset by their
                    // index. They are drawn first so the umbrella covers their roots.
                    val yOff = t * r * 0.28f
                    val curl = Path().apply {
                        moveTo(-r * 0.1f, yOff)
                        quadraticTo(
                            -r * 0.9f, yOff + sin(enemy.swimPhase + t) * 8f,
                            -r * 1.7f, yOff - sin(enemy.swimPhase + t) * 7f
                        )
                    }
                    drawPath(curl, accent, style = Stroke(width = 2.5f, cap = StrokeCap.Round))
                }
                // Umbrela (borde exterior y cuerpo interior)
                drawArc(sp.finColor, -90f, 180f, true,
                    topLeft = Offset(-r * 1.12f, -r * 1.12f), size = Size(r * 2.24f, r * 2.24f))
                // Both half-discs sweep 180° from −90°, covering the +x half, so the umbrella
                // faces the swim direction.
                drawArc(body, -90f, 180f, true,
                    topLeft = Offset(-r * 0.86f, -r * 0.86f), size = Size(r * 1.72f, r * 1.72f))
                // Brillo interior
                drawCircle(Color.White, r * 0.18f, Offset(r * 0.35f, -r * 0.2f))
            }

            FishSpecies.STINGRAY, FishSpecies.MANTA_RAY -> {
                // Cola larga y fina detrás
                val tailFlap = sin(enemy.swimPhase * 0.7f) * r * 0.18f
                val tail = Path().apply {
                    moveTo(-r * 0.7f, 0f)
                    quadraticTo(-r * 1.5f, sway * 0.8f, -r * 2.2f, sway * 1.2f)
                }
                drawPath(tail, body, style = Stroke(
                    width = if (sp == FishSpecies.MANTA_RAY) 4.5f else 3f, cap = StrokeCap.Round))
                // Alas en diamante con aleteo
                val wing = Path().apply {
                    moveTo(r * 1.05f, 0f)
                    quadraticTo(r * 0.1f, -r * 1.45f - tailFlap, -r * 0.3f, -r * 1.15f - tailFlap)
                    lineTo(-r * 0.95f, 0f)
                    lineTo(-r * 0.3f, r * 1.15f + tailFlap)
                    quadraticTo(r * 0.1f, r * 1.45f + tailFlap, r * 1.05f, 0f)
                    close()
                }
                drawPath(wing, body)
                // Manchas / topes
                if (sp != FishSpecies.MANTA_RAY) {
                    for ((mx, my) in listOf(-0.1f to -0.45f, -0.1f to 0.45f,
                                            0.25f to -0.25f, 0.25f to 0.25f)) {
                        drawCircle(accent, r * 0.11f, Offset(mx * r, my * r))
                    }
                } else {
                    drawOval(accent, Offset(-r * 0.1f, -r * 0.7f), Size(r * 0.56f, r * 0.32f))
                    drawOval(accent, Offset(-r * 0.1f, r * 0.38f), Size(r * 0.56f, r * 0.32f))
                }
                // Ojos
                drawCircle(Color(0xFF0E1720), 2.8f, Offset(r * 0.55f, -r * 0.22f))
                drawCircle(Color(0xFF0E1720), 2.8f, Offset(r * 0.55f, r * 0.22f))
            }

            // The bill runs from 0.8 r to 2.25 r ahead. A sawfish adds five crossbars from 1.1 r
            // to 2.06 r, 0.24 r apart.
            FishSpecies.SWORDFISH, FishSpecies.SAWFISH -> {
                // Pico/sierra al frente
                drawLine(accent, Offset(r * 0.8f, 0f), Offset(r * 2.25f, 0f),
                    strokeWidth = if (sp == FishSpecies.SAWFISH) 5.5f else 4f, cap = StrokeCap.Round)
                if (sp == FishSpecies.SAWFISH) {
                    for (t in 0..4) {
                        val dx = r * (1.1f + t * 0.24f)
                        drawLine(accent, Offset(dx, -r * 0.24f), Offset(dx, r * 0.24f),
                            strokeWidth = 2.4f)
                    }
                }
                // Cola en luna creciente
                val tail = Path().apply {
                    moveTo(-r * 0.9f, sway * 0.5f)
                    lineTo(-r * 1.85f, sway - r * 0.7f)
                    lineTo(-r * 1.4f, sway)
                    lineTo(-r * 1.85f, sway + r * 0.7f)
                    close()
                }
                drawPath(tail, sp.finColor)
                // Cuerpo fusiforme
                drawOval(body, Offset(-r * 1.15f, -r * 0.44f), Size(r * 2.3f, r * 0.88f))
                // Banda tipo marlín
                drawOval(accent, Offset(-r * 0.65f, -r * 0.14f), Size(r * 1.1f, r * 0.28f))
                // Ojo
                drawCircle(Color(0xFF0E1720), 3f, Offset(r * 0.62f, -r * 0.2f))
                drawCircle(Color(0xFF0E1720), 3f, Offset(r * 0.62f, r * 0.2f))
            }

            FishSpecies.BETTA -> {
                // Aletas enormes ondulantes (el "vestido" de ataque)
                drawPath(Path().apply {
                    // The fin "dress" fans to ±0.9 r at 2 r behind the body and sways with it.
                    moveTo(-r * 0.5f, 0f)
                    quadraticTo(-r * 1.4f, sway - r * 1.2f, -r * 2.0f, sway - r * 0.9f)
                    quadraticTo(-r * 1.5f, sway, -r * 2.0f, sway + r * 0.9f)
                    quadraticTo(-r * 1.4f, sway + r * 1.2f, -r * 0.5f, 0f)
                    close()
                }, sp.finColor)
                // Cuerpo
                drawOval(body, Offset(-r * 0.85f, -r * 0.5f), Size(r * 1.9f, r * 1.0f))
                // Vientre
                drawOval(accent, Offset(-r * 0.6f, -r * 0.28f), Size(r * 0.9f, r * 0.56f))
                // Ojos
                drawCircle(Color(0xFF0E1720), 2.8f, Offset(r * 0.68f, -r * 0.2f))
                drawCircle(Color(0xFF0E1720), 2.8f, Offset(r * 0.68f, r * 0.2f))
            }

            FishSpecies.PUFFERFISH -> {
                // Púas alrededor, más largas si está inflado
                val spikeLen = if (enemy.isPuffed) r * 0.45f else r * 0.16f
                for (i in 0 until 12) {
                    val ang = i * (Math.PI / 6.0).toFloat()
                    val inner = Offset(cos(ang) * r * 0.85f, sin(ang) * r * 0.85f)
                    val outer = Offset(cos(ang) * (r + spikeLen), sin(ang) * (r + spikeLen))
                    drawLine(accent, inner, outer,
                        strokeWidth = if (enemy.isPuffed) 4f else 2.2f, cap = StrokeCap.Round)
                }
                // Aletita trasera
                drawOval(sp.finColor, Offset(-r * 1.35f, sway * 0.5f - r * 0.35f), Size(r * 0.55f, r * 0.7f))
                // Cuerpo globular
                drawCircle(body, r, Offset.Zero)
                // Ojos
                drawCircle(Color.White, r * 0.22f, Offset(r * 0.52f, -r * 0.36f))
                drawCircle(Color.White, r * 0.22f, Offset(r * 0.52f, r * 0.36f))
                drawCircle(Color.Black, r * 0.11f, Offset(r * 0.58f, -r * 0.36f))
                drawCircle(Color.Black, r * 0.11f, Offset(r * 0.58f, r * 0.36f))
            }

            FishSpecies.MORAY_EEL -> {
                // Cuerpo serpenteante (varios círculos)
                for (s in 6 downTo 1) {
                    // Segments are drawn from the tail (s = 6) toward the head, so nearer ones
                    // overlap. Each lags 0.75 rad in phase and grows from 0.33 r to 0.655 r.
                    val ox = -s * r * 0.62f
                    val oy = sin(enemy.swimPhase - s * 0.75f) * r * 0.58f
                    val rr = r * (0.72f - s * 0.065f)
                    drawCircle(body, rr, Offset(ox, oy))
                    drawCircle(accent, rr * 0.42f, Offset(ox, oy - rr * 0.2f))
                }
                // Cabeza y ojos
                drawOval(body, Offset(-r * 0.5f, -r * 0.58f), Size(r * 1.65f, r * 1.16f))
                drawCircle(Color(0xFFFFE066), 3.5f, Offset(r * 0.68f, -r * 0.26f))
                drawCircle(Color(0xFFFFE066), 3.5f, Offset(r * 0.68f, r * 0.26f))
            }

            FishSpecies.HAMMERHEAD, FishSpecies.BOSS_MEGASHARK -> {
                // Aleta dorsal
                drawOval(sp.finColor, Offset(-r * 0.35f, -r * 1.15f), Size(r * 0.6f, r * 2.3f))
                // Cola de media luna
                val tail = Path().apply {
                    moveTo(-r * 0.85f, sway * 0.6f)
                    lineTo(-r * 1.75f, sway - r * 0.75f)
                    lineTo(-r * 1.38f, sway)
                    lineTo(-r * 1.75f, sway + r * 0.75f)
                    close()
                }
                drawPath(tail, sp.finColor)
                // Cuerpo hidrodinámico
                drawOval(body, Offset(-r * 1.05f, -r * 0.48f), Size(r * 2.1f, r * 0.96f))
                // The hammerhead gets a rounded bar across the head with eyes at its ends; the
                // megashark instead gets a band and larger eyes.
                if (sp == FishSpecies.HAMMERHEAD) {
                    // Cabeza en martillo perpendicular
                    drawRoundRect(body,
                        Offset(r * 0.65f, -r * 0.88f), Size(r * 0.45f, r * 1.76f))
                    drawCircle(Color.Black, 3.2f, Offset(r * 0.9f, -r * 0.78f))
                    drawCircle(Color.Black, 3.2f, Offset(r * 0.9f, r * 0.78f))
                } else {
                    // Megatiburón: banda + ojos de tiburón
                    drawOval(accent, Offset(-r * 0.5f, -r * 0.22f), Size(r * 1.3f, r * 0.44f))
                    drawCircle(Color.Black, 5f, Offset(r * 0.72f, -r * 0.26f))
                    drawCircle(Color.Black, 5f, Offset(r * 0.72f, r * 0.26f))
                }
            }

            FishSpecies.LIONFISH -> {
                // Aletas con espinas radiantes a ambos lados
                for (i in -3..3) {
                    // Seven spines per side fan ±0.66 rad around ±1.5 rad, each 1.45 r long.
                    val spread = i * 0.22f
                    drawLine(sp.finColor, Offset.Zero,
                        Offset(cos(spread - 1.5f) * r * 1.45f,
                            sin(spread - 1.5f) * r * 1.45f),
                        strokeWidth = 3.2f, cap = StrokeCap.Round)
                    drawLine(sp.finColor, Offset.Zero,
                        Offset(cos(-spread + 1.5f) * r * 1.45f,
                            sin(-spread + 1.5f) * r * 1.45f),
                        strokeWidth = 3.2f, cap = StrokeCap.Round)
                }
                // Cuerpo con franjas
                drawOval(body, Offset(-r * 0.95f, -r * 0.62f), Size(r * 1.95f, r * 1.24f))
                for (t in -2..2) {
                    drawLine(accent, Offset(t * r * 0.34f, -r * 0.55f),
                        Offset(t * r * 0.34f, r * 0.55f), strokeWidth = 4.2f)
                }
                // Ojos
                drawCircle(Color.Black, 3f, Offset(r * 0.65f, -r * 0.28f))
                drawCircle(Color.Black, 3f, Offset(r * 0.65f, r * 0.28f))
            }

            FishSpecies.BARRACUDA -> {
                // Cola horquillada
                val tail = Path().apply {
                    // A forked tail, drawn before the slender 2.85 r body, with five slanted marks
                    // across it.
                    moveTo(-r * 1.2f, sway * 0.5f)
                    lineTo(-r * 1.9f, sway - r * 0.55f)
                    lineTo(-r * 1.55f, sway)
                    lineTo(-r * 1.9f, sway + r * 0.55f)
                    close()
                }
                drawPath(tail, sp.finColor)
                // Cuerpo alargado esbelto
                drawOval(body, Offset(-r * 1.35f, -r * 0.34f), Size(r * 2.85f, r * 0.68f))
                // Marcas diagonales
                for (t in -2..2) {
                    drawLine(accent, Offset(t * r * 0.42f, -r * 0.28f),
                        Offset(t * r * 0.42f - 6f, r * 0.28f), strokeWidth = 3f)
                }
                // Dientes en la boca
                drawCircle(Color(0xFFFFD166), 3f, Offset(r * 1.05f, -r * 0.16f))
                drawCircle(Color(0xFFFFD166), 3f, Offset(r * 1.05f, r * 0.16f))
            }

            FishSpecies.CATFISH -> {
                // Cola corta, barbillas largas
                drawOval(sp.finColor, Offset(-r * 1.55f, sway - r * 0.36f), Size(r * 0.7f, r * 0.72f))
                drawOval(body, Offset(-r * 1.0f, -r * 0.66f), Size(r * 2.0f, r * 1.32f))
                // Barbillas (bigotes)
                drawLine(accent, Offset(r * 0.85f, -r * 0.32f), Offset(r * 1.55f, -r * 0.78f),
                    strokeWidth = 3f, cap = StrokeCap.Round)
                drawLine(accent, Offset(r * 0.85f, r * 0.32f), Offset(r * 1.55f, r * 0.78f),
                    strokeWidth = 3f, cap = StrokeCap.Round)
                drawCircle(accent, 3.2f, Offset(r * 0.62f, -r * 0.34f))
                drawCircle(accent, 3.2f, Offset(r * 0.62f, r * 0.34f))
            }

            FishSpecies.BOSS_ANGLER -> {
                // Aleta trasera y cuerpo grande
                drawOval(sp.finColor, Offset(-r * 1.55f, sway - r * 0.55f), Size(r * 0.75f, r * 1.1f))
                drawCircle(body, r, Offset.Zero)
                // Antena con señuelo brillante
                val rodSway = sin(enemy.swimPhase * 0.7f) * 14f
                drawLine(accent, Offset(r * 0.6f, 0f), Offset(r * 1.48f, rodSway),
                    strokeWidth = 3.5f)
                drawCircle(accent.copy(alpha = 0.4f), 22f, Offset(r * 1.48f, rodSway))
                drawCircle(Color.White, 8f, Offset(r * 1.48f, rodSway))
                // Ojos
                drawCircle(accent, 6f, Offset(r * 0.52f, -r * 0.42f))
                drawCircle(accent, 6f, Offset(r * 0.52f, r * 0.42f))
            }

            else -> {
                // Forma genérica de pez: cuerpo oval + pedúnculo + cola en abanico
                val slim = sp == FishSpecies.GOLDFISH || sp == FishSpecies.CLOWNFISH ||
                        sp == FishSpecies.BLUEGILL || sp == FishSpecies.PIRANHA
                // The generic body is 2.45 r long for the two bosses, 1.85 r for the slim species
                // and 2.15 r for the rest. For a goldfish with r = 20: length 37, height 27.6 and
                // tail spread 19.
                val bodyLen = when (sp) {
                    FishSpecies.BOSS_ARAPAIMA, FishSpecies.BOSS_DRAGON_KOI -> r * 2.45f
                    else -> if (slim) r * 1.85f else r * 2.15f
                }
                val bodyHgt = if (slim) r * 1.38f else r * 0.96f

                // Aleta dorsal
                drawOval(sp.finColor, Offset(-r * 0.15f, -bodyHgt * 0.78f),
                    Size(r * 0.5f, bodyHgt * 1.56f))

                // Cola (dos aletas abanicándose)
                val tailSpread = when (sp) {
                    FishSpecies.GOLDFISH, FishSpecies.BOSS_DRAGON_KOI -> r * 0.95f
                    else -> r * 0.55f
                }
                // The tail points are fractions of the body length, so the tail scales with
                // bodyLen rather than r.
                val tail = Path().apply {
                    moveTo(-bodyLen * 0.44f, sway * 0.45f)          // base (pedúnculo)
                    lineTo(-bodyLen * 0.92f, sway - tailSpread)     // punta superior
                    lineTo(-bodyLen * 0.72f, sway)                  // escotadura
                    lineTo(-bodyLen * 0.92f, sway + tailSpread)     // punta inferior
                    close()
                }
                drawPath(tail, sp.finColor)

                // Cuerpo
                drawOval(body, Offset(-bodyLen * 0.5f, -bodyHgt * 0.5f),
                    Size(bodyLen, bodyHgt))

                // Detalles según especie
                when (sp) {
                    FishSpecies.PIRANHA, FishSpecies.NEON_TETRA -> {
                        drawOval(accent, Offset(-bodyLen * 0.25f, -bodyHgt * 0.32f),
                            Size(bodyLen * 0.6f, bodyHgt * 0.64f))
                    }
                    FishSpecies.CLOWNFISH -> {
                        drawLine(Color.White, Offset(bodyLen * 0.12f, -bodyHgt * 0.44f),
                            Offset(bodyLen * 0.12f, bodyHgt * 0.44f), strokeWidth = 5f)
                        drawLine(Color.White, Offset(-bodyLen * 0.18f, -bodyHgt * 0.42f),
                            Offset(-bodyLen * 0.18f, bodyHgt * 0.42f), strokeWidth = 5f)
                    }
                    FishSpecies.BLUEGILL -> {
                        // Barras radiales estilo pez sol
                        for (s in -1..1) {
                            drawLine(accent.copy(alpha = 0.75f),
                                Offset(s * r * 0.35f, -bodyHgt * 0.42f),
                                Offset(s * r * 0.35f, bodyHgt * 0.42f), strokeWidth = 4f)
                        }
                    }
                    FishSpecies.BOSS_ARAPAIMA, FishSpecies.BOSS_DRAGON_KOI -> {
                        // Escamas/placas a lo largo del lomo
                        for (s in -2..1) {
                            // Four plates sit along the spine, from −0.76 r to 0.38 r.
                            drawCircle(accent, r * 0.26f, Offset(s * r * 0.38f, 0f))
                        }
                        if (sp == FishSpecies.BOSS_DRAGON_KOI) {
                            // Bigotes
                            drawLine(Color(0xFFFDE047), Offset(bodyLen * 0.45f, -bodyHgt * 0.2f),
                                Offset(bodyLen * 0.72f, -bodyHgt * 0.55f), strokeWidth = 4f, cap = StrokeCap.Round)
                            drawLine(Color(0xFFFDE047), Offset(bodyLen * 0.45f, bodyHgt * 0.2f),
                                Offset(bodyLen * 0.72f, bodyHgt * 0.55f), strokeWidth = 4f, cap = StrokeCap.Round)
                        }
                    }
                    else -> {
                        // Banda de color
                        drawOval(accent.copy(alpha = 0.65f),
                            Offset(-bodyLen * 0.22f, -bodyHgt * 0.22f),
                            Size(bodyLen * 0.46f, bodyHgt * 0.44f))
                    }
                }

                // Ojos
                val eyeR = (r * 0.14f).coerceIn(2.2f, 6.5f)
                // The eye radius is 0.14 r clamped to 2.2–6.5. For example, r = 10 gives 2.2 and r
                // = 60 gives 6.5.
                drawCircle(Color(0xFF0E1720), eyeR, Offset(bodyLen * 0.32f, -bodyHgt * 0.24f))
                drawCircle(Color(0xFF0E1720), eyeR, Offset(bodyLen * 0.32f, bodyHgt * 0.24f))
            }
        }
    }

    // Barra de vida flotante (solo no-boss heridos y suficiente tamaño)
    if (!sp.isBoss && enemy.hp < enemy.maxHp && enemy.maxHp >= 65f) {
        // The bar is drawn unrotated, 1.5 r wide and 12 units above the body radius.
        val barW = r * 1.5f
        val topLeft = Offset(pos.x - barW * 0.5f, pos.y - r - 12f)
        drawRect(Color(0x99041820), topLeft, Size(barW, 5f))
        val f = (enemy.hp / enemy.maxHp).coerceIn(0f, 1f)
        drawRect(Color(0xFFF87171), topLeft, Size(barW * f, 5f))
    }
}
