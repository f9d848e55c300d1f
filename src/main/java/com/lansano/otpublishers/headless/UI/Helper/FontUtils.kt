package com.lansano.otpublishers.headless.UI.Helper

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Event.OTEvent
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration

class FontUtils {
    companion object {
        /**
         * One typeface for the whole process: each initialize call replaces it for every later
         * applyText, and it stays until replaced.
         */
        private var typeface: Typeface? = null

        /** Sets the typeface applyText gives to texts; null keeps each view's own. */
        @JvmStatic
        fun initialize(context: Context, typeface: Typeface?) {
            this.typeface = typeface
        }

        @JvmStatic
        fun applyText(context: Context, textView: TextView, text: String?) {
            textView.text = text
            // Only a set typeface is applied, so a view keeps its own when initialize got null or
            // was never called.
            typeface?.let { textView.typeface = it }
        }

        /** Text with HTML markup (links, emphasis) shown as styled text. */
        @JvmStatic
        fun setHtmlText(context: Context, textView: TextView, text: String?) {
            // Goes through applyText so the shared typeface is applied; the null text it sets is
            // replaced on the next line.
            applyText(context, textView, null)
            // A null text shows as empty instead of failing.
            textView.text = Html.fromHtml(text.orEmpty(), Html.FROM_HTML_MODE_LEGACY)
        }

        /** A "#RRGGBB" colour; none or an empty one keeps the view's colour. */
        @JvmStatic
        fun applyTextColor(textView: TextView, color: String?) {
            // A non-empty colour that Color.parseColor cannot read makes it throw
            // IllegalArgumentException.
            if (!color.isNullOrEmpty()) textView.setTextColor(Color.parseColor(color))
        }

        /** Colours a switch's track and thumb; an empty colour keeps that part's own. */
        @JvmStatic
        fun setSwitchColors(context: Context, switch: SwitchCompat, trackColor: String?, thumbColor: String?) {
            // Each part is tinted on its own, so a track colour alone leaves the thumb's tint as
            // it was.
            if (!trackColor.isNullOrEmpty()) switch.trackTintList = ColorStateList.valueOf(Color.parseColor(trackColor))
            if (!thumbColor.isNullOrEmpty()) switch.thumbTintList = ColorStateList.valueOf(Color.parseColor(thumbColor))
        }

        /** The UI data's colour set to use: 11 dark, 22 light, after the device's theme. */
        @JvmStatic
        fun getThemeMode(context: Context, otConfiguration: OTConfiguration?): Int =
            if (CommonUtils.isDarkTheme(context)) 11 else 22

        /** The UI data's text alignment when it names one, else null. */
        @JvmStatic
        fun parseTextAlignment(textAlign: String?): String? =
            textAlign?.trim()?.lowercase()?.takeIf { it in listOf("left", "center", "right", "start", "end") }

        /** Applies an alignment of parseTextAlignment; null keeps the view's own. */
        @JvmStatic
        fun setTextAlignment(textView: TextView, alignment: String?) {
            // Left and right map to view start and end, so they flip in right-to-left layouts; the
            // else return leaves the alignment untouched for null or an unknown name.
            textView.textAlignment = when (alignment) {
                "left", "start" -> View.TEXT_ALIGNMENT_VIEW_START
                "center" -> View.TEXT_ALIGNMENT_CENTER
                "right", "end" -> View.TEXT_ALIGNMENT_VIEW_END
                else -> return
            }
        }

        /** Hands a UI event to the app's listener, if it set one. */
        @JvmStatic
        fun broadcastEvent(event: OTEvent, listener: OTEventListener?) {
            // The log runs only when listener is null; the event is then dropped.
            listener?.onEvent(event)
                ?: OTLogger.log("OneTrust", 6, "UI event ${event.eventType} not sent: no event listener was set.")
        }

        /** Opens the sheet fully, so that it is never left half shown. */
        @JvmStatic
        fun setDialogLayout(activity: Activity?, bottomSheetDialog: BottomSheetDialog?) {
            // Returns without change when the dialog is null or has no view with the Material
            // sheet id yet.
            val sheet = bottomSheetDialog?.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            ) ?: return
            with(BottomSheetBehavior.from(sheet)) {
                // With skipCollapsed, dragging down from expanded goes straight to hidden and
                // never stops at the collapsed height.
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
