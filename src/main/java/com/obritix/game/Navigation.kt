package com.obritix.game

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.obritix.game.ui.main.MainScreen

@Composable
fun MainNavigation() {

    // The back stack starts holding only Main.
    val backStack = rememberNavBackStack(Main)

    // removeLastOrNull does nothing on an empty stack instead of throwing.
    val onBack: () -> Unit = {
        backStack.removeLastOrNull()
    }

    val entryProvider = entryProvider {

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
