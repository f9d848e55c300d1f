package com.lansano.otpublishers.headless.UI.UIProperty

import android.graphics.Typeface
import android.widget.TextView

/** A text's font: size in sp, a font name registered in OTConfiguration, a family and a style. */
class FontProperty {
    /**
     * Each value stays null when the UI data leaves it out or empty.
     */
    var fontSize: String? = null
    var fontName: String? = null
    var fontFamily: String? = null

    /** "bold", "italic", "bold_italic" or "normal". */
    var textStyle: String? = null

    /**
     * Another name for textStyle; reading and writing both go to the same field.
     */
    var fontTextStyle: String?
        get() = textStyle
        set(value) {
            textStyle = value
        }

    companion object {
        /** The Typeface style for textStyle; the view's own style when textStyle names none. */
        @JvmStatic
        fun getTypefaceStyle(view: TextView, textStyle: String?): Int = when (textStyle?.lowercase()) {
            "bold" -> Typeface.BOLD
            "italic" -> Typeface.ITALIC
            "bold_italic", "bolditalic" -> Typeface.BOLD_ITALIC
            "normal" -> Typeface.NORMAL
            else -> view.typeface?.style ?: Typeface.NORMAL
        }

        /**
         * Same as getTypefaceStyle: names match in any case, unknown names keep the view's style,
         * and no typeface counts as normal.
         */
        @JvmStatic
        fun resolveStyle(view: TextView, textStyle: String?): Int = getTypefaceStyle(view, textStyle)
    }
}
