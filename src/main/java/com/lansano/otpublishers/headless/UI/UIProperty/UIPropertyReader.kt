package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.PreferenceCenterDataMapper
import org.json.JSONObject

/** The saved preference center's styling (pcUIData) in the device theme's colours. */
class UIPropertyReader(context: Context) {
    private val mapper = PreferenceCenterDataMapper(FontUtils.getThemeMode(context, null), context)
    private val pcUIData: JSONObject? = CmpConsentHelper.parseJsonOrEmpty(
        OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_PC_DATA", "")
    ).optJSONObject("pcUIData")

    /** The back button of pcUIData.buttons, or null. */
    fun getBackButtonUiProperty(): BackButtonUiProperty? =
        pcUIData?.optJSONObject("buttons")?.optJSONObject("backButton")?.let { mapper.parseBackButton(it) }

    /** The colours of pcUIData.general, or null. */
    fun getDetailProperty(): DetailProperty? = pcUIData?.optJSONObject("general")?.let { mapper.detailProperty(it) }
}

/** The saved vendor list UI data (vendorListUIData) for a theme mode (11 dark). */
class UIConfigLoader(val themeMode: Int, context: Context) {
    val vendorListUIData: JSONObject = CmpConsentHelper.parseJsonOrEmpty(
        OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_VENDOR_DATA", "")
    ).optJSONObject("vendorListUIData") ?: JSONObject()
}
