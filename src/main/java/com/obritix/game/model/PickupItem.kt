/*
 * A collectible of one PickupKind at a position, whose life starts at 35 by default.
 */
package com.obritix.game.model

class PickupItem(
    var x: Float,
    var y: Float,
    val kind: PickupKind,
    var life: Float = 35f,
    var bobPhase: Float = 0f,
)
