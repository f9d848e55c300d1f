package com.lansano.otpublishers.headless.UI.UIProperty

/** A link of the UI data: its URL, its text and whether it is shown ("true" or "false"). */
class LinkProperty {
    var url: String? = null
    /**
     * Null until set; the parser writes "true" when the UI data has no show flag.
     */
    var show: String? = null
    var linkTextProperty: TextProperty = TextProperty()
    var linkVoiceOverText: String? = null

    /** On TV the link is shown as a QR code of its URL when it is shown at all. */
    val qrCodeEnabled get() = show
    /**
     * Both give the same linkTextProperty object.
     */
    val qrCodeTextProperty get() = linkTextProperty
    val textProperty get() = linkTextProperty
}
