/*
 * Pairs a style template string with its DisplayGroups. Both JSON keys, style_template and
 * display_groups, are required.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapStyleConfig(
    @Json(name = "style_template")
    val styleTemplate: String,
    @Json(name = "display_groups")
    val displayGroups: DisplayGroups
)
