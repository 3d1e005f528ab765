package com.obritix.game.ui

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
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
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

@Composable
fun PondCanvas(
    engine: KoiGameEngine,
    modifier: Modifier = Modifier
) {
    // Remembered so the Paint is not rebuilt on each recomposition.
    val damagePaint = remember {
        Paint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            setShadowLayer(4.0f, 0.0f, 2.0f, android.graphics.Color.argb(200, 4, 20, 26))
        }
    }

    // The engine receives the canvas size in pixels whenever it changes.
    val canvasZone = modifier
        .fillMaxSize()
        .onSizeChanged { engine.updateViewport(it.width, it.height) }

    Canvas(
        modifier = canvasZone.pointerInput(engine) {
            awaitEachGesture {
                // requireUnconsumed = false lets a down that another handler already consumed
                // still start a gesture here.
                val down = awaitFirstDown(requireUnconsumed = false)
                val intent = engine.onViewportDown(
                    screenX = down.position.x,
                    screenY = down.position.y,
                    accentPulse = engine.worldTime
                )
                // An OpenShop tap waits for the finger to lift and returns without calling
                // onInputDown, so it never steers. The down event is not consumed.
                if (intent == ViewportTapIntent.OpenShop) {
                    waitForUpOrCancellation()
                    return@awaitEachGesture
                }

                engine.onInputDown()
                down.consume()
                // Only the first pointer steers. The loop runs until no pointer is pressed, or
                // until an event arrives with no changes. onInputUp follows either exit.
                do {
                    val event = awaitPointerEvent()
                    val change = event.changes.firstOrNull() ?: break
                    engine.onInputMove(
                        screenX = change.position.x,
                        screenY = change.position.y,
                        accentPulse = engine.worldTime
                    )
                    change.consume()
                } while (event.changes.any { it.pressed })
                engine.onInputUp()
            }
        }
    ) {
        // Nothing is drawn at all while frameTick is negative.
        if (engine.frameTick < 0L) return@Canvas

        val w = size.width
        val h = size.height
        val cx = w * 0.5f
        val cy = h * 0.5f
        val zoom = engine.worldZoom
        val biome = engine.currentBiome

        // Shake is skipped at 0.1 or below. X and Y use different frequencies (70 and 83) so the
        // offset doesn't move along one diagonal.
        val shakeX = if (engine.screenShake > 0.1f) sin(engine.worldTime * 70f) * engine.screenShake else 0f
        val shakeY = if (engine.screenShake > 0.1f) cos(engine.worldTime * 83f) * engine.screenShake else 0f
        // Shake is folded into the camera, so the world layer and both screen-space guides below
        // shake together.
        val camX = engine.cameraX + shakeX
        val camY = engine.cameraY + shakeY

        // world position relative to the camera, drawn inside the zoomed transform
        fun toW(wx: Float, wy: Float): Offset = Offset(wx - camX, wy - camY)

        val waterBg = Brush.radialGradient(
            colors = listOf(biome.waterCenter, biome.waterMid, biome.waterEdge),
            center = Offset(cx, cy),
            radius = max(w, h) * 0.85f
        )
        // Water and caustics are drawn before the world transform, in screen space.
        drawRect(brush = waterBg, size = size)

        drawSunCaustics(w, h, camX, camY, engine.worldTime, biome.causticColor)

        // Cull half-extents in world units: half the screen divided by zoom, plus 130. For
        // example, w = 1080 at zoom 1.5 gives 360 + 130 = 490.
        val margin = 130f
        val halfW = w * 0.5f / zoom + margin
        val halfH = h * 0.5f / zoom + margin

        // Translate first, then scale about the origin. A world point then lands at cx + (wx -
        // camX) * zoom, the same mapping the portal indicator and steering guide compute by hand.
        withTransform({
            translate(cx, cy)
            scale(zoom, zoom, pivot = Offset.Zero)
        }) {
            // Pebbles, lily pads and petals use wrapDelta with their own span (2800, 3000, 2600)
            // instead of toW. Their cull is tested on that result.
            engine.pebbles.forEach { p ->
                val wx = wrapDelta(p.x - camX, 2800f)
                val wy = wrapDelta(p.y - camY, 2800f)
                if (abs(wx) > halfW || abs(wy) > halfH) return@forEach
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
                // The cull is widened by maxRadius so a ring whose centre is off screen but whose
                // edge reaches in is still drawn.
                if (abs(s.x) > halfW + rp.maxRadius) return@forEach
                if (abs(s.y) > halfH + rp.maxRadius) return@forEach
                drawCircle(
                    color = rp.color.copy(alpha = (rp.alpha * 0.7f).coerceIn(0f, 1f)),
                    radius = rp.radius,
                    center = s,
                    style = Stroke(width = 2.5f)
                )
            }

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
                // 57.2958 converts radians to degrees, as Compose rotate expects degrees.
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
                // urgency is 0 when timer equals maxTimer and 1 at timer 0. For example, timer 0.5
                // of maxTimer 2.0 gives 0.75. Ring alpha, fill radius and spark position all
                // follow it.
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
                // fadeIn ramps over the first 0.5 of life. fadeOut ramps over the last 0.25 before
                // maxLife. Their product is the alpha: at life 0.25 with maxLife 3, it is 0.5 * 1
                // = 0.5.
                val fadeIn = (wp.life / 0.5f).coerceIn(0f, 1f)
                val fadeOut = ((wp.maxLife - wp.life) / 0.25f).coerceIn(0f, 1f)
                drawWhirlpool(s, wp.radius, wp.rotation, fadeIn * fadeOut)
            }

            engine.xpOrbs.forEach { orb ->
                val s = toW(orb.x, orb.y)
                if (abs(s.x) > halfW) return@forEach
                if (abs(s.y) > halfH) return@forEach
                val bob = sin(orb.bobPhase) * 2.5f
                val c = Offset(s.x, s.y + bob)
                // Tiers are tested from highest down: 15 and above is gold, 7 to 14 is teal,
                // anything lower is the small blue orb. Reordering the branches would let a lower
                // tier match first.
                val (coreColor, glowColor, size) = when {
                    orb.value >= 15 -> Triple(Color(0xFFFFE066), Color(0x55FACC15), 8.5f)
                    orb.value >= 7  -> Triple(Color(0xFF5EEAD4), Color(0x552DD4BF), 7f)
                    else             -> Triple(Color(0xFFBAE6FD), Color(0x5538BDF8), 5.5f)
                }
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
                if (abs(s.x) > halfW) return@forEach
                if (abs(s.y) > halfH) return@forEach
                drawPickupItem(s, item)
            }

            engine.tailWaves.forEach { wave ->
                val s = toW(wave.x, wave.y)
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
                // Enemies get a cull margin of three times effective radius, wider than the plain
                // halfW/halfH test used for orbs and pickups.
                val r = fish.effectiveRadius * 3f
                if (abs(s.x) > halfW + r) return@forEach
                if (abs(s.y) > halfH + r) return@forEach
                drawEnemyFish(s, fish)
            }

            engine.spirits.forEach { sp ->
                val s = toW(sp.x, sp.y)
                val wob = sin(sp.phase) * 4.5f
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

            val koiPos = toW(engine.player.x, engine.player.y)

            val lotusLvl = engine.weapons[WeaponType.LOTUS_ORBIT]
            if (lotusLvl != null) {
                val expandingLevel = engine.passives[PassiveType.EXPANDING_TIDE] ?: 0
                // Each EXPANDING_TIDE level adds 18% to orbit size. For example, lotus level 3
                // with tide level 2 gives scale 1.36, 4 blades, orbitR (88 + 30) * 1.36 = 160.48
                // and blade size 19.8 * sqrt(1.36) ≈ 23.1.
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
                    val ang = engine.lotusOrbitAngle + i * (6.2831855f / blades)
                    val bx = koiPos.x + cos(ang) * orbitR
                    val by = koiPos.y + sin(ang) * orbitR
                    drawLotusBlade(Offset(bx, by), ang + engine.worldTime * 4f, (lotusLvl * 1.6f + 15f) * sqrt(radiusScale.toDouble()).toFloat())
                }
            }

            // Draw order is layering. The koi covers everything drawn before it, and projectiles,
            // lightning, particles, lily pads, petals and texts are drawn over it.
            drawPlayerKoi(koiPos, engine.player, engine.hud.phase == GamePhase.PLAYING)

            engine.projectiles.forEach { pr ->
                val s = toW(pr.x, pr.y)
                if (abs(s.x) > halfW) return@forEach
                if (abs(s.y) > halfH) return@forEach
                // The flags are checked in order. A projectile with more than one flag set takes
                // the first matching style.
                when {
                    pr.isBubble -> {
                        drawCircle(color = pr.color.copy(alpha = 0.42f), radius = pr.radius, center = s)
                        drawCircle(color = Color(0xCCFFFFFF), radius = pr.radius, center = s, style = Stroke(width = 2.2f))
                        drawCircle(color = Color(0xDDFFFFFF), radius = pr.radius * 0.28f, center = Offset(s.x - pr.radius * 0.3f, s.y - pr.radius * 0.3f))
                    }
                    pr.isKunai -> {
                        withTransform({
                            translate(s.x, s.y)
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
                // Each consecutive pair of points is one segment. An arc with fewer than two
                // points draws nothing.
                for (i in 0 until arc.points.size - 1) {
                    drawJaggedLightning(
                        toW(arc.points[i].first.toFloat(), arc.points[i].second.toFloat()),
                        toW(arc.points[i + 1].first.toFloat(), arc.points[i + 1].second.toFloat()),
                        t,
                        engine.worldTime
                    )
                }
            }

            engine.particles.forEach { pt ->
                val s = toW(pt.x, pt.y)
                val t = (pt.life / pt.maxLife).coerceIn(0f, 1f)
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
                // Both values are camera-relative, so this is the koi's distance to the pad. Pads
                // within radius + 55 of the koi drop to alpha 0.38 instead of 0.76, since pads are
                // drawn after the koi.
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

            // One Paint is reused for every text.
            engine.floatingTexts.forEach { ft ->
                val s = toW(ft.x, ft.y)
                val sizePx = if (ft.isCrit) 38f else 29f
                damagePaint.textSize = sizePx
                damagePaint.color = ft.color.toArgb()
                // Alpha must be set after color, because Paint.setColor also overwrites alpha.
                damagePaint.alpha = (ft.life / ft.maxLife * 255f).toInt().coerceIn(0, 255)
                // Text is drawn inside the zoom transform, so sizePx is in world units and scales
                // with zoom.
                drawContext.canvas.nativeCanvas.drawText(ft.text, s.x, s.y, damagePaint)
            }
        }

        // off-screen portal indicator in screen space
        val activePortalHud = engine.activePortal
        // Screen-space position computed by hand with the same mapping as the world transform.
        if (activePortalHud != null && engine.hud.phase == GamePhase.PLAYING) {
            val sx = cx + (activePortalHud.x - camX) * zoom
            val sy = cy + (activePortalHud.y - camY) * zoom
            val margin = 70f
            // The top threshold is 220 rather than the 70 margin on the other sides.
            if (sx < margin || sx > w - margin || sy < 220f || sy > h - margin) {
                val angle = atan2(sy - cy, sx - cx)
                // The arrow sits on an ellipse around the screen centre, capped at 380 px
                // horizontally and 540 px vertically, pointing from centre toward the portal.
                val arrowX = cx + cos(angle) * min(w * 0.42f, 380f)
                val arrowY = cy + sin(angle) * min(h * 0.36f, 540f)
                withTransform({
                    translate(arrowX, arrowY)
                    rotate(angle * 57.2958f, pivot = Offset.Zero)
                }) {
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
            val playerScreen = Offset(cx + (engine.player.x - camX) * zoom, cy + (engine.player.y - camY) * zoom)
            val axisMagnitude = hypot(engine.axisInputX, engine.axisInputY)
            when {
                engine.touchActive -> {
                    // Touch direction is measured from the screen centre, not from the koi. Under
                    // 14 px from centre, no arrow is shown.
                    val dx = engine.touchScreenX - cx
                    val dy = engine.touchScreenY - cy
                    if (hypot(dx, dy) > 14f) {
                        drawDirectionalArrow(playerScreen, Offset(engine.touchScreenX, engine.touchScreenY), atan2(dy, dx), engine.worldTime)
                    }
                }
                // Touch takes priority. Otherwise the axis must reach 0.16 in magnitude, and the
                // arrow then points 110 px from the koi.
                axisMagnitude >= 0.16f -> {
                    val angle = atan2(engine.axisInputY, engine.axisInputX)
                    drawDirectionalArrow(playerScreen, Offset(playerScreen.x + cos(angle) * 110f, playerScreen.y + sin(angle) * 110f), angle, engine.worldTime)
                }
            }
        }

        // Drawn last, over everything including the guides, at up to 0.65 alpha when warpFlash is
        // 1.
        if (engine.warpFlash > 0f) {
            drawRect(
                color = Color(0xFFFEF08A).copy(alpha = engine.warpFlash * 0.65f),
                size = size
            )
        }
    }
}
