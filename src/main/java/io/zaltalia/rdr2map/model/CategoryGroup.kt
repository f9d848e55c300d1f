/*
 * Moshi model of a titled group that holds its categories and an expandable flag; all four fields
 * are required.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryGroup(
    @Json(name = "id")
    val id: Int,
    @Json(name = "title")
    val title: String,
    @Json(name = "categories")
    val categories: List<Category>,
    @Json(name = "expandable")
    val expandable: Boolean
)
