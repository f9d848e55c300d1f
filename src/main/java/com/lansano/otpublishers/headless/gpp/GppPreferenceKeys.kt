package com.lansano.otpublishers.headless.gpp

import android.content.Context
import android.preference.PreferenceManager

class GppPreferenceKeys(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /** Removes every IAB GPP key (IABGPP_...) from the app's default preferences. */
    fun clearKeys() {
        val editor = preferences.edit()
        preferences.all.keys.filter { it.startsWith("IABGPP_") }.forEach { editor.remove(it) }
        editor.apply()
    }
}
