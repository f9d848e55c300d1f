/*
 * Describes a note placed on a map at a latitude and longitude, with text and an optional colour
 * string. The colour gives the name and path of a pin icon under pins/. The marker field is
 * transient, so Java serialization skips it, and the JSON adapter never touches it.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.Marker
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class Note(
        @Json(name="id") val id: String,
        @Json(name="map_id") val mapId: Int,
        @Json(name="title") val title: String,
        @Json(name="description") val description: String,
        @Json(name="color") val color: String?,
        @Json(name="latitude") val latitude: Double,
        @Json(name="longitude") val longitude: Double) : Serializable {

    companion object {
        const val DEFAULT_PIN_ICON_NAME = "pin-668f56.png"
        const val DEFAULT_PIN_ICON_PATH = "pins/$DEFAULT_PIN_ICON_NAME"
    }

    @Transient
    var marker: Marker? = null

    /**
     * Fixed at construction. A color of 668f56 gives pin-668f56.png, while a null color gives
     * pin-null.png.
     */
    val markerIconName = "pin-${color}.png"
    val markerIconPath = "pins/$markerIconName"
}
