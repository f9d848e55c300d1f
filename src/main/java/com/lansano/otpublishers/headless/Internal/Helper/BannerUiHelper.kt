package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import org.json.JSONObject

object BannerUiHelper {
    /** Keeps the banner's UI data (bannerUIData of the banner response) apart from the rest. */
    @JvmStatic
    fun saveBannerUiData(context: Context, bannerUiData: JSONObject) {
        // Stored as JSON text in the default user file; a later save replaces it.
        OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().edit()
            .putString("OT_CMP_BANNER_UI_DATA", bannerUiData.toString()).apply()
    }
}
