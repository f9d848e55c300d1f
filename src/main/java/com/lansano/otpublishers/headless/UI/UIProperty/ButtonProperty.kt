package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A button of the UI data; colours are "#RRGGBB" strings, flags "true" or "false". */
class ButtonProperty {
    var text: String? = null
    var textColor: String? = null
    var backgroundColor: String? = null
    var borderColor: String? = null
    var focusColor: String? = null
    var focusTextColor: String? = null
    var focusBorderColor: String? = null
    /**
     * showAsLink and showText hold "true" or "false" as text; null reads as false with toBoolean.
     */
    var showAsLink: String? = null
    var showText: String? = null
    var position: Int = 0
    /**
     * Visible unless applyVisibility or the parser's show flag changes it; GONE also frees the
     * button's space.
     */
    var visibility: Int = View.VISIBLE
    var fontProperty: FontProperty = FontProperty()

    fun applyVisibility(visibility: Int) {
        this.visibility = visibility
    }

    /** The TV screens' names for the values above. */
    val focusBackgroundColor get() = focusColor

    fun getButtonVisibility(): Int = visibility

    /**
     * JvmName keeps these apart from the getters the properties text and textColor already make on
     * the JVM, which would clash.
     */
    @JvmName("textOf")
    fun getText(): String? = text

    @JvmName("textColorOf")
    fun getTextColor(): String? = textColor

    fun text(): String? = text

    fun color(): String? = textColor

    /* The TV lists' names: the focus colours, a highlight (the focus colour) that gives the filters the menu's look. */
    val focusedBackgroundColor get() = focusColor
    val focusedTextColor get() = focusTextColor
    val highlightColor get() = focusColor

    /** A named style of the button; without one the TV vendor list colours its filters itself. */
    var styleName: String? = null

    fun buttonText(): String? = text

    fun getButtonText(): String? = text

    /** The text colour, or null when none is set. */
    fun resolvedTextColor(): String? = textColor?.takeIf { it.isNotEmpty() }
}
