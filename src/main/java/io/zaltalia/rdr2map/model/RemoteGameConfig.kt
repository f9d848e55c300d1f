package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Custom remote game config. This includes things like the game url, CDN url, etc.
 */
@JsonClass(generateAdapter = true)
class RemoteGameConfig(
    /**
     * Game site URL
     */
    @Json(name = "url")
    val gameUrl: String,
    /**
     * CDN base URL
     */
    @Json(name = "cdn_url")
    val cdnUrl: String,
    /**
     * Base tile URL
     */
    @Json(name = "tiles_base_url")
    val tilesBaseUrl: String,
    /**
     * Whether presets are enabled; defaults to true when absent.
     */
    @Json(name = "presets_enabled")
    val presetsEnabled: Boolean = true,

    /**
     * URL of the marker sprite
     */
    @Json(name = "marker_sprite_url")
    val markerSpriteUrl: String,
)
