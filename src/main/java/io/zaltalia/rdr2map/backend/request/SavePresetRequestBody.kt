/*
 * Request body for saving a preset: game id, title, category ids and their ordering, under
 * snake-case JSON keys.
 */
package io.zaltalia.rdr2map.backend.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavePresetRequestBody(

    @Json(name = "game_id")
    val gameId: Int,

    @Json(name = "title")
    val title: String,

    @Json(name = "categories")
    val categoryIds: List<Int>,

    @Json(name = "ordering")
    val ordering: List<Int>,

)
