package app.store

import config.MapConfig
import io.zaltalia.rdr2map.model.GameData

/**
 * The config is fixed for the store's lifetime.
 */
class ConfigReducer(private val data: GameData, private val maps: List<MapConfig>) : A8.b_2<ConfigState> {
    fun createInitialState(): ConfigState = ConfigState(data, data.remoteConfig, maps)

    /**
     * Never reacts to actions; the config state stays as created.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun a(state: ConfigState, action: Any): ConfigState {
        return state
    }
}
