/*
 * Holds a named tile set with its pattern, its min and max zoom, and optional bounds keyed by
 * integer, mapped from snake_case JSON keys by Moshi.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TileSet(
	@Json(name = "name")
	val name: String,
	@Json(name = "pattern")
	val pattern: String,
	@Json(name = "min_zoom")
	val minZoom: Int,
	@Json(name = "max_zoom")
	val maxZoom: Int,
	@Json(name = "bounds")
	val bounds: Map<Int, ZoomTileBounds>? = null,
)
