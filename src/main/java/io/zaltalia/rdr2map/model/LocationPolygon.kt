/*
 * Holds a polygon outline as an ordered list of LatLng points under the JSON key path.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationPolygon(
    @Json(name = "path")
    val path: List<LatLng>
)
