/*
 * Builds the application's single store and keeps it in store. The map module supplies the initial
 * map state, and the user reducer also receives it. Each dispatched action goes through both
 * middlewares and is reduced by all three slice reducers into a new AppState. initialize must run
 * before store is read, and isStoreInitialized reports whether it has.
 */
package app.store

import config.MapConfig
import io.zaltalia.rdr2map.model.GameData
import redux.Store
import reduxutil.applyMiddleware

object AppStore {

/**
 * Set only by initialize; reading it earlier throws.
 */
lateinit var store: Store<AppState>

val storeEnhancer: Store.Enhancer<AppState> = applyMiddleware(
    MapMiddleware(),
    AnalyticsMiddleware()
)

val storeFactory: (GameData, List<MapConfig>, Int) -> Store<AppState> =
    { gameData, maps, mapId -> createStore(gameData, maps, mapId) }

val initializer: (GameData, List<MapConfig>, Int) -> Unit =
    { gameData, maps, mapId -> initialize(gameData, maps, mapId) }

private fun createStore(
    gameData: GameData,
    maps: List<MapConfig>,
    mapId: Int
): Store<AppState> {
    val mapModule = MapModule(gameData, mapId)
    val initialMapState = mapModule.buildState()

    // The user reducer and the store start from this same initial map state.
    val userReducer = UserReducer(gameData, initialMapState)
    val configReducer = ConfigReducer(gameData, maps)

    val reducer: (AppState, Any) -> AppState = { state, action ->
        reduce(userReducer, mapModule, configReducer, state, action)
    }
    val initialState = AppState(
        userState = userReducer.createInitialState(),
        mapState = initialMapState,
        configState = configReducer.createInitialState()
    )

    return reduxutil.createStore(reducer, initialState, storeEnhancer)
}

private fun reduce(
    userReducer: UserReducer,
    mapModule: MapModule,
    configReducer: ConfigReducer,
    state: AppState,
    action: Any
): AppState {
    // A fresh AppState is built for every action, even one that no slice handles.
    return AppState(
        userState = userReducer.reduce(state.userState, action),
        mapState = mapModule.reduce(state.mapState, action),
        configState = configReducer.reduce(state.configState, action)
    )
}

private fun initialize(gameData: GameData, maps: List<MapConfig>, mapId: Int) {
    store = storeFactory(gameData, maps, mapId)
}

fun isStoreInitialized(): Boolean {
    return ::store.isInitialized
}
}
