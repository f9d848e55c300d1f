package io.zaltalia.rdr2map.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard shown for the window the view is attached to.
 */
fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flags 0 hide the keyboard even when the user opened it explicitly.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
