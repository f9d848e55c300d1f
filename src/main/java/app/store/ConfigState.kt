/*
 * Holds the game data, its remote config and the available maps.
 */
package app.store

import config.MapConfig

import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.RemoteGameConfig

data class ConfigState(val gameData: GameData, val gameConfig: RemoteGameConfig, val maps: List<MapConfig>)
