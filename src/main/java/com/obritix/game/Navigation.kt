/*
 * Hosts a Navigation 3 back stack that starts at Main, is restored from its saved serializable
 * keys, and renders each key through entryProvider. MainScreen pushes keys through onGoDetail, and
 * back pops the top entry.
 */
package com.obritix.game

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.obritix.game.ui.main.MainScreen
import kotlinx.serialization.Serializable

@Composable
fun MainNavigation() {

    val backStack = rememberNavBackStack(Main)

    val onBack: () -> Unit = {
        backStack.removeLastOrNull()
    }

    val entryProvider = entryProvider<NavKey> {

        // Only Main has an entry here; MainScreen receives the push callback.
        entry<Main> {
            MainScreen(
                onGoDetail = {
                    backStack.add(it)
                })
        }
    }

    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        entryProvider = entryProvider
    )
}

/** The first screen's key; serializable so the back stack can be saved. */
@Serializable
data object Main : NavKey
