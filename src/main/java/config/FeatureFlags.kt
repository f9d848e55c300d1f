package config

import android.content.Context
import android.content.Intent
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.ui.MapActivity

/**
 * The build's settings: which game this app shows, where its backend is and which parts are on.
 */
class FeatureFlags private constructor() {
    /** The game whose data the app loads (game 1 also has the Nazar cycles). */
    val gameId: Int = 1
    /** This app's map id; the reset and layer options read it. */
    val mapId: Int = 1
    /** Sent as the game data's "mapbox" query: this app draws with Google Maps. */
    val isMapbox: Boolean = false
    /** 1 applies the loaded Nazar cycle filters after the splash. */
    val trackingMode: Int = 1
    /**
     * Fixed values for this build; callers read them through instance.
     */
    val layersEnabled: Boolean = true
    val showSaveButton: Boolean = true
    val shouldUseExpandableMenuInsteadOfScrolling: Boolean = false
    /** Category icons come from the downloaded icon set rather than the CDN. */
    val localIcons: Boolean = true
    /** Leaves the category icons out of the asset download. */
    val skipIconDownload: Boolean = false
    /** 10 draws the 32-pixel markers at double size. */
    val markerSizeMode: Int = 0
    /**
     * Read from resources on every access, so App.instance must exist first.
     */
    val productId: String get() = App.instance.getString(R.string.pro_product_id)
    /** The backend's base URL, a resource so that a build can point it elsewhere. */
    val baseUrl: String get() = App.instance.getString(R.string.api_base_url)

    var isMapsSdkReady: Boolean = false
    /**
     * Set only through cacheGameData; null until the first call.
     */
    var cachedGameData: GameData? = null
        private set

    fun cacheGameData(gameData: GameData) {
        cachedGameData = gameData
    }

    /**
     * Every map intent opens MapActivity.
     */
    fun createMapIntent(context: Context): Intent = Intent(context, MapActivity::class.java)

    fun skipLocationCategories(): Boolean = false

    /** 5 draws the styled Google base map, 20 allows rotation, 80 shows region labels. */
    fun mapVariant(): Int = 0

    /**
     * Fixed true: this build always treats its maps as having regions.
     */
    fun hasRegions(): Boolean = true

    companion object {
        /**
         * The only instance; the private constructor keeps every caller on these same values.
         */
        val instance: FeatureFlags = FeatureFlags()
    }
}
