package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Where one marker sits in the marker sprite sheet, in pixels; every field is required.
 */
@JsonClass(generateAdapter = true)
data class MarkerConfig(
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int,
    @Json(name = "x") val x: Int,
    @Json(name = "y") val y: Int,
    @Json(name = "pixelRatio") val pixelRatio: Int
)
