/*
 * An orb's position and fixed value; it starts unmagnetized with zero bobPhase.
 */
package com.obritix.game.model

class XpOrb(
    var x: Float,
    var y: Float,
    val value: Int,
    var magnetized: Boolean = false,
    var bobPhase: Float = 0f
)
