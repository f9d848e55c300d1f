package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.PolicyUtils

/**
 * defValue is turned into the same text form, so an absent key parses just like a stored one.
 */
object MultiProfileHelper {
    /** The flag is stored as the string "true" or "false"; defValue when it is not stored. */
    @JvmStatic
    fun isMultiProfileEnabled(defValue: Boolean, preferences: SharedPreferences, key: String): Boolean =
        PolicyUtils.parseBoolean(preferences.getString(key, defValue.toString()))
}
