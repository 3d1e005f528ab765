/*
 * Four prop kinds; each BiomeType picks one through its propType field.
 */
package com.obritix.game.model

enum class BiomePropType {
    LILY,
    CORAL,
    LANTERN,
    VENT,
}
