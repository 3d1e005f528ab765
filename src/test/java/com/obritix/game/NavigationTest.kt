/*
 * Hosts MainNavigation in a plain ComponentActivity and checks that its first screen lists exactly
 * the repository's one item and draws it visibly.
 */
package com.obritix.game

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest {
    @Test
    fun mainNavigationStartsAtMainShowingTheRepositorysItems() {
        // Adding the controller to launched lets TestApp end this activity after the test.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { launched += it }
        controller.get().setContent { MainNavigation() }
        stepFrames(0.1)
        assertEquals(listOf("Android"), controller.get().texts())
        // The item's text is drawn in a colour other than what lies behind it.
        val text = controller.get().semanticsNodes().first { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "Android" }.boundsInWindow
        val screen = controller.get().screenshot()
        // Reads one pixel row across the item's text bounds at their vertical centre; if only one
        // distinct colour were found, the text would blend into its background.
        assertTrue((text.left.toInt() until text.right.toInt()).map { screen.getPixel(it, text.center.y.toInt()) }.distinct().size > 1)
    }
}
