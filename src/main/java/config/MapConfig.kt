package config

import io.zaltalia.rdr2map.model.RemoteMapConfig

/**
 * One map of the game as the app lists it; the splash builds them from the game data's maps.
 */
data class MapConfig(
    val id: Int,
    val titleText: String,
    val urlText: String,
    val isActive: Boolean?,
    val isEnabled: Boolean?,
    val isWorkInProgress: Boolean?,
    val remoteConfig: RemoteMapConfig,
) {
    /** The map's web page. */
    val url: String get() = urlText

    /** What every link into this map starts with: its page without a query. */
    val baseUrl: String get() = urlText.substringBefore('?')

    /**
     * e.g. urlText "map?x=1" and id 42 give "map?locationIds=42"; any existing query is dropped.
     */
    fun linkFor(locationId: Int): String = "$baseUrl?locationIds=$locationId"

    /**
     * noteId is appended as given, without URL encoding.
     */
    fun shareUrlFor(noteId: String): String = "$baseUrl?note=$noteId"
}
