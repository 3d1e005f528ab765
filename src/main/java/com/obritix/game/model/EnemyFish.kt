/*
 * Holds the mutable state of one enemy; hp copies maxHp only at construction, and effectiveRadius
 * is the one computed value.
 */
package com.obritix.game.model

class EnemyFish(
    val id: Int,
    val species: FishSpecies,
    var x: Float,
    var y: Float,
    var maxHp: Float,
    var hp: Float = maxHp,
    var vx: Float = 0f,
    var vy: Float = 0f,
    var angle: Float = 0f,
    var swimPhase: Float = 0f,
    var hitFlash: Float = 0f,
    var slowTimer: Float = 0f,
    var knockbackX: Float = 0f,
    var knockbackY: Float = 0f,
    var specialTimer: Float = 0f,
    var isPuffed: Boolean = false,
    var lungeDirX: Float = 0f,
    var lungeDirY: Float = 0f,
    var lungeState: Int = 0,
) {
    /**
     * A puffed PUFFERFISH uses 1.42 times its species radius, so 20 becomes 28.4; isPuffed does
     * nothing for other species.
     */
    val effectiveRadius: Float
        get() = if (species == FishSpecies.PUFFERFISH && isPuffed) species.radius * 1.42f else species.radius
}
