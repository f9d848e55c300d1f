package com.lansano.otpublishers.headless.gpp

import android.content.Context
import android.preference.PreferenceManager

class GppPreferenceKeys(context: Context) {
    /**
     * preferenceTypes is read from these preferences once, at construction; clearKeys does not
     * update it.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /** The IAB GPP keys stored now, with their type: 10 an int, 30 a string. */
    @JvmField
    val preferenceTypes: HashMap<String, Int> = HashMap(
        preferences.all.filterKeys { it.startsWith("IABGPP_") }
            .mapNotNull { (key, value) -> (if (value is Int) 10 else if (value is String) 30 else null)?.let { key to it } }
            .toMap()
    )

    /** Removes every IAB GPP key (IABGPP_...) from the app's default preferences. */
    fun clearKeys() {
        val editor = preferences.edit()
        preferences.all.keys.filter { it.startsWith("IABGPP_") }.forEach { editor.remove(it) }
        // apply() changes the in-memory values at once and writes them to disk in the background.
        editor.apply()
    }
}
