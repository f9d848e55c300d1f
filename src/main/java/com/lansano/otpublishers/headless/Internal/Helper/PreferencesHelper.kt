/*
 * Opens per-profile preferences files. The append changes the caller's fileName builder in place,
 * and a null profileId appends the text "null".
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.SharedPreferences

object PreferencesHelper {
    /** The preferences file named fileName followed by profileId. */
    @JvmStatic
    fun openPreferences(fileName: StringBuilder, profileId: String?, context: Context, mode: Int): SharedPreferences =
        context.getSharedPreferences(fileName.append(profileId).toString(), mode)
}
