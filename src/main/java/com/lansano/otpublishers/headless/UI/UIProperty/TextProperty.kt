package com.lansano.otpublishers.headless.UI.UIProperty

/** A text's content and styling from the UI data; colours are "#RRGGBB" strings. */
class TextProperty {
    var text: String? = null

    /** "true" or "false". */
    var visible: String? = null

    /** "true" or "false". */
    var show: String? = null

    var textColor: String? = null

    /** "left", "center", "right", "start" or "end" (FontUtils.parseTextAlignment). */
    var textAlignment: String? = null

    /**
     * Never null: a fresh FontProperty until a parser replaces it.
     */
    var fontProperty: FontProperty = FontProperty()

    /** The TV screens' names: whether the text shows, and its colour. */
    val showText get() = show
    /**
     * Both just read show and textColor, so writing those changes these.
     */
    val color get() = textColor
}
