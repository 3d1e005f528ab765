package com.obritix.game

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @Test
    fun mainNavigationStartsAtMainShowingTheRepositorysItems() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { launched += it }
        controller.get().setContent { MainNavigation() }
        stepFrames(0.1)
        assertEquals(listOf("Android"), controller.get().texts())
    }
}
