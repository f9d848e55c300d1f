package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiProperty

/** Styles a screen's root and its "Powered by" footer from the UI data. */
object OtTextStyler {
    /** The screen's background colour; none keeps the layout's. */
    @JvmStatic
    fun applyScreenConfig(screen: String, backgroundColor: String?, view: View) {
        // Only null and empty are skipped; Color.parseColor throws IllegalArgumentException on a
        // malformed colour string.
        if (!backgroundColor.isNullOrEmpty()) view.setBackgroundColor(Color.parseColor(backgroundColor))
    }

    /** The footer in the list's item title colour and the app's typeface for that font, if any. */
    @JvmStatic
    fun applyTextStyle(view: TextView, otConfiguration: OTConfiguration?, pcUiProperty: PcUiProperty) {
        showPoweredBy(view)
        FontUtils.applyTextColor(view, pcUiProperty.itemTitleTextColor)
        // With no configuration, or no typeface mapped to the font name, the view keeps its
        // current typeface.
        otConfiguration?.getOtTypeFaceMap(pcUiProperty.itemTitleTextProperty.fontProperty.fontName)?.let { view.typeface = it }
    }

    /**
     * The same footer, styled from PcProperty. A missing itemTitle gives FontUtils a null colour
     * and getOtTypeFaceMap a null font name.
     */
    @JvmStatic
    fun setPoweredByLogo(view: TextView, otConfiguration: OTConfiguration?, pcProperty: PcProperty?) {
        showPoweredBy(view)
        FontUtils.applyTextColor(view, pcProperty?.itemTitle?.textColor)
        otConfiguration?.getOtTypeFaceMap(pcProperty?.itemTitle?.fontProperty?.fontName)?.let { view.typeface = it }
    }

    /**
     * Forces the footer visible even if the layout hid it.
     */
    private fun showPoweredBy(view: TextView) {
        view.visibility = View.VISIBLE
        view.setText(AppResources.string.ot_powered_by)
    }
}
