package com.lansano.otpublishers.headless.UI.TVUI.datautils

import android.content.Context
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader

/** Texts of the stored preference center data that the TV lists show; load reads them. */
class TvPcDataManager private constructor() {
    /** What a list shows when its filters leave nothing (pcUIData.searchBar.searchNoResultsFoundText). */
    var noResultsText: String? = null

    fun load(context: Context) {
        // Null when no preference center data is stored or it lacks pcUIData or searchBar; a
        // missing text key gives "" instead. Each call replaces the earlier value.
        noResultsText = PreferenceCenterDataReader.getPreferenceCenterJson(context)
            ?.optJSONObject("pcUIData")?.optJSONObject("searchBar")?.optString("searchNoResultsFoundText")
    }

    companion object {
        private val instance = TvPcDataManager()

        @JvmStatic
        fun getInstance(): TvPcDataManager = instance
    }
}
