package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's preferences file "com.lansano.otpublishers.headless.preference" + name, for example
 * ".OT_CMP_DEFAULT_USER" or "OTT_DEFAULT_USER".
 */
class OTDefaultPreferences @JvmOverloads constructor(
    context: Context,
    name: String,
    mode: Int = Context.MODE_PRIVATE
) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("com.lansano.otpublishers.headless.preference$name", mode)

    fun getPreferences(): SharedPreferences = preferences
}
