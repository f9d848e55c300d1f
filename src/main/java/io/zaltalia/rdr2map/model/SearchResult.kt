package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both lists are required in JSON; either may be empty.
 */
@JsonClass(generateAdapter = true)
class SearchResult(
  // Ids of the matching locations
  @Json(name = "locations")
  val locations: List<Int>,
  // Matching notes
  @Json(name = "notes")
  val notes: List<String>,
)
