/*
 * The two kinds of item that a PickupItem can hold.
 */
package com.obritix.game.model

enum class PickupKind { PEACH_HEAL, TIDAL_MAGNET }
