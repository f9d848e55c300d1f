/*
 * Turns JSON objects of the UI data into ButtonProperty and TextProperty values. Each colour goes
 * through ColorParser, so in themeMode 11 the value under the key plus "Dark" is used.
 * parseLinkTextProperty builds on parseTextProperty and then replaces its colour, and font reads
 * the same font keys for both.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import org.json.JSONObject

/** Reads buttons and texts of the UI data, with their colours for themeMode (11 dark). */
object ButtonUiPropertyParser {
    @JvmStatic
    fun parseButtonProperty(json: JSONObject, themeMode: Int): ButtonProperty = ButtonProperty().apply {
        text = json.optString("text")
        // In dark mode this reads "textColorDark", so JSON that gives only a light colour leaves
        // "" here.
        textColor = ColorParser.getColorForMode(json, "textColor", themeMode)
        backgroundColor = ColorParser.getColorForMode(json, "color", themeMode)
        borderColor = ColorParser.getColorForMode(json, "borderColor", themeMode)
        position = json.optInt("position")
        fontProperty = font(json)
        // The button stays VISIBLE unless "show" is explicitly false, because a missing key counts
        // as true.
        if (!json.optBoolean("show", true)) visibility = View.GONE
    }

    @JvmStatic
    fun parseTextProperty(json: JSONObject, themeMode: Int): TextProperty = TextProperty().apply {
        text = json.optString("text")
        // optString never gives null, so show is "false" only for a missing or empty text and
        // "true" otherwise.
        show = (!text.isNullOrEmpty()).toString()
        textColor = ColorParser.getColorForMode(json, "textColor", themeMode)
        textAlignment = FontUtils.parseTextAlignment(json.optString("textAlign"))
        fontProperty = font(json)
    }

    /**
     * A link's text: in its link colour (linkColor) when asked, else its text colour, and
     * defaultColor when neither is given.
     */
    @JvmStatic
    fun parseLinkTextProperty(json: JSONObject, themeMode: Int, useLinkColor: Boolean, defaultColor: String?): TextProperty =
        parseTextProperty(json, themeMode).apply {
            val linkColor = if (useLinkColor) ColorParser.getColorForMode(json, "linkColor", themeMode) else ""
            // With useLinkColor, linkColor "" and textColor "#333333" give "#333333", while both
            // empty give defaultColor, which may be null.
            textColor = linkColor.ifEmpty { textColor.orEmpty() }.ifEmpty { defaultColor }
        }

    private fun font(json: JSONObject) = FontProperty().apply {
        // Empty strings become null, so a missing key reads as unset.
        fontSize = json.optString("fontSize").ifEmpty { null }
        fontName = json.optString("fontName").ifEmpty { null }
        fontFamily = json.optString("fontFamily").ifEmpty { null }
        textStyle = json.optString("fontStyle").ifEmpty { null }
    }
}
