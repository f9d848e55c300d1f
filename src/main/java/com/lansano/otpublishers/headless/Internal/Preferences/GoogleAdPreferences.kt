package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context

class GoogleAdPreferences(context: Context) {
    private val preferences = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences()

    /**
     * Stores the device's limit-ad-tracking setting. Returns true when it differs from the stored
     * one or none was stored yet.
     */
    fun updateOptOutStatus(optOut: Boolean): Boolean {
        val changed = !preferences.contains("OT_GOOGLE_AD_OPT_OUT") ||
                preferences.getBoolean("OT_GOOGLE_AD_OPT_OUT", false) != optOut
        if (changed) preferences.edit().putBoolean("OT_GOOGLE_AD_OPT_OUT", optOut).apply()
        return changed
    }
}
