package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON shape of a LatLng ({"lat": .., "lng": ..}) that LatLngJsonAdapter converts from and to.
 */
@JsonClass(generateAdapter = true)
data class LatLngJson(
    @Json(name = "lat") val latitude: Double,
    @Json(name = "lng") val longitude: Double
)
