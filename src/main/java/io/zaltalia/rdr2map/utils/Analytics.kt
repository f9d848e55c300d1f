/*
 * Sends Firebase Analytics events and sets default event parameters that the SDK attaches to later
 * events. logGameLoaded, logUserType and logMapSelected only write default parameters. Most
 * interaction methods go through logEngagement, which adds two fixed fields and passes the map to
 * logEvent. logEvent turns the map into a Bundle and logs it under the given name. The user type
 * is read from the app store each time it is used, so it reflects the user state at the moment of
 * the call.
 */
package io.zaltalia.rdr2map.utils

import android.os.Bundle
import app.store.AppStore
import com.google.firebase.analytics.FirebaseAnalytics
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.MapData

object Analytics {
    fun logGameLoaded(gameData: GameData) {
        Bundle().apply {
            putString("game_name", gameData.slug)
            // maps must not be empty, because first() throws on an empty list.
            putString("map_name", gameData.maps.first().slug)
            putString("source_platform", "android")
            putString("user_type", userType)
            FirebaseAnalytics.getInstance(App.instance).setDefaultEventParameters(this)
        }
    }

    fun logUserType() {
        Bundle().apply {
            putString("user_type", userType)
            FirebaseAnalytics.getInstance(App.instance).setDefaultEventParameters(this)
        }
    }

    /**
     * A missing user gives "anonymous". A user with isMember or either subscription flag gives
     * "subscriber", even when isPro is also set. Only a user with isPro and neither of those gives
     * "pro".
     */
    private val userType: String get() = when (val user = AppStore.store.state.userState.user) {
        null -> "anonymous"
        else -> when {
            user.isMember || user.hasIgnPlus -> "subscriber"
            user.isPro -> "pro"
            else -> "regular"
        }
    }

    fun logMapSelected(newMap: MapData) {
        // The engagement event is logged before map_name changes, so it may still carry the
        // previous map's default.
        logEngagement("map selected")
        Bundle().apply {
            putString("map_name", newMap.slug)
            FirebaseAnalytics.getInstance(App.instance).setDefaultEventParameters(this)
        }
    }

    fun logAddNote() { logEngagement("add note") }
    fun logAddPreset() { logEngagement("add preset") }
    fun logCategoryTracked(category: Category) { logEngagement("track category") }
    fun logDeleteNote() { logEngagement("delete note") }
    fun logDeletePreset() { logEngagement("delete preset") }
    fun logLocationFound(location: Location) { logEngagement("found") }
    fun logLocationPopupOpened(location: Location) { logEngagement("location popup opened") }
    fun logLocationUnfound(location: Location) { logEngagement("unfound") }
    fun logSearch(searchTerm: String) {  logEngagement("search") }
    /**
     * These call logEvent directly, so each appears under its own event name without the
     * engagement and interaction_type fields.
     */
    fun logShareCompleted() { logEvent("share_completed") }
    fun logLocationLinkCopied() { logEngagement("location link copy") }
    fun logNoteLinkCopied() { logEngagement("note link copy") }
    fun logShareStarted() {}
    fun logUpgradeCancelled() { logEvent("upgrade_cancelled") }
    fun logUpgradeCompleted() { logEvent("upgrade_completed") }
    fun logUpgradeInfoShown() { logEvent("upgrade_info_shown") }
    fun logUpgradeStarted() { logEvent("upgrade_started") }

    /**
     * The given map is modified in place, overwriting any existing engagement or interaction_type
     * keys. For example, logEngagement("search") logs event "engagement" with engagement="1" (a
     * String, not an Int) and interaction_type="search".
     */
    fun logEngagement(interactionName: String, params: MutableMap<String, Any> = mutableMapOf()) {
        params["engagement"] = "1"
        params["interaction_type"] = interactionName
        logEvent("engagement", params)
    }

    fun logEvent(eventName: String, params: MutableMap<String, Any> = mutableMapOf()) {
        // Values that are not String, Int or Boolean are dropped here without any error.
        val bundle = params.mapToBundle()
        FirebaseAnalytics.getInstance(App.instance).logEvent(eventName, bundle)
    }
}
