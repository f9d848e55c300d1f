package com.lansano.otpublishers.headless.UI.Helper

import android.graphics.Color
import android.view.KeyEvent
import android.widget.ImageButton
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty

/** TV helpers, called on a TVUtils() or as TVUtils.x. */
class TVUtils {
    /**
     * The instance methods forward to the companion's, for callers that hold a TVUtils().
     */
    fun resolveKeyCode(keyCode: Int, event: KeyEvent): Int = ButtonUIHelper.getKeyAction(keyCode, event)

    fun getLighterColor(color: String): String = Companion.getLighterColor(color)

    /** An image button in the close button's focus colours (its text button's) while focused, else tinted textColor. */
    fun setupButton(hasFocus: Boolean, property: CloseButtonProperty?, button: ImageButton, textColor: String?) =
        ButtonUIHelper.applyImageStyle(hasFocus, property?.textButton, button, textColor)

    companion object {
        fun resolveKeyCode(keyCode: Int, event: KeyEvent): Int = ButtonUIHelper.getKeyAction(keyCode, event)

        /** color ("#RRGGBB") a fifth of the way to white; an unreadable colour gives "". */
        fun getLighterColor(color: String): String = try {
            val c = Color.parseColor(color)
            // Moves each channel a fifth of its distance to 255, rounded down: 0 gives 51
            // (#333333), 128 gives 153 (#999999).
            fun lighter(v: Int) = v + (255 - v) / 5
            // Alpha is dropped, so an "#AARRGGBB" input comes out as "#RRGGBB".
            String.format("#%02X%02X%02X", lighter(Color.red(c)), lighter(Color.green(c)), lighter(Color.blue(c)))
        } catch (e: IllegalArgumentException) {
            ""
        }
    }
}
