package com.obritix.game.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import com.obritix.game.data.DefaultDataRepository

/** Lists the repository's items. There is no detail screen yet, so nothing calls onGoDetail. */
@Composable
fun MainScreen(onGoDetail: (NavKey) -> Unit, modifier: Modifier = Modifier) {
    val data = remember { DefaultDataRepository().getData() }
    val items by data.collectAsState(initial = emptyList())
    // The theme's surface under the list gives its text the matching, readable colour.
    Surface(modifier.fillMaxSize()) {
        Column(Modifier.padding(16.dp)) {
            items.forEach { Text(it) }
        }
    }
}
