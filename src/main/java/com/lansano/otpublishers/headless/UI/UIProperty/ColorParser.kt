package com.lansano.otpublishers.headless.UI.UIProperty

import org.json.JSONObject

/**
 * A missing key gives "" in either mode, never null; dark mode never falls back to the light
 * colour.
 */
object ColorParser {
    /** The dark colour in dark mode (themeMode 11), else the light one. */
    @JvmStatic
    fun getColorForMode(lightColor: String, themeMode: Int, darkColor: String): String =
        if (themeMode == 11) darkColor else lightColor

    /** The colour json gives under key, or under key + "Dark" in dark mode. */
    @JvmStatic
    fun getColorForMode(json: JSONObject, key: String, themeMode: Int): String =
        getColorForMode(json.optString(key), themeMode, json.optString(key + "Dark"))
}
