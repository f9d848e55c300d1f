package com.lansano.otpublishers.headless.UI.Helper

import android.widget.TextView

object TypefaceHelper {
    /** Gives the view's own typeface the style (Typeface.BOLD ...). */
    @JvmStatic
    fun applyTypefaceStyle(view: TextView, style: Int) {
        // Keeps the current family; a null typeface makes Android start from the default one.
        view.setTypeface(view.typeface, style)
    }
}
