package com.lansano.otpublishers.headless.UI.UIProperty

/** A link of the UI data: its URL, its text and whether it is shown ("true" or "false"). */
class LinkProperty {
    var url: String? = null
    var show: String? = null
    var linkTextProperty: TextProperty = TextProperty()
    var linkVoiceOverText: String? = null
}
