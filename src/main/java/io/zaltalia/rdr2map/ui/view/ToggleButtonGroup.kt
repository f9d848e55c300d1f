/*
 * Tracks one selected child among its buttons, highlights it with a tint, and forwards clicks and
 * long presses to a single listener. onFinishInflate wires every child once the XML children
 * exist. Selection then changes through a click, clickButton (which routes through the same click
 * listener) or setSelection. refreshButtonColors casts each child to MaterialButton, so the group
 * may only hold MaterialButtons.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

import androidx.annotation.IdRes

import io.zaltalia.rdr2map.R

class ToggleButtonGroup
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // -1 means nothing is selected yet, leaving every button transparent.
    private var selectedId: Int = -1
    private var buttonCheckedListener: OnButtonCheckedListener? = null

    interface OnButtonCheckedListener {
        fun onButtonLongPressed(group: ToggleButtonGroup, @IdRes buttonId: Int): Boolean
        fun onButtonChecked(group: ToggleButtonGroup, @IdRes buttonId: Int, checked: Boolean)
    }

    // Only children present at inflation get listeners; children added later are neither wired nor
    // safe to leave as non-MaterialButtons.
    override fun onFinishInflate() {
        super.onFinishInflate()

        for (i in 0 until childCount) {
            val child =  getChildAt(i)
            child.setOnClickListener {
                selectedId = it.id
                refreshButtonColors()
                // checked is always true; clicking the already selected button fires the callback
                // again, and nothing reports an uncheck.
                buttonCheckedListener?.onButtonChecked(this, it.id, true)
            }

            child.setOnLongClickListener {
                // Without a listener this returns false, so the long press is not consumed.
                buttonCheckedListener?.onButtonLongPressed(this, it.id) ?: false
            }
        }

        refreshButtonColors()
    }

    fun refreshButtonColors() {
        // Highlight the selected button, clear the others
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val button = child as MaterialButton
            if (selectedId == button.id) {
                button.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.rdr2_yellow))
            } else {
                button.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            }
        }
    }

    fun setOnButtonCheckedListener(listener: OnButtonCheckedListener) {
        buttonCheckedListener = listener
    }

    // Unlike clickButton, this updates the highlight without notifying the listener.
    fun setSelection(@IdRes buttonId: Int) {
        selectedId = buttonId
        refreshButtonColors()
    }

    fun clickButton(@IdRes id: Int) {
        // performClick runs the child's click listener, so the selection, recolor and callback all
        // happen as for a real tap.
        findViewById<View>(id).performClick()
    }
}
