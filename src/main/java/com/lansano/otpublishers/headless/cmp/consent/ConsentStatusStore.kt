/*
 * Keeps a user's consent state for purposes, legitimate interests and SDKs as JSON maps of 1/0
 * values, loaded from shared preferences when the object is built and written back after each bulk
 * update. Callers first stage boolean choices in the pending maps, for example through
 * updateSdkConsent, and then call updateAllConsentStatus. That call either overwrites every stored
 * entry with one status or folds the staged booleans in, and it hands the entries whose value
 * changed to a ConsentSyncer. updateGroupConsents walks an array of sub-groups, forwards each
 * choice to the SDK object and, for consent, cascades it to the group's SDKs.
 */
package com.lansano.otpublishers.headless.cmp.consent

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Helper.ConsentSyncer
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.GroupHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ConsentStatusStore(val appContext: Context) {

    /**
     * Nullable and used only through safe calls when saving, so a missing instance silently skips
     * persistence; the init block opens its own instance of the same preferences name for reading.
     */
    private val preferences: SharedPreferences? =
        OTDefaultPreferences(appContext, ".OT_CMP_DEFAULT_USER").sharedPreferences

    /**
     * The pending maps hold staged booleans keyed by id; nothing in this class clears them after
     * they are applied.
     */
    var pendingConsentStatus: JSONObject = JSONObject()
    var pendingLegitInterestStatus: JSONObject = JSONObject()
    /**
     * The stored maps hold 1 or 0 keyed by id; sdkIds doubles as the SDK consent map.
     */
    var consentStatusMap: JSONObject = JSONObject()
    var legitInterestStatusMap: JSONObject = JSONObject()
    /**
     * Any SDK id present here is refused by updateSdkConsent.
     */
    var alwaysActiveSdks: JSONObject = JSONObject()
    val pendingSdkConsentStatus: JSONObject = JSONObject()
    var sdkIds: JSONObject = JSONObject()
    var alwaysActiveGroups: JSONObject = JSONObject()

    /**
     * Each map is replaced only when its stored string is non-empty, so a first run keeps empty
     * objects; a malformed stored string makes the JSONObject constructor throw out of
     * construction.
     */
    init {
        val userPreferences: SharedPreferences =
            OTDefaultPreferences(appContext, ".OT_CMP_DEFAULT_USER").sharedPreferences

        var consents: String = userPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", "") ?: ""
        if (consents.isNotEmpty()) consentStatusMap = JSONObject(consents)

        var legitInterests: String = userPreferences.getString("OT_CMP_LI_STATUS_MAP", "") ?: ""
        if (legitInterests.isNotEmpty()) legitInterestStatusMap = JSONObject(legitInterests)

        var sdks: String = userPreferences.getString("OT_CMP_SDK_IDS", "") ?: ""
        if (sdks.isNotEmpty()) sdkIds = JSONObject(sdks)

        var groups: String = userPreferences.getString("OT_CMP_ALWAYS_ACTIVE_GROUPS", "") ?: ""
        if (groups.isNotEmpty()) alwaysActiveGroups = JSONObject(groups)

        var alwaysActive: String = userPreferences.getString("OT_CMP_ALWAYS_ACTIVE_SDKS", "") ?: ""
        if (alwaysActive.isNotEmpty()) alwaysActiveSdks = JSONObject(alwaysActive)
    }

    /**
     * With update false, status is written as given: updateAllConsentStatus(0, false) sets every
     * purpose, legitimate-interest and SDK entry to 0. With update true, staged true becomes 1,
     * and false or a non-boolean value becomes 0.
     */
    fun updateAllConsentStatus(status: Int, update: Boolean) {

        val changedPurposes = JSONObject()
        val changedSDKs = JSONObject()

        // The bulk branch touches only keys already stored, so it never adds ids.
        if (!update) {
            for (key in consentStatusMap.keys()) {
                consentStatusMap.has(key).let {
                    // A key is recorded only when its old value differs: old 1 with status 0 is
                    // recorded, old 0 is not.
                    if (it && consentStatusMap.getInt(key) != status)
                        changedPurposes.put(key, status)
                }
                consentStatusMap.put(key, status)
            }

            // Legitimate-interest changes are saved but never passed to the syncer.
            for (key in legitInterestStatusMap.keys()) {
                legitInterestStatusMap.put(key, status)
            }

            for (key in sdkIds.keys()) {
                sdkIds.has(key).let {
                    if (it && sdkIds.getInt(key) != status)
                        changedSDKs.put(key, status)
                }
                sdkIds.put(key, status)
            }

        } else {
            for (key in pendingConsentStatus.keys()) {
                val value = pendingConsentStatus.optBoolean(key, false)
                val finalValue = if (value) 1 else 0
                // A staged key missing from the stored map is added without being recorded as
                // changed.
                consentStatusMap.has(key).let {
                    if (it && consentStatusMap.getInt(key) != finalValue)
                        changedPurposes.put(key, finalValue)
                }

                consentStatusMap.put(key, finalValue)
            }

            for (key in pendingLegitInterestStatus.keys()) {
                val value = pendingLegitInterestStatus.optBoolean(key, false)
                val finalValue = if (value) 1 else 0
                legitInterestStatusMap.put(key, finalValue)
            }

            for (key in pendingSdkConsentStatus.keys()) {
                val value = pendingSdkConsentStatus.optBoolean(key, false)
                val finalValue = if (value) 1 else 0
                sdkIds.has(key).let {
                    if (it && sdkIds.getInt(key) != finalValue)
                        changedSDKs.put(key, finalValue)
                }
                sdkIds.put(key, finalValue)
            }
        }

        // Written on every call, even when nothing changed; apply() saves asynchronously, and the
        // always-active maps are not rewritten.
        preferences?.edit()?.apply {
            putString("OT_CMP_CONSENT_STATUS_MAP", consentStatusMap.toString())
            putString("OT_CMP_LI_STATUS_MAP", legitInterestStatusMap.toString())
            putString("OT_CMP_SDK_IDS", sdkIds.toString())
            apply()
        }
        // Sync runs after the save, possibly with empty change objects.
        ConsentSyncer(appContext).apply {
            syncGroupConsents(changedPurposes)
            syncSdkConsents(changedSDKs)
        }
    }

    /**
     * Only stages the choice for the next updateAllConsentStatus(…, true); unknown ids and
     * always-active SDKs are ignored without error.
     */
    fun updateSdkConsent(sdkId: String, status: Boolean) {
        if (sdkIds.has(sdkId) && !alwaysActiveSdks.has(sdkId)) {
            pendingSdkConsentStatus.put(sdkId, status)
            OTLogger.log(
                "OTCMP",
                3,
                "updateSDKConsentStatus: $status for $sdkId , $pendingSdkConsentStatus"
            )
        }
    }

    /**
     * Each array element must be an object with a string groupId, otherwise getJSONObject or
     * getString throws out of the whole loop.
     */
    @Throws(JSONException::class)
    fun updateGroupConsents(
        subGroups: JSONArray,
        consentStatus: Boolean,
        isLI: Boolean,
        sdkManager: OTPublishersHeadlessSDK,
    ) {
        for (index in 0 until subGroups.length()) {
            val subGroup = subGroups.getJSONObject(index)
            // Only groups that are not locked and have a consent status are updated
            val isUpdatable = subGroup.optInt("consentToggleStatus") != 2 &&
                    subGroup.optInt("consentStatus") > -1
            // Read before the updatable check, so a missing id throws even for a locked group.
            val groupId = subGroup.getString("groupId")

            // For purposes with consent status or legitInterest status
            if (!isLI) {
                if (isUpdatable) {
                    // Update the purpose consent and get the list of SDKs
                    sdkManager.updatePurposeConsent(groupId, consentStatus)
                    val sdks = GroupHelper(appContext).getSdksForGroup(groupId)
                    OTLogger.log("OneTrust", 4, "SDKs of group : $groupId is $sdks")

                    // Update the consent status of the SDKs from the list
                    for (sdkIndex in 0 until sdks.length()) {
                        // A bad element is logged and the loop moves on to the next SDK.
                        try {
                            val sdkId = sdks.get(sdkIndex).toString()
                            sdkManager.updateSDKConsentStatus(sdkId, consentStatus)
                        } catch (e: JSONException) {
                            ErrorLogHelper.log(
                                e,
                                StringBuilder("Error in setting group sdk status "),
                                6,
                                "OneTrust"
                            )
                        }
                    }
                }
            } else {
                // This branch ignores isUpdatable; it updates only when the local
                // legitimate-interest value is non-negative, so -1 skips the group.
                if (sdkManager.getPurposeLegitInterestLocal(groupId) >= 0)
                    sdkManager.updatePurposeLegitInterest(groupId, consentStatus)
            }
        }
    }
}
