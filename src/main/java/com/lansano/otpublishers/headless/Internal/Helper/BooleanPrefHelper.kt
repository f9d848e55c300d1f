package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences

object BooleanPrefHelper {
    /** A flag stored as "true" or "false" (MultiProfileHelper). */
    @JvmStatic
    fun get(defValue: Boolean, preferences: SharedPreferences, key: String): Boolean =
        MultiProfileHelper.isMultiProfileEnabled(defValue, preferences, key)
}
