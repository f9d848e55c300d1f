package com.lansano.otpublishers.headless.UI.TVUI.datautils

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper

/** Texts of the stored preference center data that the TV lists show; load reads them. */
class TvPcDataManager private constructor() {
    /** What a list shows when its filters leave nothing (pcUIData.searchBar.searchNoResultsFoundText). */
    var noResultsText: String? = null

    fun load(context: Context) {
        val pcData = CmpConsentHelper.parseJsonOrEmpty(
            OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_PC_DATA", "")
        )
        noResultsText = pcData.optJSONObject("pcUIData")?.optJSONObject("searchBar")?.optString("searchNoResultsFoundText")
    }

    companion object {
        private val instance = TvPcDataManager()

        @JvmStatic
        fun getInstance(): TvPcDataManager = instance
    }
}
