/*
 * Reads and writes CMP settings in the default-user shared preferences. The instance method stores
 * a boolean header flag, and a static reader turns a stored ISO-8601 instant string into epoch
 * milliseconds.
 */
package com.lansano.otpublishers.headless.cmp.preference

import android.content.Context
import android.os.Build
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import java.time.Instant
import kotlin.jvm.JvmStatic

internal class CmpPreferenceStore(context: Context) {
    private val defaultUserPreference =
        OTDefaultPreferences(
            context, ".OT_CMP_DEFAULT_USER"
        )

    /**
     * Saved asynchronously through apply(), so an immediate read elsewhere may not see it yet.
     */
    fun setAddRenameHeader(renameSdkFlag: Boolean) {
        defaultUserPreference.sharedPreferences.edit()
            .putBoolean(
                "OT_CMP_ADD_RENAME_HEADER",
                renameSdkFlag
            )
            .apply()
    }

    object LastConsentedDateReader {
        @JvmStatic
        fun getLastConsentedDate(profileSharedPreference: OTDefaultPreferences): Long {
            val dateString =
                profileSharedPreference.sharedPreferences.getString("OT_CMP_LAST_CONSENTED_DATE", null) ?: return 0L
            return if (CommonUtils.isNullOrEmpty(dateString)) {
                0L
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Parse the string to an Instant
                    val instant = Instant.parse(dateString)
                    // Convert the Instant to a timestamp in milliseconds
                    instant.toEpochMilli()
                } else {
                    // Instant is not available below API 26
                    0L
                }
            }
        }
    }
}
