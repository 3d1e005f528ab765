package com.obritix.game.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * TODO: Replace sample String data with your app's data.
 *
 * Dummy implementation of DataRepository interface for demo purposes.
 * Returns a list of sample String data.
 */
class DefaultDataRepository : DataRepository {

    private val data: Flow<List<String>> =
        flow {
            // Emits one fixed list, then completes; each new collector reruns this block.
            emit(listOf("Android"))
        }

    override fun getData(): Flow<List<String>> = data
}
