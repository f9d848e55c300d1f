/*
 * Moshi model mapping integer keys to lists of DisplayGroupType entries under categories.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayGroups(

    @Json(name = "categories")
    val categories: Map<Int, List<DisplayGroupType>>

)
