package com.obritix.game.data

import kotlinx.coroutines.flow.Flow

/**
 * TODO: Replace sample String data with your app's data.
 *
 * An interface that defines what data operations are available
 * in the app, without specifying how data is fetched or stored.
 */
interface DataRepository {
    /**
     * Exposed as a Flow so implementations can emit updated lists over time.
     */
    fun getData(): Flow<List<String>>
}
