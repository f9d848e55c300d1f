/*
 * Holds a game record decoded by Moshi from JSON, with its maps, and maps the config key to
 * remoteGameConfig.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameData(
        @Json(name = "id") val id: Int,
        @Json(name = "title") val title: String,
        @Json(name = "slug") val slug: String,
        @Json(name = "maps") val maps: List<MapData>,
        @Json(name = "domain") val domain: String,
        @Json(name = "config") val remoteGameConfig: RemoteGameConfig)
