/*
 * Holds a titled list of LatLng points, read from the JSON keys title and coords.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Polygon (
        @Json(name = "title") val title: String,
        @Json(name = "coords") val coordinates: List<LatLng>
)
