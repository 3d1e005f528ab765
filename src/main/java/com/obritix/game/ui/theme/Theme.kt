package com.obritix.game.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The pond's dark water with gold accents, as the biomes and the ability artwork draw them. */
private val PondColors = darkColorScheme(
    primary = Color(0xFFE5C158),
    onPrimary = Color(0xFF061E27),
    secondary = Color(0xFF5EEAD4),
    onSecondary = Color(0xFF061E27),
    background = Color(0xFF062731),
    onBackground = Color(0xFFF5EEDC),
    surface = Color(0xFF0A3E4A),
    onSurface = Color(0xFFF5EEDC),
)

@Composable
fun ObriTixTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = PondColors, content = content)
}
