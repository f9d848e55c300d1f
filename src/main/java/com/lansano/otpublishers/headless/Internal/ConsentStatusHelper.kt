package com.lansano.otpublishers.headless.Internal

import android.content.SharedPreferences

/**
 * A value in preferences wins even over a non-null defValue; either file may be null.
 */
object ConsentStatusHelper {
    /**
     * Reads key from preferences; when it is not there, from fallback, and defValue when neither
     * has it.
     */
    @JvmStatic
    fun readString(
        preferences: SharedPreferences?,
        key: String,
        defValue: String?,
        fallback: SharedPreferences?
    ): String? = preferences?.getString(key, null) ?: fallback?.getString(key, defValue) ?: defValue
}
