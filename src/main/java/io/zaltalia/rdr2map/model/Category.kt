/*
 * Describes a category of map locations that Moshi's generated adapter reads from JSON. Only
 * visible is mutable, and the CategoryListItem contract reports it through isVisible.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import categorylist.CategoryListItem

@JsonClass(generateAdapter = true)
data class Category(
        @Json(name = "id") val id: Int,
        @Json(name = "group_id") val groupId: Int,
        @Json(name = "title") val title: String,
        @Json(name = "icon") val icon: String,
        @Json(name = "info") val info: String?,
        @Json(name = "visible") var visible: Boolean,
        @Json(name = "locations") val locations: List<Location>,
        @Json(name = "premium") val premium: Boolean,
        @Json(name = "display_type") val displayType: String?) : CategoryListItem {

    /**
     * This reads the mutable field, so toggling visible changes what list code sees.
     */
    override fun isVisible(): Boolean {
        return visible
    }

    companion object {
        const val LIMIT = 654
    }
}
