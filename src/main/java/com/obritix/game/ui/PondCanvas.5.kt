package com.obritix.game.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import com.obritix.game.model.EnemyFish
import com.obritix.game.model.FishSpecies
import kotlin.math.cos
import kotlin.math.sin

// Draws a single enemy fish: the species-specific body, fins and eyes,
// then the health bar for wounded non-boss fish.
private fun DrawScope.drawEnemyFish(pos: Offset, enemy: EnemyFish) {
    val sp = enemy.species
    val r = enemy.effectiveRadius
    // Converts the radian heading to degrees for rotate (180/π ≈ 57.2958).
    val deg = enemy.angle * 57.2958f
    // Tail sway amplitude scales with size. For example, r = 20 gives a swing of ±5.6 px.
    val sway = sin(enemy.swimPhase) * (r * 0.28f)
    // Hit flash takes priority over the slow tint, so a slowed fish still flashes white when
    // struck.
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
        val warn = if (sp == FishSpecies.SWORDFISH) Color(0xCC93C5FD) else Color(0xAAFF5E5B)
        // The warning line is 280 times the length of (lungeDirX, lungeDirY), in unrotated screen
        // coordinates. It is drawn before the body so the fish covers its start.
        drawLine(warn, pos, Offset(pos.x + enemy.lungeDirX * 280f, pos.y + enemy.lungeDirY * 280f),
            strokeWidth = 3f)
    }

    // Sombra proyectada (todas las especies)
    drawCircle(Color(0x36021319), r * 0.92f,
        Offset(pos.x + 6f, pos.y + 8f))

    // Translate, then rotate: every shape below is drawn in fish-local space, where +x is the
    // heading (head, eyes, bills) and negative x is behind (tails, tentacles). The shadow and
    // lunge line drawn above sit outside this block, so the shadow's (6, 8) offset does not turn
    // with the fish.
    withTransform({
        translate(pos.x, pos.y)
        rotate(deg, Offset.Zero)
    }) {
        when (sp) {

            FishSpecies.JELLYFISH -> {
                // Tentáculos colgando detrás
                for (t in -2..2) {
                    // The five tentacles are spread evenly from −0.56r to +0.56r across the
                    // umbrella.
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
                // The sweep from −90° through 0° to 90° keeps the dome on the forward (+x) half.
                // The inner dome is drawn second so the fin-coloured rim shows only as an outer
                // band.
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
                // The manta ray gets a thicker tail stroke, 4.5 versus 3.
                drawPath(tail, body, style = Stroke(
                    width = if (sp == FishSpecies.MANTA_RAY) 4.5f else 3f, cap = StrokeCap.Round))
                // Alas en diamante con aleteo
                val wing = Path().apply {
                    moveTo(r * 1.05f, 0f)
                    // tailFlap is added with opposite signs on each side, so both wing tips move
                    // out or in together and the wing stays symmetric.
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

            FishSpecies.SWORDFISH, FishSpecies.SAWFISH -> {
                // Pico/sierra al frente
                drawLine(accent, Offset(r * 0.8f, 0f), Offset(r * 2.25f, 0f),
                    strokeWidth = if (sp == FishSpecies.SAWFISH) 5.5f else 4f, cap = StrokeCap.Round)
                if (sp == FishSpecies.SAWFISH) {
                    for (t in 0..4) {
                        // The five saw teeth run from 1.1r to 2.06r, which stays inside the bill's
                        // 0.8r to 2.25r span.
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
                val finSweep = sway
                drawPath(Path().apply {
                    moveTo(-r * 0.5f, 0f)
                    quadraticTo(-r * 1.4f, finSweep - r * 1.2f, -r * 2.0f, finSweep - r * 0.9f)
                    quadraticTo(-r * 1.5f, finSweep, -r * 2.0f, finSweep + r * 0.9f)
                    quadraticTo(-r * 1.4f, finSweep + r * 1.2f, -r * 0.5f, 0f)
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
                    // Twelve spikes at 30° (π/6) steps cover the full circle. Each spike starts at
                    // 0.85r, under the body circle drawn afterwards, so only the part past r
                    // shows. With r = 20 that is 9 px puffed and 3.2 px relaxed.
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

            // The tail and dorsal fin are drawn before the body oval so the body overlaps their
            // bases.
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
                // The hammer bar sits across the snout at 0.65r to 1.1r, and its eyes are placed
                // near the bar ends at ±0.78r.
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
                    // Seven spines per side fan 0.22 rad apart, spanning ±0.66 rad around ±1.5
                    // rad, so they splay nearly perpendicular to the heading.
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
                // The lure tip swings ±14 px at 0.7 of the swim phase rate.
                drawLine(accent, Offset(r * 0.6f, 0f), Offset(r * 1.48f, rodSway),
                    strokeWidth = 3.5f)
                // The lure halo and dot use fixed pixel sizes, so they do not grow with the
                // angler's radius.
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
                // The boss bodies are the longest at 2.45r. Slim species are shorter (1.85r) but
                // taller (1.38r vs 0.96r).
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
                    // A wider fan for these two species: ±0.95r versus ±0.55r.
                    FishSpecies.GOLDFISH, FishSpecies.BOSS_DRAGON_KOI -> r * 0.95f
                    else -> r * 0.55f
                }
                val tail = Path().apply {
                    // The tail points scale with bodyLen rather than r, so the fan stays attached
                    // behind the body for each body length.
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
                drawCircle(Color(0xFF0E1720), eyeR, Offset(bodyLen * 0.32f, -bodyHgt * 0.24f))
                drawCircle(Color(0xFF0E1720), eyeR, Offset(bodyLen * 0.32f, bodyHgt * 0.24f))
            }
        }
    }

    // Barra de vida flotante (solo no-boss heridos y suficiente tamaño)
    if (!sp.isBoss && enemy.hp < enemy.maxHp && enemy.maxHp >= 65f) {
        val barW = r * 1.5f
        val topLeft = Offset(pos.x - barW * 0.5f, pos.y - r - 12f)
        drawRect(Color(0x99041820), topLeft, Size(barW, 5f))
        // maxHp is at least 65 inside this branch, so the division never has a zero divisor. The
        // clamp keeps a negative or overhealed hp from drawing the red fill outside the 0..barW
        // range.
        val f = (enemy.hp / enemy.maxHp).coerceIn(0f, 1f)
        drawRect(Color(0xFFF87171), topLeft, Size(barW * f, 5f))
    }
}
