/*
 * Fills a RecyclerView list on the Illustrations screen from a JSONArray of purpose strings, with
 * two summary rows before the purposes and a powered-by footer after them. Every row inflates the
 * same layout, and onBindViewHolder chooses the visible views by position: 0 is the summary
 * description, 1 is the summary title, 2 to n+1 are the purposes and n+2 is the footer. Each row
 * is styled in a fixed order: text, then the adapter-wide color, then typeface, property color and
 * size from DetailProperty. A typeface registered in OTConfiguration is preferred over a font
 * family. Any exception while binding is caught and logged, and the row keeps whatever state it
 * had reached.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.Helper.TypefaceHelper
import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.ui.OtTextStyler
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import org.json.JSONArray

/**
 * vendorUiProperty, when present, styles the purpose rows, uiProperty styles the two summary rows,
 * and privacyCenterData supplies the footer's text style. textColor must be a string that
 * Color.parseColor accepts, or the bind throws and the exception is logged.
 */
internal class IllustrationsAdapter(
    private val context: Context,
    private val purposeItems: JSONArray,
    private val textColor: String,
    private val vendorUiProperty: DetailProperty?,
    private val otConfig: OTConfiguration?,
    private val uiProperty: DetailProperty,
    private val privacyCenterData: PcData
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Text for the summary title row (position 1), with the next field holding the description row
     * (position 0). Each row is shown only when CommonUtils.isNullOrEmpty reports its text as
     * non-empty.
     */
    private val summaryTitle = ""
    private val summaryDescription = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            AppResources.LayoutIds.illustrations_purpose_item,
            parent, false
        )
        // Every position gets the same view type and layout, so a row's role is decided only in
        // onBindViewHolder.
        return IllustrationViewHolder(v)
    }

    override fun getItemCount(): Int {
        // Two summary rows come before the purposes and one footer row after them. With 4 purposes
        // the list has 7 rows: positions 2 to 5 hold purposes 0 to 3, and position 6 is the
        // footer.
        return purposeItems.length() + 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val illustrationViewHolder: IllustrationViewHolder = holder as IllustrationViewHolder
        // Keeps this holder out of the recycle pool, so its views are never handed to another
        // position. The branches below can therefore change only the visibilities they need, such
        // as the divider that is hidden only at position 2.
        illustrationViewHolder.setIsRecyclable(false)
        try {
            // The footer check must come before the position > 1 branch, because the footer
            // position is also above 1 and getString(position - 2) would read one past the array's
            // end and throw. With an empty array the footer is at position 2 and is caught here
            // first.
            if (position == purposeItems.length() + 2) {
                illustrationViewHolder.purposeText.visibility = View.GONE
                illustrationViewHolder.titleText.visibility = View.GONE
                illustrationViewHolder.descriptionText.visibility = View.GONE

                //Illustrations Powered by Text
                OtTextStyler.applyTextStyle(
                    illustrationViewHolder.poweredByLogo,
                    otConfig,
                    privacyCenterData.pcUiProperty
                )

                // Returns early so the footer is not styled as a purpose row.
                return
            } else if (position > 1) {
                if (position == 2) {
                    illustrationViewHolder.divider.visibility = View.GONE // To hide divider for the first item
                }
                // Header visibility is set explicitly for every purpose row; the summary and
                // powered-by views belong to the other rows.
                illustrationViewHolder.itemHeader.visibility = View.VISIBLE
                illustrationViewHolder.titleText.visibility = View.GONE
                illustrationViewHolder.descriptionText.visibility = View.GONE
                illustrationViewHolder.poweredByLogo.visibility = View.GONE
                // Position 2 maps to index 0 of purposeItems. getString throws for an entry that
                // is not a string, and the catch below logs it.
                FontUtils.applyText(
                    context,
                    illustrationViewHolder.purposeText,
                    purposeItems.getString(position - 2)
                )
                // The adapter-wide color is set first, and applyFont may then replace it with the
                // vendor property's color.
                illustrationViewHolder.purposeText.setTextColor(Color.parseColor(textColor))
                vendorUiProperty?.let {
                    applyFont(illustrationViewHolder)
                }
            } else if (position == 0) {
                illustrationViewHolder.purposeText.visibility = View.GONE
                illustrationViewHolder.titleText.visibility = View.GONE
                illustrationViewHolder.poweredByLogo.visibility = View.GONE
                // The description row is shown and styled only when it has non-empty text;
                // otherwise it is set to GONE so the row takes no space.
                if (!CommonUtils.isNullOrEmpty(summaryDescription)) {
                    illustrationViewHolder.descriptionText.visibility = View.VISIBLE
                    FontUtils.applyText(
                        context,
                        illustrationViewHolder.descriptionText,
                        summaryDescription
                    )
                    illustrationViewHolder.descriptionText.setTextColor(Color.parseColor(textColor))
                    applyFontWithStyle(
                        illustrationViewHolder.descriptionText,
                        uiProperty.detailsSummaryDescriptionTextProperty.fontProperty
                    )
                    FontUtils.applyTextColor(
                        illustrationViewHolder.descriptionText,
                        uiProperty.detailsSummaryDescriptionTextProperty.textColor
                    )
                    // Size is applied last. A non-numeric fontSize throws inside applyTextSize and
                    // ends this bind in the catch below.
                    applyTextSize(illustrationViewHolder.descriptionText, uiProperty.detailsSummaryDescriptionTextProperty)
                } else {
                    illustrationViewHolder.descriptionText.visibility = View.GONE
                }
            } else if (position == 1) {
                illustrationViewHolder.purposeText.visibility = View.GONE
                illustrationViewHolder.descriptionText.visibility = View.GONE
                illustrationViewHolder.poweredByLogo.visibility = View.GONE
                if (!CommonUtils.isNullOrEmpty(summaryTitle)) {
                    illustrationViewHolder.titleText.visibility = View.VISIBLE
                    illustrationViewHolder.titleText.text = summaryTitle
                    illustrationViewHolder.titleText.setTextColor(Color.TRANSPARENT)

                    // Marks the title as a heading for accessibility services such as screen
                    // readers.
                    ViewCompat.setAccessibilityHeading(illustrationViewHolder.titleText, true)

                    applyFontWithStyle(
                        illustrationViewHolder.titleText,
                        uiProperty.detailsSummaryTitleTextProperty.fontProperty
                    )

                    FontUtils.applyTextColor(
                        illustrationViewHolder.titleText,
                        uiProperty.detailsSummaryTitleTextProperty.textColor
                    )
                    applyTextSize(
                        illustrationViewHolder.titleText,
                        uiProperty.detailsSummaryTitleTextProperty
                    )
                } else illustrationViewHolder.titleText.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any failure in the steps above, such as an unparseable color or font size, is logged
            // here instead of crashing the list. Views changed before the failure keep their new
            // state.
            ErrorLogHelper.log(
                e,
                StringBuilder("error while rendering purpose items in Illustrations screen "),
                Log.ERROR,
                "OneTrust"
            )
        }
    }

    /**
     * Styles a purpose row from the summary description property of vendorUiProperty, applying
     * size, then color, then typeface. A null property is logged, and every step is then skipped
     * through the safe calls.
     */
    private fun applyFont(itemHolder: IllustrationViewHolder) {
        if (null == vendorUiProperty) {
            OTLogger.log("SafeUnWrapUtil", Log.ERROR, "Null value detected: vendorDetailsUIProperty")
        }
        vendorUiProperty?.detailsSummaryDescriptionTextProperty?.let { textProperty ->
            applyTextSize(itemHolder.purposeText, textProperty)
        }

        vendorUiProperty?.detailsSummaryDescriptionTextProperty?.textColor?.let { color ->
            FontUtils.applyTextColor(itemHolder.purposeText, color)
        }

        vendorUiProperty?.detailsSummaryDescriptionTextProperty?.let { textProperty ->
            val fontProperty = textProperty.fontProperty
            val view = itemHolder.purposeText
            val fontName = fontProperty.fontName
            // A typeface registered in OTConfiguration takes precedence over the font family
            if (!CommonUtils.isNullOrEmpty(fontName) && otConfig != null) {
                val otTypeface = otConfig.getOtTypeFaceMap(fontName)
                if (otTypeface != null) {
                    view.typeface = otTypeface
                    // Because let is inlined, this returns from applyFont itself, so the font
                    // family and style fallbacks are skipped.
                    return
                }
            }
            // Both fallbacks share the style computed from textStyle. A non-empty fontFamily
            // builds a new typeface; otherwise TypefaceHelper applies the style to the view.
            val style = FontProperty.getTypefaceStyle(view, fontProperty.textStyle)
            if (!CommonUtils.isNullOrEmpty(fontProperty.fontFamily)) {
                view.typeface = Typeface.create(fontProperty.fontFamily, style)
                return
            }
            TypefaceHelper.applyTypefaceStyle(view, style)
        }
    }

    /**
     * Resolves a summary view's typeface in three steps: a typeface registered under fontName in
     * otConfig, else fontFamily with the computed style, else the view's current typeface rebuilt
     * with that style.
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
        // A null or empty size leaves the view unchanged. A value such as "14" becomes 14f through
        // setTextSize(float), which Android reads as scaled pixels, while "abc" makes toFloat
        // throw.
        if (!CommonUtils.isNullOrEmpty(textProperty.fontProperty.fontSize)) {
            val fontSize = textProperty.fontProperty.fontSize
            if (null == fontSize) {
                OTLogger.log("SafeUnWrapUtil", Log.ERROR, "Null value detected: uiProperty.fontProperty.fontSize")
            }
            fontSize?.toFloat()?.let { view.setTextSize(it) }
        }
    }

    /**
     * Holds the views of the illustrations_purpose_item layout, looked up once per holder. Each
     * row shows only some of them.
     */
    class IllustrationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val purposeText: TextView
        val itemHeader: RelativeLayout
        val divider: View
        val descriptionText: TextView
        val titleText: TextView
        val poweredByLogo: TextView

        init {
            purposeText = itemView.findViewById(AppResources.IdRes.illustration_purpose_item)
            itemHeader = itemView.findViewById(AppResources.IdRes.illustration_item_header)
            divider = itemView.findViewById(AppResources.IdRes.illustration_purpose_item_divider)
            descriptionText = itemView.findViewById(AppResources.IdRes.general_vendor_description)
            titleText = itemView.findViewById(AppResources.IdRes.general_vendor_sdk_list_title)
            poweredByLogo = itemView.findViewById(AppResources.IdRes.view_powered_by_logo)
        }
    }
}
