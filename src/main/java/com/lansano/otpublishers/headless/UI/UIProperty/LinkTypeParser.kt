package com.lansano.otpublishers.headless.UI.UIProperty

import org.json.JSONObject

/** Reads links and the close button of the UI data. */
object LinkTypeParser {
    @JvmStatic
    fun parseLinkType(json: JSONObject, themeMode: Int, useLinkColor: Boolean): LinkProperty = LinkProperty().apply {
        url = json.optString("url")
        // A missing show flag counts as shown.
        show = json.optBoolean("show", true).toString()
        // A null default: with no link colour and no text colour, the link text colour stays null.
        linkTextProperty = ButtonUiPropertyParser.parseLinkTextProperty(json, themeMode, useLinkColor, null)
        linkVoiceOverText = json.optString("linkVoiceOverText")
    }

    /** The close button's text button; showAsLink comes from the JSON as "true" or "false". */
    @JvmStatic
    fun parseCloseButton(json: JSONObject, themeMode: Int): CloseButtonProperty = CloseButtonProperty().apply {
        textButton = ButtonUiPropertyParser.parseButtonProperty(json, themeMode)
        // A missing showAsLink gives "false".
        textButton.showAsLink = json.optBoolean("showAsLink").toString()
    }
}
