package com.lansano.otpublishers.headless.UI.Helper

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class FontUtils {
    companion object {
        private var typeface: Typeface? = null

        /** Sets the typeface applyText gives to texts; null keeps each view's own. */
        @JvmStatic
        fun initialize(context: Context, typeface: Typeface?) {
            this.typeface = typeface
        }

        @JvmStatic
        fun applyText(context: Context, textView: TextView, text: String?) {
            textView.text = text
            typeface?.let { textView.typeface = it }
        }

        /** Opens the sheet fully, so that it is never left half shown. */
        @JvmStatic
        fun setDialogLayout(activity: Activity?, bottomSheetDialog: BottomSheetDialog?) {
            val sheet = bottomSheetDialog?.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            ) ?: return
            with(BottomSheetBehavior.from(sheet)) {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
