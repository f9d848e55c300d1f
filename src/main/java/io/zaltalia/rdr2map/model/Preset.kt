/*
 * A preset decoded from JSON. The categories key fills categoryIds as a Set, so duplicate ids
 * collapse.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Preset(
        @Json(name = "id") val id: Int,
        @Json(name = "title") val title: String,
        @Json(name = "categories") val categoryIds: Set<Int>,
        @Json(name = "order") val order: Int
)
