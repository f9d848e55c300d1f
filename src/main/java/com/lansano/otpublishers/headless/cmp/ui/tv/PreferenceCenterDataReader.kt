/*
 * Finds the SharedPreferences that hold the stored Preference Center setup JSON, then returns that
 * JSON either parsed into PcData or as a raw JSONObject. Both methods start from the default CMP
 * user preferences. When the multi-profile flag is set, they swap in a DualSharedPreferences built
 * for the active profile id. Each call repeats this lookup from scratch and keeps no state between
 * calls, so a profile switch is picked up on the next call.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.PreferenceCenterDataMapper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import org.json.JSONObject

/**
 * Reads and parses the Preference Center setup data
 * from SharedPreferences, taking the active profile into account
 * when multi-profile is enabled.
 */
object PreferenceCenterDataReader {

    /**
     * Returns null when no Preference Center data is stored; otherwise the stored JSON is handed
     * to PreferenceCenterDataMapper for conversion.
     */
    @JvmStatic
    fun getPreferenceCenterData(context: Context): PcData? {
        val defaultUserPrefName: String =
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER"
        val ottDefaultUserPref: String = "OTT_DEFAULT_USER"
        val ottPrefsSuffix: String = ".OT_CMP_DEFAULT_USER"
        // Mode 0 is Context.MODE_PRIVATE. This store is the fallback source of the data and also
        // the only source of the active profile id.
        var defaultSharedPrefs: SharedPreferences =
            context.getSharedPreferences(defaultUserPrefName, 0)
        val isCmpEnabledValue: Boolean = CmpConsentHelper.isCmpEnabled

        var prefs: SharedPreferences? = null
        var defPrefs: SharedPreferences? = null

        var isMultiProfileEnabled = false

        if (isCmpEnabledValue) {
            // Inside this block the CMP flag is already true, so the ternary always picks
            // ottPrefsSuffix and the multi-profile flag is read from that preferences file.
            val shouldEnableMultiProfile = MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    if (isCmpEnabledValue) ottPrefsSuffix else ottDefaultUserPref,
                    0
                ).sharedPreferences,
                "OT_ENABLE_MULTI_PROFILE"
            )
            if (shouldEnableMultiProfile) {
                // A missing profile id becomes the empty string rather than null, and is still
                // passed on to DualSharedPreferences.
                val activeProfileId =
                    defaultSharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
                prefs = DualSharedPreferences(context, defaultSharedPrefs, activeProfileId)
                defPrefs = null
                isMultiProfileEnabled = true
            }
        }

        // Runs only when the first block did not switch profiles, which includes every call where
        // CMP is off. It repeats the same flag check but rereads CmpConsentHelper.isCmpEnabled to
        // pick the file name. It stores its wrapper in defPrefs instead of prefs.
        if (!isMultiProfileEnabled) {
            val shouldEnableMultiProfile = MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    if (CmpConsentHelper.isCmpEnabled) ottPrefsSuffix else ottDefaultUserPref,
                    0
                ).sharedPreferences,
                "OT_ENABLE_MULTI_PROFILE"
            )
            if (shouldEnableMultiProfile) {
                val activeProfileId =
                    defaultSharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                defPrefs = DualSharedPreferences(context, defaultSharedPrefs, activeProfileId)
                prefs = null
                isMultiProfileEnabled = true
            }
        }

        if (CmpConsentHelper.isCmpEnabled && isMultiProfileEnabled) {
            // The first block only switches profiles when CMP is enabled, so here prefs holds the
            // DualSharedPreferences it built. With CMP off, the DualSharedPreferences from the second
            // block is used instead.
            defaultSharedPrefs = prefs!!
        } else if (isMultiProfileEnabled) {
            // Reached only when the second block set the flag, so defPrefs was assigned there and
            // the non-null assertion holds.
            defaultSharedPrefs = defPrefs!!
        }

        // When neither block enabled multi-profile, this still reads the plain default user
        // preferences opened above.
        val pcJson: String? =
            defaultSharedPrefs.getString("OT_CMP_PC_DATA", "")


        // A missing key, which yields the empty default, and an empty stored value both end here
        // with null, before any JSON parsing.
        if (pcJson.isNullOrEmpty()) return null
        // The org.json constructor throws JSONException if the stored text is not a valid JSON
        // object; it is not caught here.
        val pcObj: JSONObject = JSONObject(pcJson)

        // A new mapper is created on each call, so nothing parsed here is cached between calls.
        val mapper: PreferenceCenterDataMapper = PreferenceCenterDataMapper(22, context)
        return mapper.parsePcData(pcObj, false)
    }

    /**
     * Performs the same preference lookup as getPreferenceCenterData but returns the JSONObject
     * without mapping it, so callers get every stored field.
     */
    @JvmStatic
    fun getPreferenceCenterJson(context: Context): JSONObject? {
        val defaultUserPrefName: String =
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER"
        val ottDefaultUserPref: String = "OTT_DEFAULT_USER"
        val ottPrefsSuffix: String = ".OT_CMP_DEFAULT_USER"
        var defaultSharedPrefs: SharedPreferences =
            context.getSharedPreferences(defaultUserPrefName, 0)
        val isCmpEnabledValue: Boolean = CmpConsentHelper.isCmpEnabled

        var prefs: SharedPreferences? = null
        var defPrefs: SharedPreferences? = null

        var isMultiProfileEnabled = false


        // Multi-profile logic
        if (isCmpEnabledValue) {
            val shouldEnableMultiProfile = MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    if (isCmpEnabledValue) ottPrefsSuffix else ottDefaultUserPref,
                    0
                ).sharedPreferences,
                "OT_ENABLE_MULTI_PROFILE"
            )
            if (shouldEnableMultiProfile) {
                val activeProfileId =
                    defaultSharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
                prefs = DualSharedPreferences(context, defaultSharedPrefs, activeProfileId)
                defPrefs = null
                isMultiProfileEnabled = true
            }
        }

        // Same fallback as in getPreferenceCenterData: it is tried only if the CMP branch did not
        // already switch to a profile.
        if (!isMultiProfileEnabled) {
            val shouldEnableMultiProfile = MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    if (CmpConsentHelper.isCmpEnabled) ottPrefsSuffix else ottDefaultUserPref,
                    0
                ).sharedPreferences,
                "OT_ENABLE_MULTI_PROFILE"
            )
            if (shouldEnableMultiProfile) {
                val activeProfileId =
                    defaultSharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                defPrefs = DualSharedPreferences(context, defaultSharedPrefs, activeProfileId)
                prefs = null
                isMultiProfileEnabled = true
            }
        }

        // Same choice as in getPreferenceCenterData: prefs comes from the CMP branch, otherwise
        // defPrefs comes from the fallback branch.
        if (CmpConsentHelper.isCmpEnabled && isMultiProfileEnabled) {
            defaultSharedPrefs = prefs!!
        } else if (isMultiProfileEnabled) {
            defaultSharedPrefs = defPrefs!!
        }

        val pcJson: String? =
            defaultSharedPrefs.getString("OT_CMP_PC_DATA", "")


        // Null or empty stored data gives null; malformed JSON throws JSONException from the
        // constructor below.
        if (pcJson.isNullOrEmpty()) return null
        return JSONObject(pcJson)

    }


}
