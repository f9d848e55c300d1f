/*
 * Moshi model that pairs a required type string with an optional free-form property map.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayGroupType(

    @Json(name = "type")
    val type: String,
    @Json(name = "properties")
    val properties: Map<String, Any>?

)
