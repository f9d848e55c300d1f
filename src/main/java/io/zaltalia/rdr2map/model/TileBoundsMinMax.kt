package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The lowest and highest tile index on one axis at one zoom level; both are required.
 */
@JsonClass(generateAdapter = true)
data class TileBoundsMinMax(
	@Json(name = "min") val min: Int,
	@Json(name = "max") val max: Int,
)
