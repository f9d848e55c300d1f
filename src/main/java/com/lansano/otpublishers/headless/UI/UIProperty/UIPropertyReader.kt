package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.cmp.PreferenceCenterDataMapper
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader
import org.json.JSONObject

/** The saved preference center's styling (pcUIData) in the device theme's colours. */
class UIPropertyReader(context: Context) {
    /**
     * Each colour is picked for the device's current theme mode at construction.
     */
    private val mapper = PreferenceCenterDataMapper(FontUtils.getThemeMode(context, null), context)
    /**
     * Read once when the reader is made, so data saved later is not seen. It is null when nothing
     * is saved or there is no pcUIData, and then both getters return null.
     */
    private val pcUIData: JSONObject? = PreferenceCenterDataReader.getPreferenceCenterJson(context)?.optJSONObject("pcUIData")

    /** The back button of pcUIData.buttons, or null. */
    fun getBackButtonUiProperty(): BackButtonUiProperty? =
        pcUIData?.optJSONObject("buttons")?.optJSONObject("backButton")?.let { mapper.parseBackButton(it) }

    /** The colours of pcUIData.general, or null. */
    fun getDetailProperty(): DetailProperty? = pcUIData?.optJSONObject("general")?.let { mapper.detailProperty(it) }
}

/**
 * The vendor detail sheet's loader of the vendor list UI data. The sheet reads what it shows of it
 * through PreferenceCenterDataMapper.getVendorDetailData, so the loader keeps nothing.
 */
class UIConfigLoader(themeMode: Int, context: Context)
