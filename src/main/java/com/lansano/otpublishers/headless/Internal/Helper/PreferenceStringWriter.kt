/*
 * Stores one string with apply(). When preferences is null, nothing is written.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences

object PreferenceStringWriter {
    @JvmStatic
    fun putString(preferences: SharedPreferences?, key: String, value: String?) {
        preferences?.edit()?.putString(key, value)?.apply()
    }
}
