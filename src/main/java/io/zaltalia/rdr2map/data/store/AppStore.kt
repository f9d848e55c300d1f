/*
 * Builds one Redux store whose AppState joins user, map and config slices from three modules, and
 * keeps it in a global that initializeStore must set before any read.
 */
package io.zaltalia.rdr2map.data.store

import gamemaps.GameMap
import io.zaltalia.rdr2map.model.GameData
import redux.Store
import reduxutil.applyMiddleware
import reduxutil.createStore

/**
 * Reading this before initializeStore runs throws, so check isStoreInitialized first.
 */
lateinit var store: Store<AppState>

val isStoreInitialized: Boolean
    get() = ::store.isInitialized

/**
 * This one middleware and enhancer value is passed to every store createAppStore builds.
 */
val storeFactory = applyMiddleware(StoreMiddleware(), StoreEnhancer())

val createAppStore = { gameData: GameData, maps: List<GameMap>, defaultMapId: Int ->

    val mapModule = MapModule(gameData, defaultMapId)
    val preStateMapState = mapModule.createInitialState()

    val userModule = UserModule(gameData, preStateMapState)
    val configModule = ConfigModule(gameData, maps)
    // Each module reduces its own slice of the app state
    createStore(
        { state, action ->
            AppState(
                user = userModule.reduce(state.user, action),
                map = mapModule.reduce(state.map, action),
                config = configModule.reduce(state.config, action)
            )
        },
        AppState(
            user = userModule.createInitialState(),
            map = preStateMapState,
            config = configModule.createInitialState()
        ),
        storeFactory
    )
}

/**
 * A second call replaces the global store with a new one.
 */
val initializeStore = { gameData: GameData, maps: List<GameMap>, defaultMapId: Int ->
    store = createAppStore(gameData, maps, defaultMapId)
}
