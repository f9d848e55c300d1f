/*
 * Binds a vendor detail list from a JSONArray of purpose strings. Position 0 is a summary
 * description row, position 1 is a summary title row, one row follows for each purpose, and a
 * final row has its text views hidden. All rows share one layout, and onBindViewHolder chooses the
 * visible views by position. Purpose rows use the adapter's textColor for both the text and the
 * compound drawables (through DrawableTinter), then take optional vendor styling; summary rows
 * take font, color and size from uiProperty. A typeface registered in OTConfiguration is preferred
 * over a font family, and binding errors are caught and logged.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.Helper.TypefaceHelper
import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import org.json.JSONArray

/**
 * A null or empty summaryTitle or summaryDescription hides its row. textColor must parse with
 * Color.parseColor, or the purpose rows fail to bind and the error is logged.
 */
internal class VendorDetailsAdapter(
    private val context: Context,
    private val purposeItems: JSONArray,
    private val textColor: String,
    private val vendorUiProperty: DetailProperty?,
    private val otConfig: OTConfiguration?,
    private val summaryTitle: String?,
    private val uiProperty: DetailProperty,
    private val summaryDescription: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            AppResources.LayoutIds.vendor_details_purpose_item,
            parent, false
        )
        return VendorPurposeViewHolder(
            v
        )
    }

    override fun getItemCount(): Int {
        // Purposes plus two leading summary rows and one trailing row. For example, 3 purposes
        // give 6 rows, with purposes at positions 2 to 4 and the trailing row at 5.
        return purposeItems.length() + 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val purposeViewHolder: VendorPurposeViewHolder = holder as VendorPurposeViewHolder
        // Keeps the holder out of reuse, so visibility set for one position is never carried over
        // to another.
        purposeViewHolder.setIsRecyclable(false)
        try {
            // Checked before the position > 1 branch because the trailing row is also above 1, and
            // reading index position - 2 there would throw. It hides the three text views and
            // returns without styling.
            if (position == purposeItems.length() + 2) {
                purposeViewHolder.purposeText.visibility = View.GONE
                purposeViewHolder.titleText.visibility = View.GONE
                purposeViewHolder.descriptionText.visibility = View.GONE
                return
            } else if (position > 1) {
                // The index is the position minus the two summary rows, so position 2 reads
                // purpose 0.
                purposeViewHolder.purposeText.text = purposeItems.getString(position - 2)
                purposeViewHolder.purposeText.setTextColor(Color.parseColor(textColor))
                // The purpose row's icons take the same color as its text.
                DrawableTinter.tintCompoundDrawables(purposeViewHolder.purposeText, textColor)
                // Vendor styling runs only when a vendor property was given, and it may override
                // the color set above.
                vendorUiProperty?.let {
                    applyVendorFont(purposeViewHolder)
                }
            } else if (position == 0) {
                purposeViewHolder.purposeText.visibility = View.GONE
                purposeViewHolder.titleText.visibility = View.GONE
                purposeViewHolder.poweredByLogo.visibility = View.GONE
                if (!CommonUtils.isNullOrEmpty(summaryDescription)) {
                    purposeViewHolder.descriptionText.visibility = View.VISIBLE
                    FontUtils.applyText(
                        context,
                        purposeViewHolder.descriptionText,
                        summaryDescription
                    )
                    purposeViewHolder.descriptionText.setTextColor(Color.parseColor(textColor))

                    applyFontWithStyle(
                        purposeViewHolder.descriptionText,
                        uiProperty.detailsSummaryDescriptionTextProperty.fontProperty
                    )
                    FontUtils.applyTextColor(
                        purposeViewHolder.descriptionText,
                        uiProperty.detailsSummaryDescriptionTextProperty.textColor
                    )
                    applyTextSize(purposeViewHolder.descriptionText, uiProperty.detailsSummaryDescriptionTextProperty)
                } else {
                    purposeViewHolder.descriptionText.visibility = View.GONE
                }
            } else if (position == 1) {
                purposeViewHolder.purposeText.visibility = View.GONE
                purposeViewHolder.descriptionText.visibility = View.GONE
                purposeViewHolder.poweredByLogo.visibility = View.GONE
                if (!CommonUtils.isNullOrEmpty(summaryTitle)) {
                    purposeViewHolder.titleText.visibility = View.VISIBLE
                    purposeViewHolder.titleText.text = summaryTitle
                    // With an empty adapter color, the title keeps its layout color until the ui
                    // property's color is applied below.
                    if (!textColor.isEmpty()) {
                        purposeViewHolder.titleText.setTextColor(Color.parseColor(textColor))
                    }

                    ViewCompat.setAccessibilityHeading(purposeViewHolder.titleText, true)

                    applyFontWithStyle(
                        purposeViewHolder.titleText,
                        uiProperty.detailsSummaryTitleTextProperty.fontProperty
                    )
                    // Runs after setTextColor, so any color that FontUtils sets here replaces
                    // textColor.
                    FontUtils.applyTextColor(
                        purposeViewHolder.titleText,
                        uiProperty.detailsSummaryTitleTextProperty.textColor
                    )
                    applyTextSize(purposeViewHolder.titleText, uiProperty.detailsSummaryTitleTextProperty)
                } else {
                    purposeViewHolder.titleText.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // An unparseable color or a bad JSON entry ends the bind here. The row keeps what was
            // set before the failure, and the list does not crash.
            ErrorLogHelper.log(
                e,
                StringBuilder("error while rendering purpose items in Vendor detail screen "),
                Log.ERROR,
                "OneTrust"
            )
        }
    }

    /**
     * Applies size and color before the typeface. The typeface is resolved from a registered
     * typeface first, then fontFamily, and falls back to TypefaceHelper with the computed style.
     * The early returns leave the whole function because let is inlined.
     */
    private fun applyVendorFont(itemHolder: VendorPurposeViewHolder) {
        vendorUiProperty?.detailsSummaryDescriptionTextProperty?.let { textProperty ->
            applyTextSize(itemHolder.purposeText, textProperty)
            FontUtils.applyTextColor(itemHolder.purposeText, textProperty.textColor)

            val fontProperty = textProperty.fontProperty
            val view = itemHolder.purposeText
            val fontName = fontProperty.fontName
            // A typeface registered in OTConfiguration takes precedence over the font family
            if (!CommonUtils.isNullOrEmpty(fontName) && otConfig != null) {
                val otTypeface = otConfig.getOtTypeFaceMap(fontName)
                if (otTypeface != null) {
                    view.typeface = otTypeface
                    return
                }
            }
            val style = FontProperty.getTypefaceStyle(view, fontProperty.textStyle)
            if (!CommonUtils.isNullOrEmpty(fontProperty.fontFamily)) {
                view.typeface = Typeface.create(fontProperty.fontFamily, style)
                return
            }
            TypefaceHelper.applyTypefaceStyle(view, style)
        }
    }

    /**
     * Uses the same typeface order as applyVendorFont, but the last fallback rebuilds the view's
     * current typeface with the computed style.
     */
    private fun applyFontWithStyle(
        view: TextView,
        fontProperty: FontProperty
    ) {
        val fontName = fontProperty.fontName
        // A typeface registered in OTConfiguration takes precedence over the font family
        val otTypeface =
            if (!CommonUtils.isNullOrEmpty(fontName) && otConfig != null) otConfig.getOtTypeFaceMap(fontName) else null
        if (otTypeface != null) {
            view.typeface = otTypeface
        } else {
            val style = FontProperty.getTypefaceStyle(view, fontProperty.textStyle)
            if (!CommonUtils.isNullOrEmpty(fontProperty.fontFamily)) {
                view.typeface = Typeface.create(fontProperty.fontFamily, style)
            } else {
                view.typeface = Typeface.create(view.typeface, style)
            }
        }
    }

    private fun applyTextSize(
        view: TextView,
        textProperty: TextProperty
    ) {
        // A null, empty or non-numeric size yields null and leaves the view unchanged instead of
        // throwing. For example, "16" gives 16f, while "16sp" gives null.
        val fontSize = textProperty.fontProperty.fontSize?.takeIf { it.isNotEmpty() }?.toFloatOrNull()
        fontSize?.let {
            // The textSize setter interprets the value as scaled pixels.
            view.textSize = it
        }
    }


    /**
     * Recolors every compound drawable of a TextView with one parsed color string.
     */
    object DrawableTinter {
        // Tints all compound drawables (Start, Top, End, Bottom)
        fun tintCompoundDrawables(view: TextView, color: String) {

            // The relative array has four slots in start, top, end, bottom order, with null for
            // empty slots. SRC_IN keeps each drawable's shape and alpha but replaces its color.
            val drawables =
                view.compoundDrawablesRelative

            // iterate through the drawables
            for (drawable in drawables) {
                // if the drawable is not null
                if (drawable != null) {
                    // set the color filter
                    drawable.colorFilter = PorterDuffColorFilter(
                        Color.parseColor(color),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }

    /**
     * Holds the views of the vendor_details_purpose_item layout, looked up once per holder. Each
     * row shows only some of them.
     */
    class VendorPurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val purposeText: TextView
        val descriptionText: TextView
        val titleText: TextView
        val poweredByLogo: TextView

        init {
            purposeText = itemView.findViewById(AppResources.IdRes.vd_purpose_item)
            descriptionText = itemView.findViewById(AppResources.IdRes.general_vendor_description)
            titleText = itemView.findViewById(AppResources.IdRes.general_vendor_sdk_list_title)
            poweredByLogo = itemView.findViewById(AppResources.IdRes.view_powered_by_logo)
        }
    }
}
