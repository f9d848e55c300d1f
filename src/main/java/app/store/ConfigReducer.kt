/*
 * Provides the config slice, built once from game data, its remote config and the map list; no
 * action changes it.
 */
package app.store

import config.MapConfig
import io.zaltalia.rdr2map.model.GameData
import redux.Reducer

class ConfigReducer(private val data: GameData, private val maps: List<MapConfig>) : Reducer<ConfigState> {
    fun createInitialState(): ConfigState = ConfigState(data, data.remoteGameConfig, maps)

    @Suppress("UNUSED_PARAMETER")
    override fun reduce(state: ConfigState, action: Any): ConfigState {
        return state
    }
}
