package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The map data model.
 */
@JsonClass(generateAdapter = true)
data class MapData(
        @Json(name = "id") val id: Int,
        @Json(name = "title") val title: String,
        @Json(name = "slug") val slug: String,
        @Json(name = "url") val url: String,
        @Json(name = "groups") val groups: List<CategoryGroup>,
        @Json(name = "available") val available: Boolean?,
        @Json(name = "enabled") val enabled: Boolean?,
        @Json(name = "work_in_progress") val workInProgress: Boolean?,
        @Json(name = "config") val config: RemoteMapConfig,
        @Json(name = "regions") val regions: List<Region>?,
        @Json(name = "map_style") val mapStyle: MapStyleConfig?)
