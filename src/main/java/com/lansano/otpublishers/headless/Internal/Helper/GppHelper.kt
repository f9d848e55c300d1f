package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences

class GppHelper private constructor(private val cmpEnabled: Boolean) {
    /** Removes the GPP strings kept in the SDK's own user file (the app's IABGPP_ keys stay). */
    fun clearStoredData(context: Context) {
        // Only the file of the current mode is cleared; strings left in the other mode's file
        // stay.
        val name = if (cmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER"
        OTDefaultPreferences(context, name).getPreferences().edit()
            .remove("IABGPP_HDR_GppString")
            .remove("IABGPP_2_String")
            .apply()
    }

    companion object {
        /**
         * A new instance on every call; it holds nothing but the flag.
         */
        @JvmStatic
        fun getInstance(cmpEnabled: Boolean) = GppHelper(cmpEnabled)
    }
}
