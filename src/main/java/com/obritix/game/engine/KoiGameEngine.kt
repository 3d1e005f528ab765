/*
 * Runs the simulation of a top-down survival game in which a steered koi fights off growing
 * schools of fish with weapons that fire on their own. The host calls update once per frame.
 * update clamps the time step and dispatches on the phase; in PLAYING it runs a fixed chain of
 * movement, portal charge, spawning, weapons, meteors, enemies, projectiles, area effects and XP,
 * then the cosmetic lists. Every entity list is public and changed in place, so a renderer can
 * read the lists directly, while the Compose-observed frameTick and hud snapshot tell it when to
 * redraw. Input, powerup picks and phase changes come in through the public methods, and records
 * persist in SharedPreferences when a Context is given.
 */
package com.obritix.game.engine

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.obritix.game.audio.PondSoundEngine
import com.obritix.game.model.BiomePortal
import com.obritix.game.model.BiomeType
import com.obritix.game.model.BlossomPetal
import com.obritix.game.model.CoralMeteor
import com.obritix.game.model.EnemyFish
import com.obritix.game.model.FishSpecies
import com.obritix.game.model.FloatingText
import com.obritix.game.model.GamePhase
import com.obritix.game.model.HudSnapshot
import com.obritix.game.model.KoiPlayerState
import com.obritix.game.model.KoiVariety
import com.obritix.game.model.LightningArc
import com.obritix.game.model.LilyPad
import com.obritix.game.model.Particle
import com.obritix.game.model.PassiveType
import com.obritix.game.model.PickupItem
import com.obritix.game.model.PickupKind
import com.obritix.game.model.PondPebble
import com.obritix.game.model.PowerupChoice
import com.obritix.game.model.Projectile
import com.obritix.game.model.SpiritMinnow
import com.obritix.game.model.TailWave
import com.obritix.game.model.WaterRipple
import com.obritix.game.model.WeaponType
import com.obritix.game.model.Whirlpool
import com.obritix.game.model.XpOrb
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class KoiGameEngine(context: Context? = null) {
    /**
     * Stays null when no Context is passed. Every prefs read then falls back to its default, and
     * saveProgress writes nothing.
     */
    private val prefs: SharedPreferences? = context?.getSharedPreferences("koi_survivors_prefs", Context.MODE_PRIVATE)
    val sound: PondSoundEngine = PondSoundEngine()

    /**
     * Goes up by one on every update call in every phase, paused and game over included. A
     * composable that reads it is therefore invalidated each frame even when the world is frozen.
     */
    var frameTick by mutableLongStateOf(0L)
        private set

    /**
     * Replaced as a whole by syncHud and never edited in place. During play it is rebuilt every
     * 0.1 s, and also at once on each event that calls syncHud directly.
     */
    var hud by mutableStateOf(HudSnapshot())
        private set

    var worldTime: Float = 0f
        private set

    /**
     * These defaults apply only until updateViewport is first called. worldZoom is chosen there
     * from the shorter side.
     */
    var viewportWidth: Float = 1080f
    var viewportHeight: Float = 2200f
    var worldZoom: Float = 0.76f
        private set

    /**
     * Eases toward the koi each frame: fully in play, and toward a quarter of its position on the
     * title screen.
     */
    var cameraX: Float = 0f
        private set
    var cameraY: Float = 0f
        private set
    /**
     * Events set it to a fixed size between 4 and 10, and play decays it by 18 per second. A shake
     * of 8 fades out in about 0.44 s.
     */
    var screenShake: Float = 0f
        private set
    /**
     * Set to 1 on a biome warp and lowered by 1.8 per second in every phase, so it lasts about
     * 0.56 s.
     */
    var warpFlash: Float = 0f
        private set

    val player: KoiPlayerState = KoiPlayerState()

    var touchActive: Boolean = false
        private set
    /**
     * Screen coordinates of the last active touch. A release leaves them as they were but clears
     * touchActive, so movement ignores them.
     */
    var touchScreenX: Float = 0f
        private set
    var touchScreenY: Float = 0f
        private set
    /**
     * Already dead-zoned and clamped to length at most 1 by setDirectionalInput. When set, they
     * override touch steering.
     */
    var axisInputX: Float = 0f
        private set
    var axisInputY: Float = 0f
        private set

    /**
     * The update passes remove entries only through their iterators. Entries are added mid-pass
     * only where that list is not being iterated at the time.
     */
    val enemies: MutableList<EnemyFish> = mutableListOf()
    val projectiles: MutableList<Projectile> = mutableListOf()
    val whirlpools: MutableList<Whirlpool> = mutableListOf()
    val lightningArcs: MutableList<LightningArc> = mutableListOf()
    val tailWaves: MutableList<TailWave> = mutableListOf()
    val spirits: MutableList<SpiritMinnow> = mutableListOf()
    val meteors: MutableList<CoralMeteor> = mutableListOf()
    val xpOrbs: MutableList<XpOrb> = mutableListOf()
    val pickups: MutableList<PickupItem> = mutableListOf()
    val particles: MutableList<Particle> = mutableListOf()
    val ripples: MutableList<WaterRipple> = mutableListOf()
    val floatingTexts: MutableList<FloatingText> = mutableListOf()

    /**
     * Non-null from a boss kill until the koi finishes charging it. While set, spawning switches
     * to swarm mode around it and school events stop.
     */
    var activePortal: BiomePortal? = null
        private set

    val pebbles: MutableList<PondPebble> = mutableListOf()
    val lilyPads: MutableList<LilyPad> = mutableListOf()
    val petals: MutableList<BlossomPetal> = mutableListOf()

    /**
     * Maps each owned weapon to its level, and passives below do the same. A missing key means
     * level 0, which is how the update code reads them with ?: 0.
     */
    val weapons: LinkedHashMap<WeaponType, Int> = linkedMapOf()
    val passives: LinkedHashMap<PassiveType, Int> = linkedMapOf()
    /**
     * Seconds left until each weapon fires, counted down only while the weapon is owned.
     * LOTUS_ORBIT and SPIRIT_SWARM never use it.
     */
    private val weaponCooldowns: MutableMap<WeaponType, Float> = linkedMapOf()
    /**
     * Maps an enemy id to the seconds left before the lotus petals may hit that enemy again. The
     * lock applies to all petals at once.
     */
    private val lotusHitTimers: MutableMap<Int, Float> = linkedMapOf()

    var lotusOrbitAngle: Float = 0f
        private set

    private var phase: GamePhase = GamePhase.TITLE
    /**
     * selectedVariety is the last unlocked koi picked and is used for runs. previewedVariety can
     * also be a locked one, for display only.
     */
    private var selectedVariety: KoiVariety = KoiVariety.KOHAKU
    private var previewedVariety: KoiVariety = KoiVariety.KOHAKU
    /**
     * biomeIdx stays in 0 until the number of biomes; biomeLoop counts full passes through them.
     * Together they give the tier used for scaling.
     */
    private var biomeIdx: Int = 0
    private var biomeLoop: Int = 0
    private var biomeElapsed: Float = 0f
    /**
     * Makes sure the boss spawns only once per biome, even though its spawn time check stays true
     * afterward.
     */
    private var bossSpawnedInBiome: Boolean = false
    private val speciesKills: MutableMap<FishSpecies, Int> = linkedMapOf()

    private var spawnTimer: Float = 0f
    /**
     * The starting 18 applies only before the first run. startNewRun sets 14 and each biome
     * advance sets 16.
     */
    private var schoolEventTimer: Float = 18f
    private var elapsedSeconds: Float = 0f
    private var totalKills: Int = 0
    /**
     * Counts kills toward the next leech heal and wraps at 7.
     */
    private var leechCounter: Int = 0
    /**
     * Starts at 1 each run and rises by 0.1 for each KoiFeast taken. It multiplies all weapon
     * damage.
     */
    private var bonusPowerMultiplier: Float = 1f

    private var wakeRippleTimer: Float = 0f
    private var hudSyncTimer: Float = 0f
    private var bannerTimer: Float = 0f
    private var bannerMessage: String? = null
    /**
     * Non-empty only while phase is LEVEL_UP. It is published through the HUD so the UI can offer
     * the cards.
     */
    private var levelUpChoices: List<PowerupChoice> = emptyList()
    /**
     * Enemy ids rise by one per spawn and restart at 1 each run. They key lotus hit timers and
     * projectile and wave hit sets, and they offset the wiggle phases.
     */
    private var nextEnemyId: Int = 1
    private val announcedSpecies: MutableSet<FishSpecies> = mutableSetOf()

    private var bestSeconds: Int = 0
    private var bestKills: Int = 0
    private var lifetimeKills: Int = 0
    private var lifetimeBosses: Int = 0
    private var maxBiomeReached: Int = 1
    private var isNewRecord: Boolean = false

    /**
     * Seeded from the clock, so pond layout, spawns and crits differ between launches.
     */
    private val rng: Random = Random(System.currentTimeMillis())

    /**
     * Records are read before resetToTitle, because resetToTitle ends with syncHud and the first
     * snapshot already shows them. When prefs exist but lifetime_kills is missing, it falls back
     * to the stored best_kills.
     */
    init {
        bestSeconds = prefs?.getInt("best_seconds", 0) ?: 0
        bestKills = prefs?.getInt("best_kills", 0) ?: 0
        lifetimeKills = prefs?.getInt("lifetime_kills", bestKills) ?: 0
        lifetimeBosses = prefs?.getInt("lifetime_bosses", 0) ?: 0
        maxBiomeReached = prefs?.getInt("max_biome", 1) ?: 1
        initAmbientPond()
        resetToTitle()
    }

    val currentBiome: BiomeType
        get() = BiomeType.entries[biomeIdx % BiomeType.entries.size]

    val currentBiomeNumber: Int
        get() = biomeLoop * BiomeType.entries.size + biomeIdx + 1

    /**
     * Called on a new biome record, on each boss kill, every 10th lifetime kill and at game over.
     * apply queues the write without blocking the frame.
     */
    private fun saveProgress() {
        prefs?.edit()
            ?.putInt("best_seconds", bestSeconds)
            ?.putInt("best_kills", bestKills)
            ?.putInt("lifetime_kills", lifetimeKills)
            ?.putInt("lifetime_bosses", lifetimeBosses)
            ?.putInt("max_biome", maxBiomeReached)
            ?.apply()
    }

    /**
     * Runs once from init, so the scenery stays the same across runs. Pebbles fill a 2800-unit
     * square, lily pads a 3000-unit square and petals a 2600-unit square, all centered on the
     * origin.
     */
    private fun initAmbientPond() {
        pebbles.clear()
        val pebbleColors = listOf(
            Color(0x380A2D36), Color(0x35123C42), Color(0x301B4D4E), Color(0x2E2E5E57), Color(0x2A3B4F4B)
        )
        for (i in 0 until 72) {
            pebbles.add(
                PondPebble(
                    x = rng.nextFloat() * 2800f - 1400f,
                    y = rng.nextFloat() * 2800f - 1400f,
                    rx = 16f + rng.nextFloat() * 38f,
                    ry = 12f + rng.nextFloat() * 28f,
                    angle = rng.nextFloat() * 360f,
                    color = pebbleColors[rng.nextInt(pebbleColors.size)]
                )
            )
        }

        lilyPads.clear()
        val lotusColors = listOf(Color(0xFFFFB7C5), Color(0xFFFFD1DC), Color(0xFFFFF5F7), Color(0xFFFF9EB5))
        val coralColors = listOf(Color(0xFFFF6B6B), Color(0xFFFF9F43), Color(0xFFC084FC), Color(0xFFF472B6))
        // Rejection sampling: each pad is redrawn until it lies at least 220 units from the
        // origin, where every run starts the koi.
        for (i in 0 until 18) {
            var lx: Float
            var ly: Float
            // Keep lily pads clear of the spawn point
            do {
                lx = rng.nextFloat() * 3000f - 1500f
                ly = rng.nextFloat() * 3000f - 1500f
            } while (hypot(lx, ly) < 220f)
            lilyPads.add(
                LilyPad(
                    x = lx,
                    y = ly,
                    radius = 44f + rng.nextFloat() * 44f,
                    notchAngle = rng.nextFloat() * 360f,
                    hasLotus = rng.nextFloat() < 0.48f,
                    lotusColor = lotusColors[rng.nextInt(lotusColors.size)],
                    coralColor = coralColors[rng.nextInt(coralColors.size)],
                    swayPhase = rng.nextFloat() * 6.28f
                )
            )
        }

        petals.clear()
        for (i in 0 until 22) {
            petals.add(
                BlossomPetal(
                    rng.nextFloat() * 2600f - 1300f,
                    rng.nextFloat() * 2600f - 1300f,
                    10f + rng.nextFloat() * 18f,
                    6f + rng.nextFloat() * 14f,
                    rng.nextFloat() * 360f,
                    (rng.nextFloat() - 0.5f) * 50f,
                    7f + rng.nextFloat() * 6f
                )
            )
        }
    }

    /**
     * Sizes are kept at least 1 so later divisions stay finite. The zoom steps on the shorter
     * side. 1080×2200 gives 0.74 and 1440×3200 gives 0.85; from 1700 up it is 0.96. A lower zoom
     * widens the spawn and despawn rings, which divide by it.
     */
    fun updateViewport(width: Float, height: Float) {
        viewportWidth = width.coerceAtLeast(1f)
        viewportHeight = height.coerceAtLeast(1f)
        val minSide = minOf(viewportWidth, viewportHeight)
        worldZoom = when {
            minSide < 1200f -> 0.74f
            minSide < 1700f -> 0.85f
            else -> 0.96f
        }
    }

    /**
     * Any variety can be previewed, but only an unlocked one becomes the selection and the koi's
     * look. A locked pick leaves selectedVariety as it was.
     */
    fun selectVariety(variety: KoiVariety) {
        previewedVariety = variety
        if (variety.isUnlocked(lifetimeKills, lifetimeBosses, maxBiomeReached)) {
            selectedVariety = variety
            player.variety = variety
        }
        syncHud()
    }

    fun toggleMute() {
        sound.muted = !sound.muted
        syncHud()
    }

    /**
     * Puts the engine back in attract mode. It clears entities and builds and restores the koi,
     * but unlike startNewRun it does not touch elapsed time, kills or timers, so the HUD still
     * shows the last run's totals.
     */
    fun resetToTitle() {
        phase = GamePhase.TITLE
        biomeIdx = 0
        biomeLoop = 0
        activePortal = null
        clearEntities()
        weapons.clear()
        passives.clear()
        weaponCooldowns.clear()
        lotusHitTimers.clear()
        speciesKills.clear()
        announcedSpecies.clear()
        touchActive = false

        // The preview snaps back to the current selection, dropping any locked variety that was
        // only being previewed.
        previewedVariety = selectedVariety
        player.x = 0f
        player.y = 0f
        player.vx = 0f
        player.vy = 0f
        player.hp = 100f
        player.maxHp = 100f
        player.level = 1
        player.xp = 0
        player.xpToNext = 16
        player.variety = selectedVariety
        cameraX = 0f
        cameraY = 0f
        bannerMessage = null
        levelUpChoices = emptyList()
        syncHud()
    }

    private fun clearEntities() {
        enemies.clear()
        projectiles.clear()
        whirlpools.clear()
        lightningArcs.clear()
        tailWaves.clear()
        spirits.clear()
        meteors.clear()
        xpOrbs.clear()
        pickups.clear()
        particles.clear()
        ripples.clear()
        floatingTexts.clear()
    }

    /**
     * Full reset for a fresh run. The order matters only at the end: the starting weapon and
     * spawns go in after the lists are cleared, and syncHud publishes the result.
     */
    fun startNewRun() {
        phase = GamePhase.PLAYING
        biomeIdx = 0
        biomeLoop = 0
        biomeElapsed = 0f
        bossSpawnedInBiome = false
        activePortal = null
        warpFlash = 0f
        clearEntities()
        weapons.clear()
        passives.clear()
        weaponCooldowns.clear()
        lotusHitTimers.clear()
        speciesKills.clear()
        announcedSpecies.clear()

        elapsedSeconds = 0f
        totalKills = 0
        leechCounter = 0
        nextEnemyId = 1
        spawnTimer = 0.35f
        schoolEventTimer = 14f
        bonusPowerMultiplier = 1f
        isNewRecord = false
        touchActive = false
        screenShake = 0f

        player.x = 0f
        player.y = 0f
        player.vx = 0f
        player.vy = 0f
        // Faces up the screen, -π/2 in y-down coordinates, so a Sakura Fan fired before the first
        // move goes that way.
        player.angle = -PI.toFloat() / 2f
        player.hp = 100f
        player.maxHp = 100f
        player.xp = 0
        player.xpToNext = 18
        player.level = 1
        // 0.8 s of invulnerability covers the first contact with the six opening minnows.
        player.invulnTimer = 0.8f
        player.hitFlash = 0f
        player.variety = selectedVariety
        cameraX = 0f
        cameraY = 0f

        // The starting weapon is level 1 and fires 0.2 s into the run, instead of waiting a full
        // cooldown.
        weapons[selectedVariety.startingWeapon] = 1
        weaponCooldowns[selectedVariety.startingWeapon] = 0.2f

        showBanner("BIOME 1: ${currentBiome.displayName} — Survive until the Boss!", 3.2f)
        repeat(6) { spawnEnemy(FishSpecies.MINNOW) }
        // Marking MINNOW as announced means the new-species banner is never shown for it in this
        // run.
        announcedSpecies.add(FishSpecies.MINNOW)
        syncHud()
    }

    /**
     * Unlock states are captured before maxBiomeReached can rise, so checkAndAnnounceUnlocks can
     * see which varieties the new biome unlocked.
     */
    private fun advanceToNextBiome() {
        val prevUnlocks = KoiVariety.entries.map { it.isUnlocked(lifetimeKills, lifetimeBosses, maxBiomeReached) }
        biomeIdx += 1
        // Wrapping past the last biome resets the index and starts a new loop. Tier, and with it
        // enemy scaling, keeps rising.
        if (biomeIdx >= BiomeType.entries.size) { biomeIdx = 0; biomeLoop += 1 }
        val num = currentBiomeNumber
        if (num > maxBiomeReached) { maxBiomeReached = num; saveProgress() }

        biomeElapsed = 0f
        bossSpawnedInBiome = false
        activePortal = null
        schoolEventTimer = 16f
        warpFlash = 1f
        // Hostiles, every projectile, whirlpools and meteors are cleared. XP orbs, pickups,
        // spirits, tail waves and cosmetics carry over into the new biome.
        enemies.clear()
        projectiles.clear()
        whirlpools.clear()
        meteors.clear()
        // Heals 35% of max HP, capped. At 100 max, 80 HP becomes 100 and 40 becomes 75.
        player.hp = (player.hp + player.maxHp * 0.35f).coerceAtMost(player.maxHp)
        player.invulnTimer = 1.5f
        screenShake = 8f
        sound.playLevelUp()

        val b = currentBiome
        ripples.add(WaterRipple(player.x, player.y, 24f, 400f, 0.9f, b.portalColor))
        // Banners overwrite each other, so an unlock banner raised just after this one replaces
        // it.
        showBanner("ENTERED BIOME $num: ${b.displayName.uppercase()}!", 3.8f)
        checkAndAnnounceUnlocks(prevUnlocks)
        repeat(6) { spawnEnemy(b.nativeSpecies.first()) }
        // Every biome change ends in a powerup choice. The new biome only starts moving once
        // choosePowerup returns the phase to PLAYING.
        triggerLevelUp()
    }

    /**
     * prev must have been built from KoiVariety.entries in the same order. Only varieties that
     * went from locked to unlocked are announced.
     */
    private fun checkAndAnnounceUnlocks(prev: List<Boolean>) {
        KoiVariety.entries.forEachIndexed { i, v ->
            if (!prev[i] && v.isUnlocked(lifetimeKills, lifetimeBosses, maxBiomeReached)) {
                showBanner("NEW KOI UNLOCKED: ${v.displayName.uppercase()}!", 4.2f)
                sound.playLevelUp()
            }
        }
    }

    /**
     * Only PLAYING can pause and only PAUSED can resume; calls in other phases are ignored. Touch
     * is dropped so a finger held while pausing does not steer on resume.
     */
    fun pauseGame() {
        if (phase == GamePhase.PLAYING) {
            phase = GamePhase.PAUSED
            touchActive = false
            syncHud()
        }
    }

    fun resumeGame() {
        if (phase == GamePhase.PAUSED) {
            phase = GamePhase.PLAYING
            syncHud()
        }
    }

    fun setTouchInput(active: Boolean, screenX: Float, screenY: Float) {
        touchActive = active
        if (active) {
            touchScreenX = screenX
            touchScreenY = screenY
        }
    }

    /**
     * Lengths under 0.16 count as zero. Lengths over 1 are scaled to 1, so (1, 1) becomes about
     * (0.707, 0.707), while (0.5, 0) passes as is. updatePlayerMovement checks the same 0.16
     * threshold.
     */
    fun setDirectionalInput(x: Float, y: Float) {
        val mag = hypot(x, y)
        if (mag < 0.16f) {
            axisInputX = 0f
            axisInputY = 0f
        } else if (mag > 1f) {
            axisInputX = x / mag
            axisInputY = y / mag
        } else {
            axisInputX = x
            axisInputY = y
        }
    }

    /**
     * Ignored outside LEVEL_UP, so a stale or double tap cannot apply a second upgrade.
     */
    fun choosePowerup(choice: PowerupChoice) {
        if (phase != GamePhase.LEVEL_UP) return
        when (choice) {
            is PowerupChoice.WeaponUpgrade -> {
                weapons[choice.type] = choice.nextLevel
                // putIfAbsent keeps the running countdown of a weapon being levelled. A newly
                // gained weapon fires after 0.1 s.
                weaponCooldowns.putIfAbsent(choice.type, 0.1f)
            }
            is PowerupChoice.PassiveUpgrade -> {
                passives[choice.type] = choice.nextLevel
                // Each Dragon Scales level adds 25 max HP and 25 current HP, besides the damage
                // cut in damagePlayer.
                if (choice.type == PassiveType.DRAGON_SCALES) {
                    player.maxHp += 25f
                    player.hp = (player.hp + 25f).coerceAtMost(player.maxHp)
                }
            }
            PowerupChoice.KoiFeast -> {
                player.hp = (player.hp + 45f).coerceAtMost(player.maxHp)
                // Taken when no upgrades are left, or as filler. It heals 45 and adds 10% to all
                // weapon damage for the rest of the run.
                bonusPowerMultiplier += 0.1f
            }
        }
        levelUpChoices = emptyList()
        phase = GamePhase.PLAYING
        ripples.add(WaterRipple(player.x, player.y, 20f, 160f, 0.8f, Color(0xAAFFE082)))
        sound.playPop()
        syncHud()
    }

    /**
     * The single per-frame entry point. Petals and the warp flash advance in every phase, while
     * the world simulation runs only in TITLE (the attract swim) and in PLAYING.
     */
    fun update(rawDt: Float) {
        // A 0.2 s hitch advances the world by only 0.05 s. This keeps movement, spawn bursts and
        // collision steps bounded, at the cost of slowing the game down during stalls.
        val dt = rawDt.coerceIn(0.001f, 0.05f)
        worldTime += dt
        if (warpFlash > 0f) warpFlash = (warpFlash - 1.8f * dt).coerceAtLeast(0f)
        updateAmbientPetals(dt)

        when (phase) {
            GamePhase.TITLE -> {
                updateTitleAttractMode(dt)
                frameTick += 1
            }
            GamePhase.PLAYING -> {
                updatePlaying(dt)
                frameTick += 1
            }
            // These phases freeze the simulation but still bump frameTick, so overlays and the
            // warp flash keep drawing.
            GamePhase.PAUSED, GamePhase.LEVEL_UP, GamePhase.GAME_OVER -> frameTick += 1
        }
    }

    private fun updateTitleAttractMode(dt: Float) {
        // Figure-eight swim path for the title screen
        val focusX = cos(worldTime * 0.55f) * 210f
        // cos(0.55t) repeats about every 11.4 s and sin(1.1t) twice as often. The koi's velocity
        // is 2.5 times its gap to that point, so it trails the path smoothly.
        val focusY = sin(worldTime * 1.1f) * 110f
        player.vx = (focusX - player.x) * 2.5f
        player.vy = (focusY - player.y) * 2.5f
        player.x += player.vx * dt
        player.y += player.vy * dt

        val spd = hypot(player.vx, player.vy)
        if (spd > 2f) {
            player.angle = lerpAngle(player.angle, atan2(player.vy, player.vx), 6f * dt)
        }
        player.swimPhase += (0.03f * spd + 4.5f) * dt

        // The camera drifts toward a quarter of the koi's position, so the title scene sways
        // gently instead of tracking the koi.
        cameraX += (player.x * 0.25f - cameraX) * dt * 2f
        cameraY += (player.y * 0.25f - cameraY) * dt * 2f

        wakeRippleTimer -= dt
        if (wakeRippleTimer <= 0f) {
            wakeRippleTimer = 0.28f
            ripples.add(WaterRipple(player.x, player.y, 12f, 88f, 0.38f))
        }

        updateRipples(dt)
    }

    /**
     * One frame of play. The order is meaningful: movement comes before the portal check, and
     * weapons fire before enemies move. Orbs are collected last, after every damage source, and
     * can only reach them while the koi is alive.
     */
    private fun updatePlaying(dt: Float) {
        elapsedSeconds += dt
        biomeElapsed += dt

        if (screenShake > 0f) screenShake = (screenShake - 18f * dt).coerceAtLeast(0f)
        if (bannerTimer > 0f) {
            bannerTimer -= dt
            if (bannerTimer <= 0f) bannerMessage = null
        }

        // Spring Renewal heals 1.1 HP per second per level. Level 3 gives 3.3 HP per second.
        val regenLevel = passives[PassiveType.SPRING_RENEWAL] ?: 0
        if (regenLevel > 0 && player.hp < player.maxHp) {
            player.hp = (player.hp + 1.1f * regenLevel * dt).coerceAtMost(player.maxHp)
        }

        updatePlayerMovement(dt)

        // Progress fills at 1/chargeSeconds per second while the koi is inside the radius and
        // drains at 0.12 per second outside it. On completion the frame ends at once, because
        // advanceToNextBiome has cleared the lists and switched to LEVEL_UP.
        activePortal?.let { portal ->
            portal.pulse += 4.5f * dt
            val d = hypot(player.x - portal.x, player.y - portal.y)
            if (d <= portal.radius) {
                portal.progress = (portal.progress + dt / portal.chargeSeconds).coerceAtMost(1f)
                if (portal.progress >= 1f) { advanceToNextBiome(); return }
            } else {
                portal.progress = (portal.progress - 0.12f * dt).coerceAtLeast(0f)
            }
        }

        updateWaveSpawning(dt)
        updateWeapons(dt)
        updateMeteors(dt)
        updateEnemies(dt)
        updateProjectiles(dt)
        updateWhirlpools(dt)
        updateTailWaves(dt)
        updateLightningArcs(dt)
        // A koi that died this frame collects nothing, so no level-up replaces the game over.
        if (phase == GamePhase.PLAYING) updateXpOrbsAndPickups(dt)
        updateParticles(dt)
        updateRipples(dt)
        updateFloatingTexts(dt)

        // A periodic HUD refresh for slowly changing values such as time and XP. Events that need
        // instant display call syncHud themselves.
        hudSyncTimer += dt
        if (hudSyncTimer >= 0.1f) {
            hudSyncTimer = 0f
            syncHud()
        }
    }

    /**
     * Axis input wins over touch, and touch wins over coasting. Each branch eases velocity toward
     * a target with a factor capped at 1, so large steps cannot overshoot.
     */
    private fun updatePlayerMovement(dt: Float) {
        if (player.invulnTimer > 0f) player.invulnTimer -= dt
        if (player.hitFlash > 0f) player.hitFlash -= dt

        val speedLevel = passives[PassiveType.SILK_FINS] ?: 0
        // Silk Fins adds 14% per level. At level 2 with variety bonus 1 the cap is 252 × 1.28 ≈
        // 322.6.
        val baseMaxSpeed = 252f * player.variety.bonusSpeed * (1f + 0.14f * speedLevel)

        val axisMag = hypot(axisInputX, axisInputY)
        if (axisMag >= 0.16f) {
            val accel = 12f + 1.2f * speedLevel
            // At 60 fps with accel 12 each frame closes about 19% of the gap to the target
            // velocity.
            player.vx += (axisInputX * baseMaxSpeed - player.vx) * (accel * dt).coerceAtMost(1f)
            player.vy += (axisInputY * baseMaxSpeed - player.vy) * (accel * dt).coerceAtMost(1f)
        } else if (touchActive) {
            val cx = viewportWidth * 0.5f
            val cy = viewportHeight * 0.5f
            val dx = touchScreenX - cx
            val dy = touchScreenY - cy
            val dist = hypot(dx, dy)
            if (dist > 14f) {
                // Strength ramps over the 120 px past the dead zone, with a floor of 0.24. A
                // finger 74 px out gives 0.5, 20 px out gives 0.24, and 134 px or more gives full
                // speed.
                val strength = ((dist - 14f) / 120f).coerceIn(0.24f, 1f)
                val targetVx = (dx / dist) * baseMaxSpeed * strength
                val targetVy = (dy / dist) * baseMaxSpeed * strength
                val accel = 11.5f + 1.2f * speedLevel
                player.vx += (targetVx - player.vx) * (accel * dt).coerceAtMost(1f)
                player.vy += (targetVy - player.vy) * (accel * dt).coerceAtMost(1f)
            } else {
                player.vx *= (1f - dt * 6f).coerceAtLeast(0f)
                player.vy *= (1f - dt * 6f).coerceAtLeast(0f)
            }
        } else {
            // With no input the koi coasts and loses about 4.5 per second of its speed.
            val drag = (1f - dt * 4.5f).coerceAtLeast(0f)
            player.vx *= drag
            player.vy *= drag
        }

        player.x += player.vx * dt
        player.y += player.vy * dt

        val spd = hypot(player.vx, player.vy)
        // Heading only turns above 8 units per second, so a drifting koi keeps its last facing.
        // Sakura Fan and Tail Wave use that facing.
        if (spd > 8f) {
            val target = atan2(player.vy, player.vx)
            player.angle = lerpAngle(player.angle, target, (10f * dt).coerceAtMost(1f))
        }
        player.swimPhase += (0.036f * spd + 4.2f) * dt

        cameraX += (player.x - cameraX) * (dt * 9f).coerceAtMost(1f)
        cameraY += (player.y - cameraY) * (dt * 9f).coerceAtMost(1f)

        wakeRippleTimer -= dt
        // Wake ripples are dropped 26 units behind along the heading, at most every 0.16 s, and
        // only above speed 45.
        if (wakeRippleTimer <= 0f && spd > 45f) {
            wakeRippleTimer = 0.16f
            val tailX = player.x - cos(player.angle) * 26f
            val tailY = player.y - sin(player.angle) * 26f
            ripples.add(WaterRipple(tailX, tailY, 8f, 64f, 0.34f))
        }
    }

    /**
     * Does three things in order. It spawns the biome boss once after bossSpawnSec, runs timed
     * school events that ring or flank the koi, and keeps a steady trickle of packs up to a cap
     * that grows with level, tier and time.
     */
    private fun updateWaveSpawning(dt: Float) {
        val biome = currentBiome
        // tier equals currentBiomeNumber - 1 and grows across loops.
        val tier = biomeIdx + biomeLoop * BiomeType.entries.size

        // No boss spawns once a portal is open. The boss timer only counts biomeElapsed, which
        // resets on every advance.
        if (!bossSpawnedInBiome && activePortal == null && biomeElapsed >= biome.bossSpawnSec) {
            bossSpawnedInBiome = true
            spawnEnemy(biome.bossSpecies)
            showBanner("${biome.bossSpecies.displayName.uppercase()} APPEARS!", 3.6f)
            sound.playBossWarning()
            screenShake = 8f
        }

        schoolEventTimer -= dt
        if (schoolEventTimer <= 0f && activePortal == null) {
            // The next school comes sooner at higher tier and level, never under 13 s. Tier 0 at
            // level 5 gives 19.25 s; tier 2 at level 10 gives 13.5 s.
            schoolEventTimer = (21f - tier * 2f - player.level * 0.35f).coerceAtLeast(13f)
            // Schools draw from the first species of the biome list, with one more every 8 s from
            // 2. At 20 s that is 4, capped at the list size.
            val unlockedCount = (2 + (biomeElapsed / 8f).toInt()).coerceAtMost(biome.nativeSpecies.size)
            val pool = biome.nativeSpecies.take(unlockedCount)
            val species = pool[rng.nextInt(pool.size)]
            // Level 5 in tier 1 gives 20 + 10 + 6 = 36 fish; the count never exceeds 50.
            val count = (20 + player.level * 2 + tier * 6).coerceAtMost(50)
            val isRing = rng.nextFloat() < 0.55f
            showBanner("SCHOOL INCOMING: $count ${species.displayName.uppercase()}S!", 3.4f)
            sound.playWave()
            screenShake = max(screenShake, 4f)
            // The ring sits just past the screen. At 1080×2200 with zoom 0.74 the diagonal is
            // about 2451, so the base radius is about 65 + 3312 × 0.54 ≈ 1853.
            val baseRadius = 65f + hypot(viewportWidth, viewportHeight) / worldZoom * 0.54f

            if (isRing) {
                repeat(count) { index ->
                    val a = index * (2f * PI.toFloat() / count) + (rng.nextFloat() - 0.5f) * 0.08f
                    val r = baseRadius + (index % 2) * 44f + rng.nextFloat() * 30f
                    spawnEnemyAt(species, player.x + cos(a) * r, player.y + sin(a) * r)
                }
            } else {
                val side = rng.nextFloat() * 6.28f
                repeat(count) { index ->
                    val lane = if (index % 2 == 0) side else side + PI.toFloat()
                    val spread = ((index.toFloat() / count) - 0.5f) * 0.85f
                    val r = baseRadius + rng.nextFloat() * 110f
                    spawnEnemyAt(
                        species,
                        player.x + cos(lane + spread) * r,
                        player.y + sin(lane + spread) * r
                    )
                }
            }
        }

        spawnTimer -= dt
        val swarmMode = activePortal != null
        val portalCap = 170
        // A portal raises the cap to a flat 170. Otherwise it is 32 + 7·level + 22·tier +
        // elapsed/5, at most 160. Level 3, tier 0 and 60 s gives 65.
        val maxEnemies = if (swarmMode) portalCap else (32 + player.level * 7 + tier * 22 + (elapsedSeconds / 5f).toInt()).coerceAtMost(160)
        if (spawnTimer <= 0f && enemies.size < maxEnemies) {
            val portalRate = (0.24f - tier * 0.02f).coerceAtLeast(0.14f)
            // The normal interval shortens with level, tier and biome time, down to 0.18 s. Level
            // 5, tier 1 and 50 s into the biome gives 0.95 − 0.21 − 0.12 − 0.2 = 0.42 s.
            val normalRate = (0.95f - player.level * 0.042f - tier * 0.12f - biomeElapsed * 0.004f).coerceAtLeast(0.18f)
            spawnTimer = if (swarmMode) portalRate else normalRate

            // The pack pool unlocks a species every 9 s. The newest one is announced the first
            // time it enters the pool, since add returns true only once per run.
            val unlockedCount = (2 + (biomeElapsed / 9f).toInt()).coerceAtMost(biome.nativeSpecies.size)
            val unlockedSpecies = biome.nativeSpecies.take(unlockedCount)
            val newest = unlockedSpecies.lastOrNull()
            if (newest != null && announcedSpecies.add(newest)) {
                showBanner("New Species: ${newest.displayName}!", 2.4f)
            }

            // Raising a uniform value to 0.7 skews it upward, toward later species. With 4
            // species, index 0 needs a draw under about 0.138 instead of 0.25.
            val bias = rng.nextFloat().pow(0.7f)
            val species = unlockedSpecies[(bias * unlockedSpecies.size).toInt().coerceIn(0, unlockedSpecies.lastIndex)]
            val levelPack = player.level / 4 + tier
            val basePack = when (species) {
                FishSpecies.MINNOW, FishSpecies.NEON_TETRA -> 5
                FishSpecies.PIRANHA, FishSpecies.CLOWNFISH, FishSpecies.BETTA -> 3
                else -> 2
            }
            // Level 9 in tier 1 with Minnows outside a portal gives 5 + 2 + 1 = 8; no pack exceeds
            // 14.
            val pack = ((basePack + (if (swarmMode) 2 else 0)) + levelPack).coerceAtMost(14)
            val waveCount = if (player.level >= 8 || swarmMode) 2 else 1
            val centerX = activePortal?.x ?: player.x
            val centerY = activePortal?.y ?: player.y
            // In swarm mode packs converge on the portal from 520 to 605 units out. Otherwise they
            // come from just past the screen edge around the koi.
            val baseRadius = if (swarmMode) 520f else 65f + hypot(viewportWidth, viewportHeight) / worldZoom * 0.55f
            repeat(waveCount) {
                val laneAngle = rng.nextFloat() * 6.283f
                repeat(pack) { i ->
                    val a = laneAngle + ((i - pack / 2f) * 0.14f)
                    val r = baseRadius + rng.nextFloat() * 85f
                    spawnEnemyAt(species, centerX + cos(a) * r, centerY + sin(a) * r)
                }
            }
        }
    }

    /**
     * Places one fish at a random angle just beyond the visible area. It is used for opening
     * spawns, biome entry and the boss.
     */
    private fun spawnEnemy(species: FishSpecies) {
        val a = rng.nextFloat() * 6.283f
        val r = 75f + hypot(viewportWidth, viewportHeight) / worldZoom * 0.55f
        spawnEnemyAt(species, player.x + cos(a) * r, player.y + sin(a) * r)
    }

    /**
     * HP scales with tier, koi level and time in the biome. baseHp 10 in tier 1 at level 5, 95 s
     * in, gives 10 × 1.55 × 1.52 × 2 × 1.35 ≈ 63.6.
     */
    private fun spawnEnemyAt(species: FishSpecies, x: Float, y: Float) {
        val tier = biomeIdx + biomeLoop * BiomeType.entries.size
        val tierMult = 1f + tier * 0.55f
        val levelMult = 1f + (player.level - 1) * 0.13f
        val timeMult = 1f + (biomeElapsed / 95f)
        val hp = species.baseHp * tierMult * levelMult * timeMult * 1.35f
        enemies.add(
            EnemyFish(
                id = nextEnemyId++,
                species = species,
                x = x,
                y = y,
                hp = hp,
                maxHp = hp,
                angle = rng.nextFloat() * 6.28f,
                specialTimer = rng.nextFloat() * 2f + 1.4f
            )
        )
    }

    /**
     * Might adds 18% per level and multiplies with the Feast bonus. Level 2 plus one Feast gives
     * 1.36 × 1.1 ≈ 1.5.
     */
    private fun damageMultiplier(): Float = (1f + (passives[PassiveType.MIGHTY_CURRENT] ?: 0) * 0.18f) * bonusPowerMultiplier

    /**
     * Each Swift Stream level cuts cooldowns by 14%, compounding. Three levels with variety bonus
     * 1 give 0.86³ ≈ 0.636.
     */
    private fun cooldownMultiplier(): Float {
        val power = passives[PassiveType.SWIFT_STREAM] ?: 0
        return player.variety.bonusCooldown * 0.86f.pow(power)
    }

    private fun areaMultiplier(): Float = 1f + (passives[PassiveType.EXPANDING_TIDE] ?: 0) * 0.18f

    /**
     * Plain sum, with no clamp here. damageEnemy compares it against a uniform draw, so any value
     * of 1 or more makes every hit a crit.
     */
    private fun critChance(): Float = player.variety.bonusCrit + (passives[PassiveType.RAZOR_FIN] ?: 0) * 0.14f

    /**
     * The three multipliers are read once per frame, so a passive picked this frame takes effect
     * on the next one. Each weapon block runs only if that weapon is owned.
     */
    private fun updateWeapons(dt: Float) {
        val dmgMult = damageMultiplier()
        val cdMult = cooldownMultiplier()
        val areaMult = areaMultiplier()

        weapons[WeaponType.WATER_JET]?.let { level ->
            weaponCooldowns[WeaponType.WATER_JET] = (weaponCooldowns[WeaponType.WATER_JET] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.WATER_JET] ?: 0f) <= 0f) {
                // The jet fires only at a living enemy within 760. With none in range it checks
                // again after 0.15 s instead of waiting the full cooldown.
                val target = findNearestEnemy(player.x, player.y, 760f)
                if (target != null) {
                    val baseAngle = atan2(target.y - player.y, target.x - player.x)
                    val spread = 0.15f
                    val speed = 660f
                    val dmg = (17f + level * 7f) * dmgMult
                    // Levels 1 and 2 pierce once; from level 3 a jet passes through level − 1
                    // enemies, so level 4 hits 3.
                    val pierce = if (level >= 3) level - 1 else 1
                    repeat(level) { i ->
                        val offset = (i - (level - 1) / 2f) * spread
                        val angle = baseAngle + offset
                        projectiles.add(
                            Projectile(
                                x = player.x + cos(angle) * 24f,
                                y = player.y + sin(angle) * 24f,
                                vx = cos(angle) * speed,
                                vy = sin(angle) * speed,
                                radius = (9f + level * 0.8f) * sqrt(areaMult),
                                damage = dmg,
                                life = 1.3f,
                                maxLife = 1.3f,
                                pierceLeft = pierce,
                                isEnemy = false,
                                color = Color(0xFF38BDF8)
                            )
                        )
                    }
                    sound.playPop()
                    // Level 4 gives 0.54 s before cooldown multiplier. The 0.38 floor applies from
                    // level 7.
                    weaponCooldowns[WeaponType.WATER_JET] = (0.78f - level * 0.06f).coerceAtLeast(0.38f) * cdMult
                } else {
                    weaponCooldowns[WeaponType.WATER_JET] = 0.15f
                }
            }
        }

        weapons[WeaponType.LOTUS_ORBIT]?.let { level ->
            lotusOrbitAngle += (2.3f + level * 0.35f) * dt / cdMult.coerceAtLeast(0.55f)
            val count = 1 + level
            val orbitRadius = (88f + level * 10f) * areaMult
            val hitRadius = (19f + level * 2f) * areaMult
            val dmg = (16f + level * 8f) * dmgMult
            // Timers that would expire this frame are removed, which lets those enemies be hit
            // again in the same frame.
            val iter = lotusHitTimers.entries.iterator()
            while (iter.hasNext()) {
                val e = iter.next()
                if (e.value - dt <= 0f) iter.remove() else e.setValue(e.value - dt)
            }
            repeat(count) { i ->
                val angle = lotusOrbitAngle + i * (2f * PI.toFloat() / count)
                val ox = player.x + cos(angle) * orbitRadius
                val oy = player.y + sin(angle) * orbitRadius
                enemies.forEach { enemy ->
                    if (enemy.hp <= 0f) return@forEach
                    // The per-enemy lock is shared by all petals, so one enemy takes petal damage
                    // at most once every 0.32 s however many petals pass through it.
                    if (lotusHitTimers.containsKey(enemy.id)) return@forEach
                    if (hypot(enemy.x - ox, enemy.y - oy) <= enemy.effectiveRadius + hitRadius) {
                        lotusHitTimers[enemy.id] = 0.32f
                        damageEnemy(enemy, dmg, cos(angle) * 160f, sin(angle) * 160f, Color(0xFFF472B6))
                    }
                }
            }
        }

        weapons[WeaponType.WHIRLPOOL]?.let { level ->
            weaponCooldowns[WeaponType.WHIRLPOOL] = (weaponCooldowns[WeaponType.WHIRLPOOL] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.WHIRLPOOL] ?: 0f) <= 0f) {
                val count = if (level >= 4) 2 else 1
                repeat(count) {
                    // Picks a random enemy within 560 or, with none, a random point up to 160 away
                    // on each axis. From level 4 two whirlpools drop per cast.
                    val target = enemies.filter { hypot(it.x - player.x, it.y - player.y) < 560f }.randomOrNull(rng)
                    val x = target?.x ?: (player.x + (rng.nextFloat() - 0.5f) * 320f)
                    val y = target?.y ?: (player.y + (rng.nextFloat() - 0.5f) * 320f)
                    val whirlpool = Whirlpool(
                        x = x,
                        y = y,
                        radius = (80f + level * 14f) * areaMult,
                        damagePerSec = (24f + level * 12f) * dmgMult,
                        life = 3f + level * 0.45f,
                        maxLife = 3f + level * 0.45f
                    )
                    whirlpools.add(whirlpool)
                    ripples.add(WaterRipple(x, y, 20f, whirlpool.radius * 1.25f, 0.55f, Color(0x882DD4BF)))
                }
                // The cooldown is set whether or not a target was found.
                weaponCooldowns[WeaponType.WHIRLPOOL] = (3.8f - level * 0.25f) * cdMult
            }
        }

        weapons[WeaponType.CHAIN_LIGHTNING]?.let { level ->
            weaponCooldowns[WeaponType.CHAIN_LIGHTNING] = (weaponCooldowns[WeaponType.CHAIN_LIGHTNING] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.CHAIN_LIGHTNING] ?: 0f) <= 0f) {
                val firstTarget = findNearestEnemy(player.x, player.y, 540f * sqrt(areaMult))
                if (firstTarget != null) {
                    val maxHits = 2 + level
                    val dmg = (24f + level * 11f) * dmgMult
                    val hitIds = mutableSetOf<Int>()
                    var current: EnemyFish? = firstTarget
                    val path = mutableListOf<Pair<Float, Float>>(Pair(player.x, player.y))
                    var hitCount = 0
                    // Jumps to the nearest living, not yet hit enemy within 310 × √area of the
                    // last one, up to 2 + level hits. Level 3 reaches 5. The first hit is always a
                    // crit.
                    while (current != null && hitCount < maxHits) {
                        hitIds.add(current.id)
                        path.add(Pair(current.x, current.y))
                        damageEnemy(current, dmg, 0f, 0f, Color(0xFF60EFFF), critical = hitCount == 0)
                        val from = current
                        // Killed fish drop to 0 HP inside damageEnemy and are skipped here, though
                        // they stay in the list until updateEnemies.
                        current = enemies
                            .filter { it.hp > 0f && !hitIds.contains(it.id) && hypot(it.x - from.x, it.y - from.y) < 310f * sqrt(areaMult) }
                            .minByOrNull { hypot(it.x - from.x, it.y - from.y) }
                        hitCount += 1
                    }
                    // path starts at the koi and adds each struck enemy, so the arc can be drawn
                    // as a polyline.
                    lightningArcs.add(LightningArc(path, 0.28f))
                    sound.playZap()
                    weaponCooldowns[WeaponType.CHAIN_LIGHTNING] = (1.65f - level * 0.14f) * cdMult
                } else {
                    weaponCooldowns[WeaponType.CHAIN_LIGHTNING] = 0.2f
                }
            }
        }

        weapons[WeaponType.BUBBLE_BURST]?.let { level ->
            weaponCooldowns[WeaponType.BUBBLE_BURST] = (weaponCooldowns[WeaponType.BUBBLE_BURST] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.BUBBLE_BURST] ?: 0f) <= 0f) {
                // Fires 2 + level bubbles evenly round a random start angle at 225 to 280 speed.
                // updateProjectiles slows them, and each explodes on first contact or when its
                // life runs out.
                val count = 2 + level
                val dmg = (22f + level * 10f) * dmgMult
                val explosionRadius = (72f + level * 12f) * areaMult
                val start = rng.nextFloat() * 6.28f
                repeat(count) { i ->
                    val angle = start + i * (2f * PI.toFloat() / count)
                    val speed = 225f + rng.nextFloat() * 55f
                    projectiles.add(
                        Projectile(
                            x = player.x + cos(angle) * 18f,
                            y = player.y + sin(angle) * 18f,
                            vx = cos(angle) * speed,
                            vy = sin(angle) * speed,
                            radius = (16f + level * 1.2f) * sqrt(areaMult),
                            damage = dmg,
                            life = 1.65f,
                            maxLife = 1.65f,
                            pierceLeft = 1,
                            isEnemy = false,
                            isBubble = true,
                            explosionRadius = explosionRadius,
                            color = Color(0xFFA78BFA)
                        )
                    )
                }
                sound.playPop()
                weaponCooldowns[WeaponType.BUBBLE_BURST] = (2.15f - level * 0.16f) * cdMult
            }
        }

        weapons[WeaponType.TAIL_WAVE]?.let { level ->
            weaponCooldowns[WeaponType.TAIL_WAVE] = (weaponCooldowns[WeaponType.TAIL_WAVE] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.TAIL_WAVE] ?: 0f) <= 0f) {
                // Places an expanding ring on the koi. updateTailWaves grows it to maxR, keeps it
                // on the koi and hits each enemy once with a forced crit and strong knockback.
                val maxR = (140f + level * 22f) * areaMult
                val dmg = (28f + level * 13f) * dmgMult
                tailWaves.add(
                    TailWave(
                        x = player.x, y = player.y, angle = player.angle,
                        radius = 30f, maxRadius = maxR, life = 0.34f, damage = dmg
                    )
                )
                ripples.add(WaterRipple(player.x, player.y, 24f, maxR * 1.1f, 0.55f, Color(0xAAFFE082)))
                sound.playWave()
                weaponCooldowns[WeaponType.TAIL_WAVE] = (2.35f - level * 0.2f) * cdMult
            }
        }

        weapons[WeaponType.SAKURA_FAN]?.let { level ->
            weaponCooldowns[WeaponType.SAKURA_FAN] = (weaponCooldowns[WeaponType.SAKURA_FAN] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.SAKURA_FAN] ?: 0f) <= 0f) {
                val count = level + 2
                val spread = 0.16f
                val dmg = (15f + level * 6.5f) * dmgMult
                // Fan blades pierce twice, and three times from level 4. They fan 0.16 rad apart
                // around the koi's facing, not toward any target.
                val pierce = 2 + if (level >= 4) 1 else 0
                repeat(count) { i ->
                    val angle = player.angle + (i - (count - 1) / 2f) * spread
                    projectiles.add(
                        Projectile(
                            x = player.x + cos(angle) * 24f,
                            y = player.y + sin(angle) * 24f,
                            vx = cos(angle) * 720f,
                            vy = sin(angle) * 720f,
                            radius = 8.5f * sqrt(areaMult),
                            damage = dmg,
                            life = 0.95f,
                            maxLife = 0.95f,
                            pierceLeft = pierce,
                            isEnemy = false,
                            isKunai = true,
                            color = Color(0xFFFB7185)
                        )
                    )
                }
                sound.playPop()
                weaponCooldowns[WeaponType.SAKURA_FAN] = (1.18f - level * 0.09f) * cdMult
            }
        }

        // Reuses TailWave with isFrost, so the ring behaves the same but slows instead of crits.
        // Level 2 slows for 3.1 s at half speed, with weaker knockback.
        weapons[WeaponType.FROST_NOVA]?.let { level ->
            weaponCooldowns[WeaponType.FROST_NOVA] = (weaponCooldowns[WeaponType.FROST_NOVA] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.FROST_NOVA] ?: 0f) <= 0f) {
                val maxR = (175f + level * 26f) * areaMult
                val dmg = (20f + level * 9f) * dmgMult
                tailWaves.add(
                    TailWave(
                        x = player.x, y = player.y, angle = 0f, radius = 28f,
                        maxRadius = maxR, maxLife = 0.44f, life = 0.44f,
                        damage = dmg, isFrost = true, slowDuration = 2.4f + level * 0.35f
                    )
                )
                ripples.add(WaterRipple(player.x, player.y, 24f, maxR * 1.15f, 0.75f, Color(0xAA7DD3FC)))
                sound.playWave()
                weaponCooldowns[WeaponType.FROST_NOVA] = (3.4f - level * 0.25f) * cdMult
            }
        }

        weapons[WeaponType.SPIRIT_SWARM]?.let { level ->
            val spiritCount = level + 1
            // Tops the spirit count up to level + 1 every frame, so a new level adds one spirit at
            // once.
            while (spirits.size < spiritCount) {
                val angle = rng.nextFloat() * 6.28f
                spirits.add(SpiritMinnow(x = player.x + cos(angle) * 48f, y = player.y + sin(angle) * 48f, angle = angle, phase = rng.nextFloat() * 6.28f))
            }
            val dmg = (18f + level * 8f) * dmgMult
            spirits.forEach { spirit ->
                spirit.hitCooldown = (spirit.hitCooldown - dt).coerceAtLeast(0f)
                // Each spirit hunts the nearest enemy within 520 of itself, else within 660 of the
                // koi. With none, it circles 85 units around the koi.
                val target = findNearestEnemy(spirit.x, spirit.y, 520f) ?: findNearestEnemy(player.x, player.y, 660f)
                val destX = target?.x ?: (player.x + cos(worldTime * 2f + spirit.phase) * 85f)
                val destY = target?.y ?: (player.y + sin(worldTime * 2f + spirit.phase) * 85f)
                val dx = destX - spirit.x
                val dy = destY - spirit.y
                val d = hypot(dx, dy).coerceAtLeast(1f)
                val maxSpeed = if (target != null) 410f else 280f
                spirit.vx += (dx / d * maxSpeed - spirit.vx) * (dt * 7f).coerceAtMost(1f)
                spirit.vy += (dy / d * maxSpeed - spirit.vy) * (dt * 7f).coerceAtMost(1f)
                spirit.x += spirit.vx * dt
                spirit.y += spirit.vy * dt
                spirit.angle = lerpAngle(spirit.angle, atan2(spirit.vy, spirit.vx), (dt * 10f).coerceAtMost(1f))
                spirit.phase += dt * 9f
                // A hit needs contact plus an elapsed cooldown. The spirit then bounces back at
                // 250 speed and waits 0.42 s scaled by cooldowns before striking again.
                if (target != null && spirit.hitCooldown <= 0f && d < target.effectiveRadius + areaMult * 18f) {
                    spirit.hitCooldown = 0.42f * cdMult
                    damageEnemy(target, dmg, dx / d * 110f, dy / d * 110f, Color(0xFF6EE7B7))
                    spirit.vx = -(dx / d) * 250f
                    spirit.vy = -(dy / d) * 250f
                }
            }
        }

        // Drops (level + 1)/2 + 1 meteors under random enemies within 650: two at levels 1 and 2,
        // three at level 3, four at level 5. They land later, once updateMeteors counts down their
        // timer.
        weapons[WeaponType.CORAL_RAIN]?.let { level ->
            weaponCooldowns[WeaponType.CORAL_RAIN] = (weaponCooldowns[WeaponType.CORAL_RAIN] ?: 0f) - dt
            if ((weaponCooldowns[WeaponType.CORAL_RAIN] ?: 0f) <= 0f) {
                val count = (level + 1) / 2 + 1
                val r = (90f + level * 15f) * areaMult
                val dmg = (38f + level * 16f) * dmgMult
                val targets = enemies.filter { hypot(it.x - player.x, it.y - player.y) < 650f }
                repeat(count) {
                    val target = targets.randomOrNull(rng)
                    val x = target?.x ?: (player.x + (rng.nextFloat() - 0.5f) * 420f)
                    val y = target?.y ?: (player.y + (rng.nextFloat() - 0.5f) * 420f)
                    meteors.add(CoralMeteor(x, y, radius = r, damage = dmg))
                }
                weaponCooldowns[WeaponType.CORAL_RAIN] = (2.8f - level * 0.22f) * cdMult
            }
        }
    }

    /**
     * A meteor does nothing until its timer runs out. It then hits every living enemy touching its
     * radius with a forced crit and knocks each outward at 230.
     */
    private fun updateMeteors(dt: Float) {
        val iterator = meteors.iterator()
        while (iterator.hasNext()) {
            val meteor = iterator.next()
            meteor.timer -= dt
            if (meteor.timer > 0f) continue
            iterator.remove()
            sound.playWave()
            screenShake = max(screenShake, 5f)
            ripples.add(WaterRipple(meteor.x, meteor.y, 18f, meteor.radius * 1.2f, 0.85f, Color(0xFFFB923C)))
            repeat(10) { i ->
                val a = rng.nextFloat() * 6.28f
                val s = 80f + rng.nextFloat() * 150f
                particles.add(Particle(meteor.x, meteor.y, cos(a) * s, sin(a) * s, 6f, 0.42f, 0.42f, if (i % 2 == 0) Color(0xFFFDE047) else Color(0xFFFB923C), i % 3 == 0))
            }
            enemies.forEach { enemy ->
                if (enemy.hp <= 0f) return@forEach
                val d = hypot(enemy.x - meteor.x, enemy.y - meteor.y)
                if (d > meteor.radius + enemy.effectiveRadius) return@forEach
                val nd = d.coerceAtLeast(1f)
                damageEnemy(enemy, meteor.damage, (enemy.x - meteor.x) / nd * 230f, (enemy.y - meteor.y) / nd * 230f, Color(0xFFFB923C), critical = true)
            }
        }
    }

    /**
     * Moves every enemy, runs each species' behavior, deals contact damage, then credits kills and
     * pushes overlapping fish apart. Dead enemies are removed at the start of the next pass, so
     * other systems see their 0 HP first.
     */
    private fun updateEnemies(dt: Float) {
        // Kills are processed after the pass, since a boss kill spawns new enemies
        val killed = mutableListOf<EnemyFish>()
        // Fish spawn up to about 150 past 0.55 of the viewport diagonal in world units. On a large
        // screen (1440×3200 spawns past 2300) the drop distance grows to 350 past that.
        val despawnDistance = max(2200f, hypot(viewportWidth, viewportHeight) / worldZoom * 0.55f + 350f)
        val iterator = enemies.iterator()
        while (iterator.hasNext()) {
            val enemy = iterator.next()
            if (enemy.hp <= 0f) { killed.add(enemy); iterator.remove(); continue }
            if (enemy.hitFlash > 0f) enemy.hitFlash -= dt
            if (enemy.slowTimer > 0f) enemy.slowTimer -= dt

            val dx = player.x - enemy.x
            val dy = player.y - enemy.y
            val dist = hypot(dx, dy).coerceAtLeast(1f)
            // Non-bosses that fall more than despawnDistance (at least 2200) behind are dropped
            // with no kill credit or orb. Bosses always stay.
            if (!enemy.species.isBoss && dist > despawnDistance) { iterator.remove(); continue }

            val nx = dx / dist
            val ny = dy / dist

            // Portal swarms are 32% faster.
            val portalBoost = if (activePortal != null) 1.32f else 1f
            // Enemies speed up with run time and koi level, up to +75%. At 110 s and level 5 the
            // boost is 0.6, so the scale is 1.6 × 1.12 ≈ 1.79, halved while slowed.
            val ageBoost = (elapsedSeconds / 220f + (player.level - 1) * 0.025f).coerceAtMost(0.75f)
            val speedScale = (1f + ageBoost) * 1.12f * (if (enemy.slowTimer > 0f) 0.5f else 1f) * portalBoost

            var desiredVx = nx * enemy.species.baseSpeed * speedScale
            var desiredVy = ny * enemy.species.baseSpeed * speedScale

            when (enemy.species) {
                FishSpecies.NEON_TETRA, FishSpecies.CLOWNFISH -> {
                    // Adds a sideways part along (−ny, nx) to the chase direction. Phases offset
                    // by id, so neighbors do not sway in step.
                    val wiggle = sin(worldTime * 6f + enemy.id) * 0.52f
                    desiredVx = (nx - ny * wiggle) * enemy.species.baseSpeed * speedScale
                    desiredVy = (ny + nx * wiggle) * enemy.species.baseSpeed * speedScale
                }
                FishSpecies.PIRANHA, FishSpecies.BETTA, FishSpecies.SAWFISH -> if (dist < 280f) { desiredVx *= 1.45f; desiredVy *= 1.45f }
                FishSpecies.BOSS_MEGASHARK, FishSpecies.BOSS_DRAGON_KOI, FishSpecies.BOSS_ANGLER, FishSpecies.BOSS_ARAPAIMA -> {
                    enemy.specialTimer -= dt
                    // Bosses fire a full ring within 740 of the koi every 2.8 s, or 2.2 s for the
                    // dragon koi. Adding worldTime rotates the ring between bursts.
                    if (enemy.specialTimer <= 0f && dist < 740f) {
                        enemy.specialTimer = if (enemy.species == FishSpecies.BOSS_DRAGON_KOI) 2.2f else 2.8f
                        val burstCount = when (enemy.species) { FishSpecies.BOSS_MEGASHARK -> 12; FishSpecies.BOSS_DRAGON_KOI -> 10; else -> 8 }
                        val base = atan2(ny, nx) + worldTime
                        val color = when (enemy.species) { FishSpecies.BOSS_MEGASHARK -> Color(0xFF93C5FD); FishSpecies.BOSS_DRAGON_KOI -> Color(0xFFFDE047); FishSpecies.BOSS_ANGLER -> Color(0xFF5CF2E6); else -> Color(0xFFFF6B57) }
                        repeat(burstCount) { j ->
                            val angle = base + j * (2f * PI.toFloat() / burstCount)
                            projectiles.add(Projectile(x = enemy.x + cos(angle) * enemy.effectiveRadius * 0.7f, y = enemy.y + sin(angle) * enemy.effectiveRadius * 0.7f, vx = cos(angle) * 240f, vy = sin(angle) * 240f, radius = 12f, damage = 16f, life = 3.1f, maxLife = 3.1f, pierceLeft = 1, isEnemy = true, color = color))
                        }
                        ripples.add(WaterRipple(enemy.x, enemy.y, 28f, 160f, 0.7f, color))
                    }
                }
                FishSpecies.BLUEGILL, FishSpecies.STINGRAY -> {
                    val strafe = sin(worldTime * 2.1f + enemy.id) * (if (enemy.species == FishSpecies.STINGRAY) 0.72f else 0.45f)
                    desiredVx = (nx - ny * strafe) * enemy.species.baseSpeed * speedScale
                    desiredVy = (ny + nx * strafe) * enemy.species.baseSpeed * speedScale
                }
                FishSpecies.JELLYFISH -> {
                    // Jellyfish speed pulses between 0.35 and 1.7 times the chase speed.
                    val gate = (0.35f + 1.35f * max(0f, sin(worldTime * 3.6f + enemy.id)))
                    desiredVx *= gate
                    desiredVy *= gate
                }
                FishSpecies.PUFFERFISH -> {
                    enemy.specialTimer -= dt
                    // Pufferfish swap states on the timer: 2.2 s puffed at 48% speed and 1.45×
                    // contact damage, then 3 s normal.
                    if (enemy.specialTimer <= 0f) {
                        enemy.isPuffed = !enemy.isPuffed
                        enemy.specialTimer = if (enemy.isPuffed) 2.2f else 3f
                    }
                    if (enemy.isPuffed) { desiredVx *= 0.48f; desiredVy *= 0.48f }
                }
                // These keep their distance, crawling at 20% within 280. Within 600 they shoot
                // every 2.9 s; the manta fires two shots 0.28 rad apart every 2.6 s.
                FishSpecies.LIONFISH, FishSpecies.MANTA_RAY -> {
                    if (dist < 280f) { desiredVx *= 0.2f; desiredVy *= 0.2f }
                    enemy.specialTimer -= dt
                    if (enemy.specialTimer <= 0f && dist < 600f) {
                        enemy.specialTimer = if (enemy.species == FishSpecies.MANTA_RAY) 2.6f else 2.9f
                        val shotCount = if (enemy.species == FishSpecies.MANTA_RAY) 2 else 1
                        val baseAng = atan2(ny, nx)
                        val c = if (enemy.species == FishSpecies.MANTA_RAY) Color(0xFF38BDF8) else Color(0xFFFF5E5B)
                        repeat(shotCount) { j ->
                            val ang = baseAng + (j - (shotCount - 1) / 2f) * 0.28f
                            projectiles.add(Projectile(x = enemy.x + cos(ang) * enemy.effectiveRadius, y = enemy.y + sin(ang) * enemy.effectiveRadius, vx = cos(ang) * 225f, vy = sin(ang) * 225f, radius = 10f, damage = 13f, life = 2.8f, maxLife = 2.8f, pierceLeft = 1, isEnemy = true, color = c))
                        }
                    }
                }
                FishSpecies.BARRACUDA, FishSpecies.SWORDFISH -> {
                    enemy.specialTimer -= dt
                    // A three-state lunge. State 0 waits for the timer and range 460. State 1
                    // winds up for 0.65 s at 8% speed with its heading locked. State 2 dashes 0.58
                    // s along the stored direction at 3.1× or 3.5× base speed, ignoring slows,
                    // then rests 2.6 s.
                    when (enemy.lungeState) {
                        0 -> if (enemy.specialTimer <= 0f && dist < 460f) { enemy.lungeState = 1; enemy.specialTimer = 0.65f; enemy.lungeDirX = nx; enemy.lungeDirY = ny }
                        1 -> { desiredVx *= 0.08f; desiredVy *= 0.08f; enemy.angle = atan2(enemy.lungeDirY, enemy.lungeDirX); if (enemy.specialTimer <= 0f) { enemy.lungeState = 2; enemy.specialTimer = 0.58f } }
                        2 -> { val lungeSpeed = enemy.species.baseSpeed * if (enemy.species == FishSpecies.SWORDFISH) 3.5f else 3.1f; desiredVx = enemy.lungeDirX * lungeSpeed; desiredVy = enemy.lungeDirY * lungeSpeed; if (enemy.specialTimer <= 0f) { enemy.lungeState = 0; enemy.specialTimer = 2.6f } }
                    }
                }
                FishSpecies.MORAY_EEL -> {
                    val sinuous = sin(worldTime * 5.2f + enemy.id) * 0.95f
                    desiredVx = (nx - ny * sinuous) * enemy.species.baseSpeed * speedScale
                    desiredVy = (ny + nx * sinuous) * enemy.species.baseSpeed * speedScale
                }
                else -> {}
            }

            // Knockback is kept apart from velocity and decays at 8 per second. A hit shoves the
            // fish without changing where it is steering.
            enemy.knockbackX *= (1f - dt * 8f).coerceAtLeast(0f)
            enemy.knockbackY *= (1f - dt * 8f).coerceAtLeast(0f)
            enemy.vx += (desiredVx - enemy.vx) * (dt * 6f).coerceAtMost(1f)
            enemy.vy += (desiredVy - enemy.vy) * (dt * 6f).coerceAtMost(1f)
            enemy.x += (enemy.vx + enemy.knockbackX) * dt
            enemy.y += (enemy.vy + enemy.knockbackY) * dt

            val eSpd = hypot(enemy.vx, enemy.vy)
            // Facing follows velocity except during the wind-up, which keeps the locked lunge
            // direction.
            if (eSpd > 5f && enemy.lungeState != 1) enemy.angle = lerpAngle(enemy.angle, atan2(enemy.vy, enemy.vx), (dt * 8f).coerceAtMost(1f))
            enemy.swimPhase += (0.032f * eSpd + 4.5f) * dt

            // Contact reaches 21 units past the fish's radius. After a hit the fish is knocked
            // back 130 from the koi, and the koi's 0.4 s invulnerability blocks repeat damage.
            if (dist < enemy.effectiveRadius + 21f) {
                val puffMult = if (enemy.species == FishSpecies.PUFFERFISH && enemy.isPuffed) 1.45f else 1f
                damagePlayer(enemy.species.contactDamage * puffMult)
                enemy.knockbackX -= nx * 130f
                enemy.knockbackY -= ny * 130f
            }
        }
        // Kill handling runs only after the iterator is finished, because onEnemyKilled can add
        // enemies (a boss kill spawns a ring) and can open the portal. Adding to the list
        // mid-iteration would throw ConcurrentModificationException. Enemies added here get moved
        // from the next frame on. A pass in which the koi died credits no kills, as the game over
        // has already taken the record.
        if (phase == GamePhase.PLAYING) killed.forEach { onEnemyKilled(it) }

        // Separation compares each fish only with the next nine in list order. This keeps the pass
        // linear in enemy count, so fish further apart in the list may overlap.
        for (i in 0 until enemies.size) {
            val a = enemies[i]
            val limit = min(enemies.size, i + 10)
            for (j in (i + 1) until limit) {
                val b = enemies[j]
                val dx = b.x - a.x
                val dy = b.y - a.y
                val minDist = (a.effectiveRadius + b.effectiveRadius) * 0.85f
                val dSq = dx * dx + dy * dy
                // Pairs closer than 85% of their summed radii are pushed apart by 35% of the
                // overlap each. Bosses do not move. The 0.01 floor avoids dividing by zero for
                // fish on the same spot.
                if (dSq > 0.01f && dSq < minDist * minDist) {
                    val d = sqrt(dSq)
                    val overlap = (minDist - d) * 0.35f
                    val px = dx / d * overlap
                    val py = dy / d * overlap
                    if (!a.species.isBoss) { a.x -= px; a.y -= py }
                    if (!b.species.isBoss) { b.x += px; b.y += py }
                }
            }
        }
    }

    /**
     * Also reached from the lotus, spirit, whirlpool and wave passes. An enemy already at 0 HP
     * takes nothing, so overlapping effects never double-credit a kill.
     */
    private fun damageEnemy(enemy: EnemyFish, rawDamage: Float, kbX: Float, kbY: Float, accent: Color, critical: Boolean = false) {
        if (enemy.hp <= 0f) return
        val crit = critical || rng.nextFloat() < critChance()
        val variance = 0.92f + rng.nextFloat() * 0.16f
        // ±8% variance, and crits deal 1.9×. A raw 30 crit with variance 1.0 deals 57, shown as
        // "57!".
        val damage = rawDamage * variance * if (crit) 1.9f else 1f
        enemy.hp -= damage
        enemy.hitFlash = 0.14f

        // Bosses take 18% of the knockback.
        val knockMult = if (enemy.species.isBoss) 0.18f else 1f
        enemy.knockbackX += kbX * knockMult
        enemy.knockbackY += kbY * knockMult
        sound.playHit()

        // Damage numbers stop at 48 on screen, so large hit counts do not pile up text.
        if (floatingTexts.size < 48) {
            val tx = enemy.x + (rng.nextFloat() - 0.5f) * 18f
            val ty = enemy.y - enemy.effectiveRadius * 0.7f
            val txt = if (crit) "${damage.roundToInt()}!" else "${damage.roundToInt()}"
            floatingTexts.add(FloatingText(tx, ty, txt, if (crit) Color(0xFFFFE066) else Color.White, 0.65f, isCrit = crit))
        }

        repeat(3) {
            val a = rng.nextFloat() * 6.28f
            val s = 45f + rng.nextFloat() * 90f
            particles.add(Particle(enemy.x, enemy.y, cos(a) * s, sin(a) * s, 3.5f + rng.nextFloat() * 3f, 0.32f, 0.32f, accent))
        }
    }

    private fun onEnemyKilled(enemy: EnemyFish) {
        // Snapshot taken before the counters rise, so checkAndAnnounceUnlocks can see a kill-based
        // unlock at the end.
        val prevUnlocks = KoiVariety.entries.map { it.isUnlocked(lifetimeKills, lifetimeBosses, maxBiomeReached) }
        totalKills += 1
        lifetimeKills += 1
        speciesKills[enemy.species] = (speciesKills[enemy.species] ?: 0) + 1

        val leechLevel = passives[PassiveType.LEECH_CURRENT] ?: 0
        // Every 7th kill heals 1.5 HP per Leech level.
        if (leechLevel > 0) { leechCounter += 1; if (leechCounter >= 7) { leechCounter = 0; player.hp = (player.hp + leechLevel * 1.5f).coerceAtMost(player.maxHp) } }

        if (enemy.species.isBoss) {
            lifetimeBosses += 1
            saveProgress()
            repeat(14) {
                val a = rng.nextFloat() * 6.28f
                val dist = 15f + rng.nextFloat() * 75f
                // A boss scatters 14 orbs, each worth xpValue/10 using integer division.
                xpOrbs.add(XpOrb(enemy.x + cos(a) * dist, enemy.y + sin(a) * dist, enemy.species.xpValue / 10, bobPhase = rng.nextFloat() * 6.28f))
            }
            // The portal opens where the boss died. The 14 guards placed around it turn the charge
            // into a stand.
            activePortal = BiomePortal(x = enemy.x, y = enemy.y)
            val nextB = BiomeType.entries[(biomeIdx + 1) % BiomeType.entries.size]
            showBanner("PORTAL TO ${nextB.displayName.uppercase()} OPEN! HOLD INSIDE!", 4.5f)
            screenShake = 10f
            sound.playLevelUp()
            val b = currentBiome
            repeat(14) { i ->
                val a = i * 0.44879895f
                val d = 460f + rng.nextFloat() * 90f
                spawnEnemyAt(b.nativeSpecies[i % b.nativeSpecies.size], enemy.x + cos(a) * d, enemy.y + sin(a) * d)
            }
        } else {
            xpOrbs.add(XpOrb(enemy.x, enemy.y, enemy.species.xpValue, bobPhase = rng.nextFloat() * 6.28f))
            sound.playKill()
            val r = rng.nextFloat()
            // One draw picks a healing peach for values under 0.015 and a magnet for 0.015 to
            // 0.025, giving 1.5% and 1% per kill.
            when { r < 0.015f -> pickups.add(PickupItem(enemy.x, enemy.y, PickupKind.PEACH_HEAL)); r < 0.025f -> pickups.add(PickupItem(enemy.x, enemy.y, PickupKind.TIDAL_MAGNET)) }
            if (lifetimeKills % 10 == 0) saveProgress()
        }

        checkAndAnnounceUnlocks(prevUnlocks)
        ripples.add(WaterRipple(enemy.x, enemy.y, enemy.effectiveRadius * 0.4f, enemy.effectiveRadius * 2.5f, 0.55f, enemy.species.accentColor))
        val burst = if (enemy.species.isBoss) 24 else 8
        repeat(burst) { i ->
            val a = rng.nextFloat() * 6.28f
            val s = 60f + rng.nextFloat() * 140f
            particles.add(Particle(enemy.x, enemy.y, cos(a) * s, sin(a) * s, 4f + rng.nextFloat() * 5f, 0.45f, 0.6f, if (i % 2 == 0) enemy.species.bodyColor else Color(0xCCFFFFFF), i % 3 == 0))
        }
    }

    /**
     * Ignored during invulnerability or outside PLAYING, so hits after death or during a choice do
     * nothing.
     */
    private fun damagePlayer(rawAmount: Float) {
        if (player.invulnTimer > 0f || phase != GamePhase.PLAYING) return
        val armor = passives[PassiveType.DRAGON_SCALES] ?: 0
        // Each Dragon Scales level cuts 7%, down to a 0.6 floor. A raw 10 at armor 2 becomes 10 ×
        // 1.28 × 0.86 ≈ 11, and no hit deals less than 2.
        val reduction = (1f - 0.07f * armor).coerceAtLeast(0.6f)
        val amount = (rawAmount * 1.28f * reduction).coerceAtLeast(2f)
        player.hp = (player.hp - amount).coerceAtLeast(0f)
        player.invulnTimer = 0.4f
        player.hitFlash = 0.25f
        screenShake = 6f
        sound.playHurt()
        floatingTexts.add(FloatingText(player.x, player.y - 34f, "-${amount.roundToInt()}", Color(0xFFFF6B6B), 0.75f, isCrit = true))
        if (player.hp <= 0f) triggerGameOver() else syncHud()
    }

    private fun triggerGameOver() {
        phase = GamePhase.GAME_OVER
        touchActive = false
        val secs = elapsedSeconds.toInt()
        // A new record means a better time or better kills. Each best updates on its own, so a
        // long run with few kills keeps the old kill record.
        if (secs > bestSeconds || totalKills > bestKills) {
            isNewRecord = true
            if (secs > bestSeconds) bestSeconds = secs
            if (totalKills > bestKills) bestKills = totalKills
        }
        saveProgress()
        syncHud()
    }

    private fun updateProjectiles(dt: Float) {
        val iterator = projectiles.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            p.x += p.vx * dt
            p.y += p.vy * dt
            p.life -= dt
            // Bubbles lose about 0.8 of their speed per second and drift to a stop near the end of
            // their life.
            if (p.isBubble) { p.vx *= (1f - dt * 0.8f); p.vy *= (1f - dt * 0.8f) }

            if (p.life <= 0f) {
                if (p.isBubble && !p.isEnemy) explodeBubble(p)
                iterator.remove()
                continue
            }

            // Enemy shots hit only the koi, within 19 units past their radius, and vanish on
            // contact even during invulnerability.
            if (p.isEnemy) {
                if (hypot(p.x - player.x, p.y - player.y) < p.radius + 19f) {
                    damagePlayer(p.damage); ripples.add(WaterRipple(p.x, p.y, 8f, 44f, 0.5f, p.color)); iterator.remove()
                }
                continue
            }

            for (enemy in enemies) {
                // hitIds keeps a piercing shot from hitting the same enemy in later frames as it
                // passes through.
                if (enemy.hp <= 0f || p.hitIds.contains(enemy.id)) continue
                if (hypot(p.x - enemy.x, p.y - enemy.y) < p.radius + enemy.effectiveRadius) {
                    // Bubbles skip piercing: first contact triggers the area explosion and removes
                    // the bubble.
                    if (p.isBubble) { explodeBubble(p); iterator.remove(); break }
                    p.hitIds.add(enemy.id)
                    val len = hypot(p.vx, p.vy).coerceAtLeast(1f)
                    damageEnemy(enemy, p.damage, p.vx / len * 120f, p.vy / len * 120f, p.color)
                    p.pierceLeft -= 1
                    if (p.pierceLeft <= 0) { iterator.remove(); break }
                }
            }
        }
    }

    /**
     * Damages every living enemy within the explosion radius plus its own radius, knocking each
     * outward at 190. It runs from both contact and expiry.
     */
    private fun explodeBubble(p: Projectile) {
        ripples.add(WaterRipple(p.x, p.y, 12f, p.explosionRadius, 0.65f, p.color))
        repeat(8) {
            val a = rng.nextFloat() * 6.28f
            val s = 70f + rng.nextFloat() * 120f
            particles.add(Particle(p.x, p.y, cos(a) * s, sin(a) * s, 5f, 0.35f, 0.35f, p.color, true))
        }
        enemies.forEach { enemy ->
            if (enemy.hp <= 0f) return@forEach
            val dist = hypot(enemy.x - p.x, enemy.y - p.y)
            if (dist <= p.explosionRadius + enemy.effectiveRadius) {
                val nd = dist.coerceAtLeast(1f)
                damageEnemy(enemy, p.damage, (enemy.x - p.x) / nd * 190f, (enemy.y - p.y) / nd * 190f, p.color)
            }
        }
    }

    private fun updateWhirlpools(dt: Float) {
        val iterator = whirlpools.iterator()
        while (iterator.hasNext()) {
            val w = iterator.next()
            w.life -= dt
            w.rotation += 6.5f * dt
            if (w.life <= 0f) { iterator.remove(); continue }
            w.tickTimer -= dt
            // Damage comes in ticks of a quarter of damagePerSec every 0.25 s. The pull is applied
            // every frame.
            val tick = w.tickTimer <= 0f
            if (tick) w.tickTimer = 0.25f

            enemies.forEach { enemy ->
                if (enemy.hp <= 0f) return@forEach
                val dx = w.x - enemy.x
                val dy = w.y - enemy.y
                val dist = hypot(dx, dy)
                if (dist >= w.radius + enemy.effectiveRadius) return@forEach
                val pull = if (enemy.species.isBoss) 35f else 145f
                // Fish within 6 units of the center are no longer pulled, so they do not jitter
                // across it.
                if (dist > 6f) {
                    enemy.x += dx / dist * pull * dt
                    enemy.y += dy / dist * pull * dt
                }
                if (tick) damageEnemy(enemy, w.damagePerSec * 0.25f, 0f, 0f, Color(0xFF2DD4BF))
            }
        }
    }

    private fun updateTailWaves(dt: Float) {
        val iterator = tailWaves.iterator()
        while (iterator.hasNext()) {
            val wave = iterator.next()
            wave.life -= dt
            if (wave.life <= 0f) { iterator.remove(); continue }
            // t goes from 0 to 1 over the wave's life, so the radius grows linearly from 28 to
            // maxRadius.
            val t = 1f - wave.life / wave.maxLife
            wave.radius = 28f + (wave.maxRadius - 28f) * t
            wave.x = player.x
            wave.y = player.y

            // Each wave hits an enemy at most once. Plain waves always crit, and frost waves
            // extend the slow to at least their duration.
            enemies.forEach { enemy ->
                if (enemy.hp <= 0f || wave.hitIds.contains(enemy.id)) return@forEach
                val dx = enemy.x - wave.x
                val dy = enemy.y - wave.y
                val dist = hypot(dx, dy)
                if (dist <= wave.radius + enemy.effectiveRadius) {
                    wave.hitIds.add(enemy.id)
                    val nd = dist.coerceAtLeast(1f)
                    if (wave.isFrost) enemy.slowTimer = max(enemy.slowTimer, wave.slowDuration)
                    val knock = if (wave.isFrost) 120f else 320f
                    damageEnemy(enemy, wave.damage, dx / nd * knock, dy / nd * knock, if (wave.isFrost) Color(0xFF7DD3FC) else Color(0xFFFBBF24), !wave.isFrost)
                }
            }
        }
    }

    private fun updateLightningArcs(dt: Float) {
        val iterator = lightningArcs.iterator()
        while (iterator.hasNext()) {
            val arc = iterator.next()
            arc.life -= dt
            if (arc.life <= 0f) iterator.remove()
        }
    }

    /**
     * Magnet range is 128 × the variety bonus, plus 35% per Pearl Magnet level. A magnetized orb
     * stays pulled at 580 per second until collected.
     */
    private fun updateXpOrbsAndPickups(dt: Float) {
        val magnetRangeBase = player.variety.bonusMagnet * 128f
        val magnetRange = magnetRangeBase * (1f + (passives[PassiveType.PEARL_MAGNET] ?: 0) * 0.35f)
        val xpGain = 1f + (passives[PassiveType.KOI_WISDOM] ?: 0) * 0.22f

        val xpIterator = xpOrbs.iterator()
        while (xpIterator.hasNext()) {
            val orb = xpIterator.next()
            orb.bobPhase += 4f * dt
            val dx = player.x - orb.x
            val dy = player.y - orb.y
            val dist = hypot(dx, dy)
            if (dist < magnetRange) orb.magnetized = true
            if (orb.magnetized && dist > 1f) { orb.x += dx / dist * 580f * dt; orb.y += dy / dist * 580f * dt }

            if (dist < 26f) {
                xpIterator.remove(); sound.playXp()
                player.xp += (orb.value * xpGain).roundToInt().coerceAtLeast(1)
                // Extra XP carries into the next level, but one orb can grant at most one level.
                if (player.xp >= player.xpToNext) {
                    player.xp -= player.xpToNext
                    player.level += 1
                    // Level 2 needs 18 + 28 + 7 = 53; level 10 needs 18 + 140 + 180 = 338.
                    player.xpToNext = 18 + player.level * 14 + (player.level * player.level * 1.8f).toInt()
                    // The loop ends here. Remaining orbs and all pickups wait until play resumes
                    // after the choice.
                    triggerLevelUp(); return
                }
            } else if (dist > 2500f && !orb.magnetized) {
                xpIterator.remove()
            }
        }

        val pickupIterator = pickups.iterator()
        while (pickupIterator.hasNext()) {
            val item = pickupIterator.next()
            item.life -= dt
            item.bobPhase += 3.5f * dt
            if (item.life <= 0f) { pickupIterator.remove(); continue }

            // Pickups are collected within 44, wider than the 26 for orbs.
            if (hypot(player.x - item.x, player.y - item.y) < 44f) {
                when (item.kind) {
                    PickupKind.PEACH_HEAL -> {
                        val heal = player.maxHp * 0.3f
                        player.hp = (player.hp + heal).coerceAtMost(player.maxHp)
                        floatingTexts.add(FloatingText(player.x, player.y - 36f, "+${heal.roundToInt()} HP", Color(0xFF4ADE80), 0.9f, isCrit = true))
                        sound.playPop()
                    }
                    PickupKind.TIDAL_MAGNET -> {
                        xpOrbs.forEach { it.magnetized = true }
                        ripples.add(WaterRipple(player.x, player.y, 20f, 400f, 0.7f, Color(0xAAC084FC)))
                        floatingTexts.add(FloatingText(player.x, player.y - 36f, "TIDAL MAGNET!", Color(0xFFC084FC), 1f, isCrit = true))
                        sound.playZap()
                    }
                }
                pickupIterator.remove()
            }
        }
    }

    /**
     * Drops touch input so a held finger does not steer once play resumes.
     */
    private fun triggerLevelUp() {
        phase = GamePhase.LEVEL_UP
        touchActive = false
        levelUpChoices = generatePowerupChoices()
        sound.playLevelUp()
        syncHud()
    }

    /**
     * Builds every upgrade still below its max level. It takes one weapon and one passive when any
     * remain, fills to three from the rest, pads with KoiFeast, and shuffles the three.
     */
    private fun generatePowerupChoices(): List<PowerupChoice> {
        val pool = mutableListOf<PowerupChoice>()
        WeaponType.entries.forEach { w ->
            val cur = weapons[w] ?: 0
            // New weapons show their own description; later levels share a generic line.
            if (cur < w.maxLevel) pool.add(PowerupChoice.WeaponUpgrade(w, cur + 1, if (cur == 0) w.shortDesc else "Lv ${cur + 1}: Stronger power, count & reach"))
        }
        PassiveType.entries.forEach { p ->
            val cur = passives[p] ?: 0
            if (cur < p.maxLevel) pool.add(PowerupChoice.PassiveUpgrade(p, cur + 1, p.shortDesc))
        }
        pool.shuffle(rng)
        val choices = mutableListOf<PowerupChoice>()
        // Offer at least one weapon and one passive when available
        pool.firstOrNull { it is PowerupChoice.WeaponUpgrade }?.let { choices.add(it); pool.remove(it) }
        pool.firstOrNull { it is PowerupChoice.PassiveUpgrade }?.let { choices.add(it); pool.remove(it) }
        choices.addAll(pool.take(3 - choices.size))
        while (choices.size < 3) choices.add(PowerupChoice.KoiFeast)
        choices.shuffle(rng)
        return choices
    }

    /**
     * Particles lose about 3.5 of their speed per second and vanish when their life ends.
     */
    private fun updateParticles(dt: Float) {
        val iterator = particles.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            p.x += p.vx * dt; p.y += p.vy * dt
            p.vx *= (1f - dt * 3.5f); p.vy *= (1f - dt * 3.5f)
            p.life -= dt
            if (p.life <= 0f) iterator.remove()
        }
    }

    private fun updateRipples(dt: Float) {
        val iterator = ripples.iterator()
        while (iterator.hasNext()) {
            val r = iterator.next()
            // The radius eases toward its max at 3.8 per second plus a flat 28 per second, so it
            // reaches the max in finite time. A ripple is removed then, or when alpha falls to
            // 0.01.
            r.radius += (r.maxRadius - r.radius) * (3.8f * dt) + 28f * dt
            r.alpha -= 0.62f * dt
            if (r.alpha <= 0.01f || r.radius >= r.maxRadius) iterator.remove()
        }
    }

    private fun updateFloatingTexts(dt: Float) {
        val iterator = floatingTexts.iterator()
        while (iterator.hasNext()) {
            val t = iterator.next()
            // Texts rise 44 units per second.
            t.y -= 44f * dt
            t.life -= dt
            if (t.life <= 0f) iterator.remove()
        }
    }

    private fun updateAmbientPetals(dt: Float) {
        petals.forEach { petal ->
            petal.x += petal.speedX * dt
            petal.y += petal.speedY * dt
            petal.angle += petal.spin * dt
        }
    }

    /**
     * Compares squared distances against maxDist², so no square root is taken. Enemies exactly at
     * maxDist are excluded, and the first of equal candidates wins.
     */
    private fun findNearestEnemy(x: Float, y: Float, maxDist: Float): EnemyFish? {
        var best: EnemyFish? = null
        var bestDist = maxDist * maxDist
        enemies.forEach { enemy ->
            if (enemy.hp <= 0f) return@forEach
            val dSq = (enemy.x - x) * (enemy.x - x) + (enemy.y - y) * (enemy.y - y)
            if (dSq < bestDist) { bestDist = dSq; best = enemy }
        }
        return best
    }

    /**
     * A later banner replaces an earlier one at once, and its timer restarts.
     */
    private fun showBanner(message: String, duration: Float) { bannerMessage = message; bannerTimer = duration; syncHud() }

    private fun syncHud() {
        // The boss bar tracks the first living boss in the list, and its fraction stays within 0
        // to 1.
        val boss = enemies.firstOrNull { it.species.isBoss && it.hp > 0f }
        hud = HudSnapshot(
            phase = phase, selectedVariety = selectedVariety, previewedVariety = previewedVariety,
            biome = currentBiome, biomeNumber = currentBiomeNumber,
            hp = player.hp, maxHp = player.maxHp,
            xp = player.xp, xpToNext = player.xpToNext, level = player.level,
            elapsedSeconds = elapsedSeconds, totalKills = totalKills,
            bestSeconds = bestSeconds, bestKills = bestKills,
            lifetimeKills = lifetimeKills, lifetimeBosses = lifetimeBosses,
            maxBiomeReached = maxBiomeReached, isNewRecord = isNewRecord,
            weapons = weapons.toMap(), passives = passives.toMap(),
            levelUpChoices = levelUpChoices, speciesKills = speciesKills.toMap(),
            activeBossName = boss?.species?.displayName,
            activeBossHpFraction = boss?.let { (it.hp / it.maxHp).coerceIn(0f, 1f) } ?: 0f,
            portalActive = activePortal != null,
            portalNextBiomeName = if (activePortal != null) BiomeType.entries[(biomeIdx + 1) % BiomeType.entries.size].displayName else null,
            portalProgress = activePortal?.progress ?: 0f,
            bannerMessage = bannerMessage, soundMuted = sound.muted
        )
    }

    // Interpolates along the shorter arc between two angles
    private fun lerpAngle(from: Float, to: Float, t: Float): Float {
        // Kotlin's % keeps the sign of the left side, so delta starts between −2π and 2π and is
        // folded to between −π and π. From 3.0 to −3.0 the delta becomes about 0.283, not −6.0.
        var delta = (to - from) % (2f * PI.toFloat())
        if (delta > PI.toFloat()) delta -= 2f * PI.toFloat()
        if (delta < -PI.toFloat()) delta += 2f * PI.toFloat()
        return from + delta * t
    }
}
