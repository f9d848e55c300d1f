package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Tile configuration and map starting location for the game map
 */
@JsonClass(generateAdapter = true)
class RemoteMapConfig(
    /**
     * Starting latitude of map
     */
    @Json(name = "start_lat")
    val startLat: Double,

    /**
     * Starting longitude of map
     */
    @Json(name = "start_lng")
    val startLng: Double,

    /**
     * Initial zoom level of map
     */
    @Json(name = "initial_zoom")
    val startZoom: Int,

    /**
     * Tile sets of the map
     */
    @Json(name = "tile_sets")
    val tileSets: List<TileSet>,
)
