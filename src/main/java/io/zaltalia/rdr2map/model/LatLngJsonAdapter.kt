/*
 * Lets Moshi convert between JSON and LatLng through LatLngJson, copying latitude and longitude in
 * both directions once it is registered with Moshi.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * The JSON object to [LatLng] adapter.
 */
class LatLngJsonAdapter {

    @FromJson
    fun latLngFromJson(latLngJson: LatLngJson): LatLng {
        return LatLng(latLngJson.latitude, latLngJson.longitude)
    }

    @ToJson
    fun latLngToJson(latLng: LatLng): LatLngJson {
        return LatLngJson(latLng.latitude, latLng.longitude)
    }
}
