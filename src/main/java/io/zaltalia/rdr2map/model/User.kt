/*
 * Holds an account's identity, its token, membership flags, location and tracked category id sets,
 * and its presets and notes; every field is required and non-null, and Moshi maps the fields from
 * snake_case keys such as api_token.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class User(
	@Json(name = "id") val id: Int,
	@Json(name = "username") val username: String,
	@Json(name = "email") val email: String,
	@Json(name = "api_token") val authToken: String,
	@Json(name = "locations") val locations: Set<Int>,
	@Json(name = "is_pro") val isPro: Boolean,
	@Json(name = "is_member") val isMember: Boolean,
	@Json(name = "has_ign_plus") val hasIgnPlus: Boolean,
	@Json(name = "tracked_category_ids") val trackedCategoryIds: Set<Int>,
	@Json(name = "presets") val presets: List<Preset>,
	@Json(name = "notes") val notes: List<Note>,
)
