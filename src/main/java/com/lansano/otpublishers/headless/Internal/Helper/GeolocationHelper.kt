package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import org.json.JSONException
import org.json.JSONObject

class GeolocationModel(val country: String, val state: String)

/**
 * Locations are kept as {"country": .., "state": ..}: type 2 is where the data was downloaded
 * (saved from the banner's appConfig), type 3 where consent was given.
 */
class GeolocationHelper(context: Context) {
    private val preferences = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences()

    fun getGeolocation(type: Int): GeolocationModel? = parseGeolocation(preferences.getString(key(type), null))

    fun saveGeolocation(country: String, type: Int, state: String) {
        val location = JSONObject().put("country", country).put("state", state)
        // A later save of the same type replaces the earlier one.
        preferences.edit().putString(key(type), location.toString()).apply()
    }

    /**
     * Any type other than 3 reads and writes the downloaded location, 2 and also any other number.
     */
    private fun key(type: Int) =
        if (type == 3) "OT_CONSENT_GIVEN_GEO_LOCATION" else "OT_DATA_DOWNLOADED_GEO_LOCATION"

    companion object {
        /** Null for a missing or unreadable location or one without a country. */
        @JvmStatic
        fun parseGeolocation(json: String?): GeolocationModel? = try {
            // A null json becomes the empty string, which fails to parse and so gives null.
            val location = JSONObject(json ?: "")
            // A location without a state still parses; its state is the empty string.
            if (location.optString("country").isEmpty()) null
            else GeolocationModel(location.optString("country"), location.optString("state"))
        } catch (e: JSONException) {
            null
        }
    }
}
