/*
 * Persists banner, preference center, vendor list and Post Consent API responses in
 * SharedPreferences and derives lookup maps from them. Each public save method stores the raw
 * JSON, then hands it to saveIabConsentData, saveConsentData or savePrompts, which split out the
 * consent string, IAB storage keys, group, SDK and UCP consents, prompts and app config values.
 * The preferences field is the main store; it is resolved once at construction to the CMP
 * default-user file or a profile-backed wrapper. Saving banner data removes the stored preference
 * center data and active vendor lists, so the other two saves must follow. Companion functions
 * walk preference center purposes to build group and SDK maps.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.ConsentStatusHelper
import com.lansano.otpublishers.headless.Internal.Helper.BannerUiHelper
import com.lansano.otpublishers.headless.Internal.Helper.ConsentLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ConsentSyncer
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.GeolocationHelper
import com.lansano.otpublishers.headless.Internal.Helper.GppHelper
import com.lansano.otpublishers.headless.Internal.Helper.LogMessageBuilder
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceStringWriter
import com.lansano.otpublishers.headless.Internal.Helper.PreferencesHelper
import com.lansano.otpublishers.headless.Internal.Helper.VendorDataLogger
import com.lansano.otpublishers.headless.Internal.Helper.VendorListSaver
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.GoogleAdPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Internal.profile.ActiveProfileStore
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.api.CmpApiClient
import com.lansano.otpublishers.headless.gpp.GppPreferenceKeys
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance resolves its preferences once, in init, so a later switch of the active profile or
 * of the multi-profile setting is only seen by a new instance. The companion helpers used by the
 * save methods resolve their preferences again on every call.
 */
class CmpDataManager(ctx: Context) {
    /**
     * Kept as passed in; it opens the other preference files, builds the helper objects and sends
     * the OTConsentUpdated broadcast.
     */
    @JvmField
    val context: Context

    /**
     * Comes from getCmpUserPreferences: the CMP default-user file, or a DualSharedPreferences over
     * it for the active profile when multi-profile is enabled. Every branch taken in
     * resolveProfilePreferences assigns a non-null object, and the non-null assertions below
     * depend on that.
     */
    @JvmField
    val preferences: SharedPreferences?

    init {
        var consentObj = JSONObject()
        var interestMapObj = JSONObject()

        this.context = ctx

        val jsonString: String?
        val interestJsonString: String?

        preferences = getCmpUserPreferences(this.context)
        // OT_CMP_CONSENT_STATUS_MAP is the groupId-to-consent map that saveConsentData writes from
        // storageKeys.OT_GroupConsents; null is the fallback when it was never saved.
        jsonString = ConsentStatusHelper.readString(preferences, "OT_CMP_CONSENT_STATUS_MAP",
            null, preferences)
        // OT_CMP_LI_STATUS_MAP is the groupId-to-legIntStatus map written by
        // savePreferenceCenterData.
        interestJsonString = preferences!!.getString("OT_CMP_LI_STATUS_MAP", null)

        // Null and empty strings leave the empty objects in place. A stored non-empty string that
        // is not valid JSON makes the JSONObject constructor throw JSONException, so construction
        // fails instead of falling back.
        if (!jsonString.isNullOrEmpty()) {
            consentObj = JSONObject(jsonString)
        }

        if (!interestJsonString.isNullOrEmpty()) {
            interestMapObj = JSONObject(interestJsonString)
        }
    }

    /**
     * Store the data in the shared preferences after successfully calling the Post Consent API.
     *
     * @param consentApiResponse The response data from the Post Consent API.
     */
    fun saveConsentApiResponse(consentApiResponse: String) {
        // The raw response is stored first. The two calls after it split out the IAB and app
        // config values, then the group, SDK and UCP consents. Passing true makes saveConsentData
        // sync only changed groups and allows the OTConsentUpdated broadcast.
        preferences?.edit()?.putString("OT_CMP_CONSENT_API_RESPONSE_DATA", consentApiResponse)?.apply()
        // saveIabConsentData parses without a guard, so a response that is not JSON throws here,
        // after the raw response was already stored and before any consent is saved.
        saveIabConsentData(consentApiResponse)
        saveConsentData(consentApiResponse, true)

        with(GeolocationHelper(context)) {
            // The location read by getGeolocation(2) is saved again through saveGeolocation with
            // 3; both numbers are passed through as they are. A null result saves and logs
            // nothing.
            getGeolocation(2)?.let { geolocationModel ->
                saveGeolocation(geolocationModel.country, 3, geolocationModel.state)
                OTLogger.log("GLDataHandler", 4, "Consent given location saved as " +
                        "country:" + geolocationModel.country + " state:" + geolocationModel.state)
            }
        }
    }

    /**
     * @param visibilityStatus for banner = true, for preference center = false
     * @return the UI display reason stored with the banner or preference center data
     */
    fun getUIDisplayReason(context: Context, visibilityStatus: Boolean): OTUIDisplayReason {
        // visibilityStatus only chooses the source; both sources are then read the same way. A key
        // that was never stored, or is empty, yields an empty JSONObject, while a stored value
        // that is not JSON throws JSONException.
        val responseData = if (visibilityStatus) {
            val bannerData = preferences!!.getString("OT_CMP_BANNER_DATA", "")
            if (!bannerData.isNullOrEmpty()) JSONObject(bannerData) else JSONObject()
        } else {
            val pcData = preferences!!.getString("OT_CMP_PC_DATA", "")
            if (!pcData.isNullOrEmpty()) JSONObject(pcData) else JSONObject()
        }

        // Returned unchanged when the chosen data, or its appConfig object, is missing or empty.
        // The context argument, not the field, resolves the string resource.
        var returnReasonObject = OTUIDisplayReason(-1,
            context.getString(R.string.ot_ui_display_reason_default))

        if (!JsonUtils.isEmptyObject(responseData) && !JsonUtils.isEmptyObject(responseData.optJSONObject("appConfig"))) {
            responseData.getJSONObject("appConfig").run {
                // optInt and optString turn missing fields into 0 and an empty string, not into
                // the -1 default. Example: appConfig {"bannerReason":"x"} gives code 0 with reason
                // x. The preference center data is read under the same bannerReasonCode and
                // bannerReason keys.
                returnReasonObject = OTUIDisplayReason(
                    optInt("bannerReasonCode"),
                    optString("bannerReason")
                )
            }
        }
        return returnReasonObject
    }

    /**
     * Saves the vendor list data.
     *
     * @param response The response data from the Vendor List API.
     * @param otPublishersHeadlessSDK The instance of OTPublishersHeadlessSDK to be used.
     */
    fun saveVendorListData(response: String?, otPublishersHeadlessSDK: OTPublishersHeadlessSDK?) {
        // Written before any parsing and for any input. A null response makes putString act like
        // remove, so OT_CMP_VENDOR_DATA is cleared. The sync time is refreshed in every case.
        preferences?.edit()?.putString("OT_CMP_VENDOR_DATA", response)?.apply()
        preferences?.edit()?.putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis())?.apply()

        // A null or empty response yields an empty object and skips saveIabConsentData, so each
        // branch below takes its clearing path. The Google vendor data is removed and
        // OT_GENERAL_VENDORS_CONFIGURED is set to false, while the stored IAB list stays as it
        // was.
        val vendorDataObject = if (response.isNullOrEmpty()) {
            JSONObject()
        } else {
            saveIabConsentData(response)
            JSONObject(response)
        }

        // The IAB v2 list is stored only when iab2V2Vendors has a vendors object. Without
        // iab2V2Vendors, the stored IAB list, purposes and data categories keep their earlier
        // values.
        if (vendorDataObject.has("iab2V2Vendors")) {
            val iabV2VendorObj = vendorDataObject.getJSONObject("iab2V2Vendors")

            if (iabV2VendorObj.has("vendors")) {
                val iabV2VendorList = iabV2VendorObj.getJSONObject("vendors")

                VendorDataLogger.log("parse IAB VendorData: ", iabV2VendorList, 3, "OTCMP")
                VendorListSaver.save(iabV2VendorList, preferences!!.edit(), "OT_CMP_ACTIVE_VL")
            }

            // Only the four objects present are copied, so the stored JSON has zero to four keys.
            // An iab2V2Vendors without any of them stores {} and so replaces the earlier purposes.
            val iabV2PurposesObj = JSONObject()

            iabV2VendorObj.optJSONObject("purposes")?.let { iabPurposesList ->
                iabV2PurposesObj.put("purposes", iabPurposesList)
            }

            iabV2VendorObj.optJSONObject("specialPurposes")?.let { iabSpecialPurposesList ->
                iabV2PurposesObj.put("specialPurposes", iabSpecialPurposesList)
            }

            iabV2VendorObj.optJSONObject("specialFeatures")?.let { iabSpecialFeaturesList ->
                iabV2PurposesObj.put("specialFeatures", iabSpecialFeaturesList)
            }

            iabV2VendorObj.optJSONObject("features")?.let { iabFeaturesList ->
                iabV2PurposesObj.put("features", iabFeaturesList)
            }

            preferences!!.edit()
                .putString("OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS", iabV2PurposesObj.toString())
                .apply()

            // Unlike the purposes above, the data categories are only overwritten when present;
            // otherwise the older value stays.
            if (iabV2VendorObj.has("iabDataCategories")) {
                val iabDataCategoriesObj = iabV2VendorObj.getJSONObject("iabDataCategories")

                preferences.edit()
                    .putString(
                        "OT_CMP_DATA_DECLARATION_CATEGORIES",
                        iabDataCategoriesObj.toString()
                    )
                    .apply()
            }
        }

        // Google vendors are stored only when googleVendors.vendors is a non-empty object. A
        // missing googleVendors key, a missing vendors object or an empty one all go to
        // removeGoogleVendorData, which clears both the list and OT_GOOGLE_VENDORS_ENABLED_STATE.
        if (vendorDataObject.has("googleVendors")) {
            val googleVendorObj = vendorDataObject.getJSONObject("googleVendors")
            val googleVendorListObj = googleVendorObj.optJSONObject("vendors")

            if (!JsonUtils.isEmptyObject(googleVendorListObj)) {
                VendorDataLogger.log("parse google VendorData: ", googleVendorListObj, 3, "OTCMP")
                VendorListSaver.save(googleVendorListObj, preferences!!.edit(), "OT_CMP_ACTIVE_GOOGLE_VL")
                // The enabled flag goes to the OTT user preferences, resolved to the active
                // profile when multi-profile is enabled. It does not go to the CMP preferences
                // that hold the list.
                getOttUserPreferences(context)!!.edit()
                    .putBoolean("OT_GOOGLE_VENDORS_ENABLED_STATE", true).apply()
            } else {
                removeGoogleVendorData()
            }
        } else {
            removeGoogleVendorData()
        }

        // OT_GENERAL_VENDORS_CONFIGURED ends up true only when generalVendors is a non-empty
        // object; the missing and empty cases both write false. The toggle flag is not touched in
        // those cases and keeps its earlier value.
        if (vendorDataObject.has("generalVendors")) {
            val generalVendorListObj = vendorDataObject.getJSONObject("generalVendors")

            if (!JsonUtils.isEmptyObject(generalVendorListObj)) {
                VendorDataLogger.log("parse general VendorData: ", generalVendorListObj, 3, "OTCMP")
                VendorListSaver.save(generalVendorListObj, preferences!!.edit(), "OT_CMP_ACTIVE_GENERAL_VL")
                val ottUserPreferences = getOttUserPreferences(context)
                initCmpUserProfilePreferences(context)
                ottUserPreferences!!.edit()
                    .putBoolean("OT_GENERAL_VENDORS_CONFIGURED", true)
                    .apply()

                if (vendorDataObject.has("vendorListUIData")) {
                    val vendorListUIDataObj = vendorDataObject.getJSONObject("vendorListUIData")

                    if (vendorListUIDataObj.has("general")) {
                        val generalVendorListUiDataObj =
                            vendorListUIDataObj.getJSONObject("general")

                        // The toggle flag is written only when the key exists. optBoolean then
                        // accepts a boolean or the strings true and false, and any other value
                        // gives false.
                        if (generalVendorListUiDataObj.has("showTogglesForGeneralVendors")) {
                            val togglePreferences = getOttUserPreferences(context)
                            initCmpUserProfilePreferences(context)
                            togglePreferences!!.edit()
                                .putBoolean("OT_GENERAL_VENDORS_TOGGLE_CONFIGURED",
                                    generalVendorListUiDataObj
                                        .optBoolean(
                                            "showTogglesForGeneralVendors",
                                            false
                                        )
                                )
                                .apply()
                        }
                    }
                }
            } else {
                val ottUserPreferences = getOttUserPreferences(context)
                initCmpUserProfilePreferences(context)
                ottUserPreferences!!.edit()
                    .putBoolean("OT_GENERAL_VENDORS_CONFIGURED", false)
                    .apply()
            }
        } else {
            val ottUserPreferences = getOttUserPreferences(context)
            initCmpUserProfilePreferences(context)
            ottUserPreferences!!.edit()
                .putBoolean("OT_GENERAL_VENDORS_CONFIGURED", false)
                .apply()
        }

        // Runs after every list and flag above is written; without an SDK instance nothing is
        // re-initialized.
        otPublishersHeadlessSDK?.reInitVendorArray()
    }

    /**
     * Saves the consent related data of the response.
     *
     * @param otDataValue The response data.
     * @param isForConsentApi true when the data is the response of the Consent API.
     */
    fun saveConsentData(otDataValue: String?, isForConsentApi: Boolean) {
        // Null or empty input, and a response without a non-empty storageKeys object, return
        // before anything is written, synced or broadcast, even for Consent API responses. A
        // non-JSON string throws JSONException from the constructor below.
        if (otDataValue.isNullOrEmpty()) {
            return
        }
        val jsonObj = JSONObject(otDataValue)
        val storageKeys = jsonObj.optJSONObject("storageKeys")
        if (JsonUtils.isEmptyObject(storageKeys)) {
            return
        }
        val groupConsents = storageKeys?.optJSONObject("OT_GroupConsents")
        val editor = preferences!!.edit()
        if (!JsonUtils.isEmptyObject(groupConsents)) {
            // For Consent API responses, only groups whose value differs from the stored map are
            // synced, and only when both a map and a last consented date are stored. Example:
            // stored {"C1":1,"C2":0} and response {"C1":1,"C2":1,"C3":0} sync {"C2":1,"C3":0},
            // because a group missing from the stored map reads as -1.
            if (isForConsentApi) {
                var oldConsentMap = JSONObject()
                val oldStorageConsentMap = preferences.getString("OT_CMP_CONSENT_STATUS_MAP", "")
                val lastConsentDate = preferences.getString("OT_CMP_LAST_CONSENTED_DATE", "")

                if (!oldStorageConsentMap.isNullOrEmpty() && lastConsentDate!!.isNotEmpty()) {
                    val oldObj = JSONObject(oldStorageConsentMap)

                    if (groupConsents != null) {
                        val consentJsonObjKeys = groupConsents.keys()
                        if (consentJsonObjKeys != null) {
                            while (consentJsonObjKeys.hasNext()) {
                                val groupIdFromConsent = consentJsonObjKeys.next()
                                // getInt throws JSONException for a value that is not a number.
                                // That ends the save before the editor is applied or any group is
                                // synced.
                                val currentConsentInInt = groupConsents.getInt(groupIdFromConsent)

                                if (oldObj.optInt(groupIdFromConsent, -1) != currentConsentInInt) {
                                    oldConsentMap.put(groupIdFromConsent, currentConsentInInt)
                                }
                            }
                        }
                    }
                }

                // With no last consented date stored, the whole response map is synced instead. A
                // stored date without a stored map leaves oldConsentMap empty, so nothing is
                // synced.
                if (lastConsentDate!!.isEmpty() && groupConsents != null) {
                    oldConsentMap = groupConsents
                }

                if (oldConsentMap.length() > 0) {
                    ConsentSyncer(context).syncGroupConsents(oldConsentMap)
                }
            } else if (groupConsents != null) {
                val consentSyncer = ConsentSyncer(context)
                consentSyncer.syncGroupConsents(groupConsents)
            }

            // The date and the map are only stored when the response has a non-empty group map.
            // optString stores an empty string when OT_LastConsentedDate is absent, which makes
            // the next Consent API save sync every group again.
            if (storageKeys != null) {
                editor.putString("OT_CMP_LAST_CONSENTED_DATE", storageKeys.optString("OT_LastConsentedDate"))
            }
            // The full response map is stored, not the synced difference, so the next comparison
            // starts from it.
            editor.putString("OT_CMP_CONSENT_STATUS_MAP", groupConsents.toString())

            OTLogger.log("OTCMP", 3, "saved consent map with status: $groupConsents")
        }

        // SDK consents are stored and synced whenever the object exists, even when it is empty and
        // whether or not group consents were present.
        val sdkConsentJsonObject = storageKeys?.optJSONObject("OT_SdkConsents")

        if (sdkConsentJsonObject != null) {
            editor.putString("OT_CMP_SDK_IDS", sdkConsentJsonObject.toString())
            OTLogger.log("OTCMP", 3, "save sdk id with status: $sdkConsentJsonObject")

            ConsentSyncer(context).syncSdkConsents(sdkConsentJsonObject)
        }

        // Commits the group map, date and SDK ids together. The UCP hierarchy below is written
        // through a preferences instance resolved again by getCmpUserPreferences.
        editor.apply()

        // Builds purposeId to customPreferenceId to the list of option ids. Example: purpose P1
        // with preference CP1 whose options are O1 and O2 gives {"P1":{"CP1":["O1","O2"]}}.
        // Purposes without custom preferences are left out. A preference without options is left
        // out of its purpose, which can leave {} for that purpose.
        val ucPurposesData = jsonObj.optJSONObject("ucPurposesData")
        if (!JsonUtils.isEmptyObject(ucPurposesData)) {
            if (ucPurposesData!!.has("purposes")) {
                val purposeJsonArray = ucPurposesData.optJSONArray("purposes")
                val ucPurposeConsentHierarchyObject = JSONObject()

                for (i in 0 until purposeJsonArray!!.length()) {
                    val purpose = purposeJsonArray.getJSONObject(i)
                    val purposeId = purpose.optString("id")
                    val customPreferences = purpose.optJSONArray("customPreferences")
                    val customPreferenceHierarchyObject = JSONObject()

                    if (!JsonUtils.isEmptyArray(customPreferences)) {
                        for (j in 0 until customPreferences.length()) {
                            val customPreference = customPreferences.getJSONObject(j)
                            val cpId = customPreference.optString("id")
                            val options = customPreference.optJSONArray("options")

                            if (!JsonUtils.isEmptyArray(options)) {
                                val customOptionHierarchy = JSONArray()

                                for (k in 0 until options.length()) {
                                    val option = options.getJSONObject(k)
                                    customOptionHierarchy.put(option.optString("id"))
                                }
                                customPreferenceHierarchyObject.put(cpId, customOptionHierarchy)
                            }
                        }
                        ucPurposeConsentHierarchyObject.put(purposeId, customPreferenceHierarchyObject)
                    }
                }

                // Replaces the stored hierarchy only when ucPurposesData has a purposes key;
                // otherwise the previous one stays.
                getCmpUserPreferences(context)!!.edit()
                    .putString(
                        "OT_CMP_UCP_HIERARCHY",
                        ucPurposeConsentHierarchyObject.toString()
                    )
                    .apply()
                OTLogger.log("OTCMP", 3, "saveUCPurposeHierarchyData: $ucPurposeConsentHierarchyObject")
            }
        }

        // Each UCP entry is completed in place. userConsentStatus is copied from consentStatus (0
        // when that is missing too) and userConsentOptions from options, each only when absent.
        val ucpConsent = storageKeys?.optJSONObject("OT_UCPConsents")

        if (!JsonUtils.isEmptyObject(ucpConsent)) {
            val ucpConsentNames = ucpConsent?.names()
            for (k in 0 until ucpConsentNames!!.length()) {
                val ucpConsentJObj = ucpConsent!!.getJSONObject(ucpConsentNames.get(k).toString())
                val ucpUserConsentStatus = ucpConsentJObj.has("userConsentStatus")

                if (!ucpUserConsentStatus) {
                    ucpConsentJObj.put("userConsentStatus", ucpConsentJObj.optInt("consentStatus"))
                }

                val ucpOptions = ucpConsentJObj.optJSONObject("options")
                val ucpUserConsentOptions = ucpConsentJObj.has("userConsentOptions")
                if (!ucpUserConsentOptions) {
                    ucpConsentJObj.put("userConsentOptions", ucpOptions)
                } else if (!JsonUtils.isEmptyObject(ucpOptions)) {
                    val oldUcpCpUserConsent = ucpConsentJObj.optJSONObject("userConsentOptions")
                    val mergedUcCpUserConsent = JSONObject()

                    val ucpCpOptionsKeys = ucpOptions!!.keys()
                    while (ucpCpOptionsKeys.hasNext()) {
                        val ucpCpOptionKey = ucpCpOptionsKeys.next()
                        if (!JsonUtils.isEmptyObject(oldUcpCpUserConsent) && oldUcpCpUserConsent.has(ucpCpOptionKey)) {
                            val mergedCpOptionsConsent = oldUcpCpUserConsent.get(ucpCpOptionKey)
                            mergedUcCpUserConsent.put(ucpCpOptionKey, mergedCpOptionsConsent)
                        } else {
                            val newCpOptionsConsent = ucpOptions.get(ucpCpOptionKey)
                            mergedUcCpUserConsent.put(ucpCpOptionKey, newCpOptionsConsent)
                        }
                        ucpConsentJObj.put("userConsentOptions", mergedUcCpUserConsent)
                    }
                }
            }
            OTLogger.log("OTCMP", 3, "UCP consent saved as $ucpConsent")
            // ucpConsent was changed in place above, so the stored string carries the added
            // userConsentStatus and the merged userConsentOptions. The same editor is applied
            // again for this entry.
            editor.putString("OT_CMP_UCP_CONSENT_STATUS", ucpConsent.toString())
            editor.apply()
        }

        // Only Consent API saves can broadcast. The three listed interaction types, compared
        // without case, skip it; any other value, null included, sends OTConsentUpdated.
        if (isForConsentApi) {
            val interactionType = CmpConsentHelper.actionType
            if ("Banner - Back".equals(interactionType, ignoreCase = true) ||
                "Preference Center - Close".equals(interactionType, ignoreCase = true)
                || "UC Preference Center - Confirm".equals(interactionType, ignoreCase = true)
            ) {
                ConsentLogHelper.log(
                    "Not sending OTConsentUpdated broadcast. Interaction type = ",
                    3,
                    interactionType,
                    "OTConsentChanges"
                )
            } else {
                OTLogger.log(
                    "OTConsentChanges",
                    4,
                    "Sending OTConsentUpdated action broadcast. Interaction type = $interactionType"
                )
                // Setting the package limits delivery to receivers in this app.
                with(Intent()) {
                    action = "OTConsentUpdated"
                    `package` = context.applicationContext.packageName
                    context.sendBroadcast(this)
                }
            }
        }
    }

    /**
     * Updates the Google Ad consent when the limit ad tracking setting of the device changed.
     */
    fun updateGoogleAdConsent(jsonObj: JSONObject) {
        // Does nothing unless general.enableConsent is true and the advertising ID is available; a
        // missing general object returns at once.
        val googleAdsConfig = jsonObj.optJSONObject("general") ?: return
        val googleConsentEnabled = googleAdsConfig.optBoolean("enableConsent", false)

        if (googleConsentEnabled && CommonUtils.isAdvertisingIdAvailable(context)) {
            // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread. Its
            // exceptions are not caught here, and savePrompts, which calls this method, catches
            // only JSONException.
            val adsIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val googleAdOptOut = adsIdInfo.isLimitAdTrackingEnabled

            // Consent is sent only when updateOptOutStatus returns true. The limit ad tracking
            // value decides both what is stored and which interaction type is sent.
            GoogleAdPreferences(context).updateOptOutStatus(googleAdOptOut).let { optOutIsChanged ->
                if (optOutIsChanged) {
                    // Limit ad tracking on maps to Google Ads - Confirm and off maps to Google Ads
                    // - OptOut; the log labels follow the same mapping.
                    val interactionType = when (googleAdOptOut) {
                        true -> "Google Ads - Confirm"
                        false -> "Google Ads - OptOut"
                    }
                    val environment = CmpConsentHelper.environment

                    OTLogger.log(
                        "OTCMP", 3,
                        "Google Ad consent status updated: ${if (googleAdOptOut) "Confirmed" else "Opted Out"}, "
                                + "Interaction Type: $interactionType, Environment: $environment"
                    )

                    // Uses the environment read above and passes false for both flags.
                    CmpApiClient(context).sendConsent(interactionType, environment, false, false)
                }
            }
        }
    }

    /**
     * Saves the banner data and the consent data it contains.
     *
     * @param otDataValue The banner data.
     */
    fun saveBannerData(otDataValue: String) {
        // Raw data and sync time are stored before any parsing, so they change even when a later
        // step throws.
        preferences?.edit()
            ?.putString("OT_CMP_BANNER_DATA", otDataValue)
            ?.apply()

        // Save the last synced time.
        preferences?.edit()?.putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis())
            ?.apply()

        // saveIabConsentData parses with no empty check, so an empty or non-JSON string throws
        // JSONException here and the steps below do not run. savePrompts, by contrast, catches
        // that exception.
        saveIabConsentData(otDataValue)
        saveConsentData(otDataValue, false)
        savePrompts(otDataValue)

        if (otDataValue.isNotEmpty()) {
            val otDataJson = JSONObject(otDataValue)
            // Banner UI data is passed to BannerUiHelper only when it is an object; otherwise the
            // helper is not called.
            val bannerUIData = if (otDataJson.has("bannerUIData")) {
                otDataJson.optJSONObject("bannerUIData")
            } else {
                null
            }

            bannerUIData?.let { otBannerUiData ->
                BannerUiHelper.saveBannerUiData(context, otBannerUiData)
            }
        }

        // A sync state below 1 is reset to 0, and 1 or more is kept. Example: -1 becomes 0, while
        // 2 stays 2.
        if (CommonUtils.getSyncState(context) < 1) {
            CommonUtils.setSyncState(0, context)
        }

        // New banner data invalidates what was derived from older data. The preference center data
        // and the three active vendor lists are removed and the fetch flag is set, so
        // savePreferenceCenterData and saveVendorListData have to run again to restore them.
        OTLogger.log("otSDKCMPFlowLog", 3, "OT_CMP_PC_DATA_FETCH_REQUIRED set to true.")
        preferences!!.edit().putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true).apply()
        preferences.edit().remove("OT_CMP_PC_DATA").apply()
        preferences.edit().remove("OT_CMP_ACTIVE_VL").apply()
        preferences.edit().remove("OT_CMP_ACTIVE_GOOGLE_VL").apply()
        preferences.edit().remove("OT_CMP_ACTIVE_GENERAL_VL").apply()

        // Only a migration status from 5 up to 7 becomes 7, and only when offline data is not to
        // be loaded. Example: 5 or 6 becomes 7, while 4 and 8 stay.
        val migrationStatus = CmpConsentHelper.getMigrationStatus(context)
        if (5 <= migrationStatus
            && migrationStatus < 8
            && !CmpConsentHelper.shouldLoadOfflineData(context)
        ) {
            CmpConsentHelper.setMigrationStatus(7, context)
        }
    }

    /**
     * Saves the preference center data and the group maps built from its purposes.
     *
     * @param responseBody The preference center data.
     * @param otPublishersHeadlessSDK The instance of OTPublishersHeadlessSDK to be used.
     */
    fun savePreferenceCenterData(responseBody: String, otPublishersHeadlessSDK: OTPublishersHeadlessSDK?) {
        // Raw data and sync time are stored first. If the required objects below are missing,
        // JSONException is thrown after these writes and before any derived map is written.
        preferences?.edit()?.putString("OT_CMP_PC_DATA", responseBody)?.apply()

        // Save the last synced time.
        preferences?.edit()?.putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis())?.apply()

        // savePrompts catches its own JSON errors, so an unparsable body only fails at the parse
        // below.
        savePrompts(responseBody)

        if (responseBody.isNotEmpty()) {
            val appConfig = JSONObject(responseBody).optJSONObject("appConfig")

            appConfig?.let {
                // The template type is copied into the OTT user preferences, as an empty string
                // when appConfig lacks it.
                val templateType = it.optString("templateType")

                PreferenceStringWriter.putString(getOttUserPreferences(context), "OT_TEMPLATE_TYPE", templateType)
            }
        }

        // The body must contain pcUIData.purposeTree.purposes; getJSONObject and getJSONArray
        // throw JSONException when any level is missing.
        val otPublishersResponseObject = JSONObject(responseBody)
        val pcUIData = otPublishersResponseObject.getJSONObject("pcUIData")
        val purposes = pcUIData.getJSONObject("purposeTree")
        val purposesArray = purposes.getJSONArray("purposes")
        // Each map below is rebuilt from scratch on every call and replaces the stored one, so
        // groups no longer in the data disappear from them.
        val purposesWithLIStatus = JSONObject()
        val sdkMapWithGroups = JSONObject()
        val sdks = JSONObject()
        val parentSubgroupMap = JSONObject()
        val alwaysActiveGroupsObject = JSONObject()
        val alwaysActiveSdksObject = JSONObject()
        val vendorCountMap = JSONObject()

        // Only two levels are read: each top-level purpose and its direct children, which go
        // through the same collectors; deeper children are ignored. JSONObject.put replaces
        // values, so a groupId or sdkId seen twice keeps the values of its last occurrence.
        for (i in 0 until purposesArray.length()) {
            val purpose = purposesArray.getJSONObject(i)

            // getString and getInt throw when a group has legIntStatus but no groupId, or a status
            // that is not numeric.
            if (purpose.has("legIntStatus")) {
                val key = purpose.getString("groupId")
                val value = purpose.getInt("legIntStatus")

                purposesWithLIStatus.put(key, value)
            }

            // Collect vendor count map for processing
            putVendorCount(vendorCountMap, purpose)

            // Collect the always-active group map for processing
            addAlwaysActiveGroup(purpose, alwaysActiveGroupsObject)

            // Collect cookies' details map for processing
            collectSdks(purpose, sdks, alwaysActiveSdksObject)

            val subPurposes = purpose.optJSONArray("children")

            // Collect SDK(s) map with parent group for processing
            mapSdksToGroup(purpose, sdkMapWithGroups)

            // Parents without children get no entry in the parent-to-children map. Each child id
            // is listed under its parent's groupId.
            if (!JsonUtils.isEmptyArray(subPurposes)) {
                val subPurposeArr = JSONArray()

                for (j in 0 until subPurposes!!.length()) {
                    val subObject = subPurposes.getJSONObject(j)

                    if (subObject.has("legIntStatus")) {
                        val key = subObject.getString("groupId")
                        val value = subObject.getInt("legIntStatus")

                        purposesWithLIStatus.put(key, value)
                    }

                    putVendorCount(vendorCountMap, subObject)

                    mapSdksToGroup(subObject, sdkMapWithGroups)

                    addAlwaysActiveGroup(subObject, alwaysActiveGroupsObject)

                    collectSdks(subObject, sdks, alwaysActiveSdksObject)

                    // Adding the subId's to a json object
                    subPurposeArr.put(subObject.optString("groupId"))
                }

                // Add sub-group purpose id's to the parent to get details of subgroups
                val parentSubPurposeGroupId = purpose.optString("groupId")
                parentSubgroupMap.put(parentSubPurposeGroupId, subPurposeArr)
            }
        }

        // All eight maps go through one editor and are applied together below. With no preferences
        // nothing is written, though the maps are still built and logged.
        val editor = preferences?.edit()

        if (editor != null) {
            editor.putString("OT_CMP_PC_GROUPS", purposesArray.toString())
        }

        if (editor != null) {
            editor.putString("OT_CMP_LI_STATUS_MAP", purposesWithLIStatus.toString())
        }

        if (editor != null) {
            editor.putString("OT_VENDOR_COUNT_FOR_CATEGORIES", vendorCountMap.toString())
        }

        if (editor != null) {
            editor.putString("OT_CMP_SDKS_ID_NAME_MAP", sdks.toString())
        }

        if (editor != null) {
            editor.putString("OT_CMP_ALWAYS_ACTIVE_GROUPS", alwaysActiveGroupsObject.toString())
        }

        if (editor != null) {
            editor.putString("OT_CMP_INTERNAL_SDK_GROUP_MAP", sdkMapWithGroups.toString())
        }

        if (editor != null) {
            editor.putString("OT_CMP_PARENT_SUBGROUP_MAP_WITH_TOGGLES", parentSubgroupMap.toString())
        }

        if (editor != null) {
            editor.putString("OT_CMP_ALWAYS_ACTIVE_SDKS", alwaysActiveSdksObject.toString())
        }

        OTLogger.log("OTCMP", 3, "save vendor count map: $vendorCountMap")
        OTLogger.log("OTCMP", 3, "save leg int map with status: $purposesWithLIStatus")
        OTLogger.log("OTCMP", 3, "save always active groups : $alwaysActiveGroupsObject")
        OTLogger.log("OTCMP", 3, "save sdk map with groups : $sdkMapWithGroups")
        OTLogger.log("OTCMP", 3, "save sdks : $sdks")
        OTLogger.log("OTCMP", 3, "save parent - child map with toggles : $parentSubgroupMap")
        OTLogger.log("OTCMP", 3, "save always active sdks : $alwaysActiveSdksObject")

        if (editor != null) editor.apply()
        // Runs after the maps are applied, so the consent string, receipt and app config values
        // from this body replace the earlier ones. reInitiateLocalVariable is called last.
        saveIabConsentData(responseBody)
        otPublishersHeadlessSDK?.reInitiateLocalVariable()
    }

    fun savePrompts(otDataValue: String) {
        // Returns without change when there are no preferences. Invalid JSON is caught and leaves
        // the stored prompts as they were, while valid JSON without a prompts object removes them.
        val prefs = preferences ?: return

        try {
            val otData = JSONObject(otDataValue)
            val promptsData = otData.optJSONObject("prompts")
            val editor = prefs.edit()

            if (promptsData != null) {
                OTLogger.log("OTCMP", 3, "Storing prompts data in savePrompts")
                editor.putString("OT_CMP_PROMPTS_DATA", promptsData.toString())

                // The Google ad object goes to updateGoogleAdConsent before the editor is applied,
                // so the new prompts are not yet stored when consent may be sent. Exceptions other
                // than JSONException pass through and skip the apply.
                val googleAdData = promptsData.optJSONObject("googleAd")
                googleAdData?.let {
                    updateGoogleAdConsent(it)
                }
            } else {
                OTLogger.log("OTCMP", 3, "No 'prompts' object found in data, removing stored prompts data.")
                editor.remove("OT_CMP_PROMPTS_DATA")
            }

            editor.apply()
        } catch (e: JSONException) {
            OTLogger.log(
                "OTCMP",
                6,
                "Error parsing otDataValue in " +
                        "savePrompts: ${e.message}. Stored prompts data will not be changed."
            )
        }
    }

    /**
     * Removes the saved Google vendor list and its enabled state.
     */
    fun removeGoogleVendorData() {
        // The list lives in the CMP preferences and the flag in the OTT user preferences, each
        // resolved to the active profile when multi-profile is enabled.
        preferences!!.edit().remove("OT_CMP_ACTIVE_GOOGLE_VL").apply()

        getOttUserPreferences(context)!!.edit().remove("OT_GOOGLE_VENDORS_ENABLED_STATE").apply()
    }

    /**
     * Saves the consent string, the receipt, the app config values and the IAB storage keys
     * of the response.
     *
     * @param otDataValue The response data.
     */
    fun saveIabConsentData(otDataValue: String) {
        // All GPP keys and stored GPP data are cleared, and both additional-consent keys removed,
        // before otDataValue is parsed. Values missing from this response therefore do not
        // survive, and a string that is not JSON still clears them before throwing.
        val mobileSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        GppPreferenceKeys(context).clearKeys()

        GppHelper.getInstance(true).clearStoredData(context)

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (defaultSharedPreferences.contains("IABTCF_AddtlConsent")) {
            defaultSharedPreferences.edit()
                .remove("IABTCF_AddtlConsent")
                .apply()
        }

        val defaultGppSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (defaultGppSharedPreferences.contains("IABGPP_TCFEU2_AddtlConsent")) {
            defaultGppSharedPreferences.edit()
                .remove("IABGPP_TCFEU2_AddtlConsent")
                .apply()
        }

        val otObj = JSONObject(otDataValue)
        val storageKeys = otObj.optJSONObject("storageKeys")
        val editor = preferences!!.edit()

        // optString stores an empty string when otConsentString or receipt is missing, replacing
        // the earlier value.
        otObj.optString("otConsentString").let {
            editor.putString("OT_CMP_OT_CONSENT_STR", it)
            OTLogger.log("OTCMP", 3, "consent string from response - $it")
        }

        otObj.optString("receipt").let { receipt ->
            editor.putString("OT_CMP_CONSENT_RECEIPT", receipt)
        }

        otObj.optJSONObject("appConfig")?.let { appConfig ->
            val isShowBanner = appConfig.optBoolean("showBanner")

            // showBanner defaults to false when absent. The flag is written immediately, not
            // through the shared editor.
            preferences.edit()
                ?.putBoolean("OT_CMP_SHOW_BANNER", isShowBanner)
                ?.apply()

            val country = appConfig.optString("countryCode")
            val state = appConfig.optString("regionCode")

            // optString never returns null, so this block always runs, and only a non-empty
            // countryCode writes the geolocation. It goes as {country, state} to the CMP
            // default-user file when cmpEnabled, else to the OTT one. Any exception is logged, not
            // thrown.
            country?.let {
                try {
                    if (it.isNotEmpty()) {
                        val userPreferenceLegacy = OTDefaultPreferences(
                            context,
                            "OTT_DEFAULT_USER"
                        )
                        val geolocationPreferences = if (CmpConsentHelper.cmpEnabled) {
                            OTDefaultPreferences(
                                context,
                                ".OT_CMP_DEFAULT_USER"
                            )
                        } else {
                            userPreferenceLegacy
                        }

                        val jsonObj = JSONObject().apply {
                            put("country", it)
                            put("state", state)
                        }
                        geolocationPreferences.getPreferences().edit()
                            .putString("OT_DATA_DOWNLOADED_GEO_LOCATION", jsonObj.toString())
                            .apply()
                        GeolocationHelper.parseGeolocation(jsonObj.toString())?.let { model ->
                            OTLogger.log(
                                "OneTrust",
                                4,
                                "Geolocation - country: " + model.country + " , region: " + model.state
                            )
                        }
                    }
                } catch (ex: Exception) {
                    ErrorLogHelper.log(ex, StringBuilder("Error while saving geolocation "), 6, "NetworkRequestHandler")
                }
            }

            // GCM data is replaced only when present; otherwise the earlier value stays.
            if (appConfig.has("gcmInfo")) {
                val gcmInfo = appConfig.getJSONObject("gcmInfo")
                preferences.edit()
                    ?.putString("OT_CMP_GCM_DATA", gcmInfo.toString())
                    ?.apply()
            }

            // The multi-profile settings use the same file choice as the geolocation above.
            val userPreferenceLegacy = if (CmpConsentHelper.cmpEnabled) {
                OTDefaultPreferences(
                    context,
                    ".OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )
            } else {
                OTDefaultPreferences(
                    context,
                    "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )
            }
            // With multiProfileConsent present, multi-profile is marked enabled,
            // downloadDataAfterSwitch defaults to false and the profile limit to 6. Without it,
            // the flag is set to false and both settings are removed.
            if (appConfig.has("multiProfileConsent")) {
                val multiProfileConsentObject =
                    appConfig.getJSONObject("multiProfileConsent")

                val downloadDataAfterSwitch = multiProfileConsentObject
                    .optBoolean("downloadDataAfterSwitch", false)
                val maximumProfileLimit = multiProfileConsentObject
                    .optInt("maxProfilesLimit", 6)

                OTLogger.log("MultiprofileConsent", 3, "Multiprofile consent " +
                        "isEnabled = true, downloadAfterSwitch = ${downloadDataAfterSwitch}" +
                        " , maximumProfileLimit = $maximumProfileLimit")

                userPreferenceLegacy.getPreferences().edit().run {
                    putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", true)
                    putBoolean("OT_MULTI_PROFILE_DOWNLOAD_DATA_AFTER_SWITCH", downloadDataAfterSwitch)
                    putInt("OT_MULTI_PROFILE_MAXIMUM_PROFILES_LIMIT",
                        maximumProfileLimit)
                    apply()
                }

            } else {
                userPreferenceLegacy.getPreferences().edit().run {
                    putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", false)
                    remove("OT_MULTI_PROFILE_DOWNLOAD_DATA_AFTER_SWITCH")
                    remove("OT_MULTI_PROFILE_MAXIMUM_PROFILES_LIMIT")
                    apply()
                }

            }

            val templateType = appConfig.optString("templateType", "")

            // The comparison is case-sensitive. This method only ever sets
            // IS_IAB2_V2_TEMPLATE_FLAG to true and does not clear it. OT_CMP_TEMPLATE_TYPE is
            // overwritten on every call that has appConfig, with an empty string when templateType
            // is missing.
            if (templateType.equals("IAB2V2")) {
                preferences.edit()?.putBoolean("IS_IAB2_V2_TEMPLATE_FLAG", true)
                    ?.apply()
            }

            preferences.edit()?.putString("OT_CMP_TEMPLATE_TYPE", templateType)?.apply()
        }

        // Only keys containing IAB, matched case-sensitively, are copied to the default shared
        // preferences: Int as int, String as string and Boolean as the int 1 or 0. Values of other
        // types, such as Long, Double or nested objects, are skipped.
        storageKeys?.let { consent ->
            val keys: Iterator<String> = consent.keys()

            while (keys.hasNext()) {
                val key = keys.next()

                if (key.contains("IAB", false)) {
                    when (val value = consent.get(key)) {
                        is Int -> {
                            mobileSharedPreferences.edit().putInt(key, value).apply()
                            OTLogger.log("OTCMP", 3, "$key : $value")
                        }
                        is String -> {
                            mobileSharedPreferences.edit().putString(key, value).apply()

                            // These four strings are also mirrored into the CMP preferences.
                            // IABGPP_TCFEU2_AddtlConsent is mirrored there under
                            // IABTCF_AddtlConsent.
                            if (key.equals("IABTCF_TCString", true)
                                || key.equals("IABGPP_2_String", true)
                                || key.equals("IABGPP_HDR_GppString", true)
                                || key.equals("IABTCF_AddtlConsent", true)) {
                                editor.putString(key, value)
                                if (key.equals("IABGPP_HDR_GppString", true)) {
                                    OTLogger.log("OTCMP", 3, "Gpp string: $value ")
                                }
                            }

                            if (key.equals("IABGPP_TCFEU2_AddtlConsent", true)) {
                                editor.putString("IABTCF_AddtlConsent", value)
                            }
                            OTLogger.log("OTCMP", 3, "$key : $value")
                        }
                        is Boolean -> {
                            val convertedPrefValue = if (value) 1 else 0
                            mobileSharedPreferences.edit().putInt(key, convertedPrefValue).apply()
                            OTLogger.log("OTCMP", 3, "$key : $value")
                        }
                    }
                }
            }
        }
        // Applies the consent string, receipt and mirrored strings together. The default shared
        // preferences writes above were applied one by one.
        editor.apply()
    }

    companion object {
        // Functions that collect group and SDK data from the purposes of the preference center data
        @JvmStatic
        fun addAlwaysActiveGroup(purposesObj: JSONObject, alwaysActiveGroupsObject: JSONObject) {
            // Only consentToggleStatus equal to 2 adds the group, stored with the value 2; a
            // missing status or any other value adds nothing.
            if (purposesObj.has("consentToggleStatus")) {
                val toggleStatus = purposesObj.optInt("consentToggleStatus")

                if (toggleStatus == 2) {
                    val groupId = purposesObj.optString("groupId")

                    groupId?.let {
                        alwaysActiveGroupsObject.put(it, 2)
                        OTLogger.log("OTCMP", 3, "Added always active group: $groupId")
                    }
                }
            }
        }

        @JvmStatic
        fun collectSdks(
            purposesObj: JSONObject,
            sdksObj: JSONObject,
            alwaysActiveSdksObject: JSONObject
        ) {
            // Each cookie object with both name and sdkId maps sdkId to name; entries that are not
            // objects or lack either key are skipped. Example:
            // {"sdkId":"S1","name":"N","toggleStatus":2} adds S1 to N, and S1 to 2 in the
            // always-active map.
            var firstPartyCookiesArray = purposesObj.optJSONArray("firstPartyCookies")

            // Clean the array if empty
            if (firstPartyCookiesArray != null && JsonUtils.isEmptyArray(firstPartyCookiesArray)) {
                firstPartyCookiesArray = null
            }

            // Iterate over the cookies list and extract the ids and the status
            firstPartyCookiesArray?.let {
                for (k in 0 until it.length()) {
                    val cookiesObj = it.optJSONObject(k)
                    if (cookiesObj != null && cookiesObj.has("name") && cookiesObj.has("sdkId")) {
                        sdksObj.put(cookiesObj.optString("sdkId"),
                            cookiesObj.optString("name"))

                        // getInt throws when toggleStatus is present but not numeric.
                        if (cookiesObj.has("toggleStatus")
                            && cookiesObj.getInt("toggleStatus") == 2
                        ) {
                            alwaysActiveSdksObject.put(cookiesObj.optString("sdkId"), 2)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun putVendorCount(vendorCountMap: JSONObject, subObject: JSONObject) {
            // Keeps the digit characters of vendorsLinkedInfo in order and stores them as a
            // string, not a number. Example: "12 vendors" gives "12", and "1 of 3" gives "13".
            // Char.isDigit accepts any Unicode digit, not only ASCII ones.
            if (subObject.has("vendorsLinkedInfo")) {
                val vendorInfoText = subObject.getString("vendorsLinkedInfo")
                val numericValue = StringBuilder()

                for (char in vendorInfoText) {
                    if (char.isDigit()) {
                        numericValue.append(char)
                    }
                }

                val vendorCount = numericValue.toString()
                val purposeId = subObject.optString("groupId")

                vendorCountMap.put(purposeId, vendorCount)
            }
        }

        @JvmStatic
        fun mapSdksToGroup(
            purposesItem: JSONObject,
            sdkGroupObj: JSONObject
        ) {
            // Maps the group's own groupId to its cookies' sdkId values in array order, so
            // children are mapped under their own ids and groups without cookies get no entry.
            // getJSONArray and getJSONObject throw when firstPartyCookies is not an array or holds
            // a non-object entry, whereas collectSdks skips such entries.
            val sdkIds = mutableListOf<String>()
            //check if the main group has cookies or not
            if (purposesItem.has("firstPartyCookies") && purposesItem.getJSONArray("firstPartyCookies").length() > 0) {
                val parentPurposeId = purposesItem.optString("groupId")

                for (i in 0 until purposesItem.getJSONArray("firstPartyCookies").length()) {
                    val sdkId: String = purposesItem.getJSONArray("firstPartyCookies").getJSONObject(i).optString("sdkId")
                    sdkIds.add(sdkId)
                }

                sdkGroupObj.put(parentPurposeId, JSONArray(sdkIds))

            }
        }

        private fun isMultiProfileEnabled(context: Context): Boolean {
            // Reads OT_ENABLE_MULTI_PROFILE through MultiProfileHelper from the CMP default-user
            // file when cmpEnabled, and from the OTT one otherwise.
            val defaultUserPreferences = if (CmpConsentHelper.cmpEnabled) {
                OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
            } else {
                OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            }
            return MultiProfileHelper.isMultiProfileEnabled(false, defaultUserPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")
        }

        // Returns the preferences of the active profile when multi profile is enabled, else the given ones
        private fun resolveProfilePreferences(
            context: Context,
            userPreferences: SharedPreferences
        ): SharedPreferences? {
            var isMultiProfile = false
            var cmpProfilePreferences: SharedPreferences? = null
            var profilePreferences: SharedPreferences? = null

            // Both multi-profile branches build the same DualSharedPreferences from the
            // OT_ACTIVE_PROFILE_ID stored in the given file, or an empty id when it is unset.
            // cmpEnabled only decides which variable holds the result.
            if (CmpConsentHelper.cmpEnabled && isMultiProfileEnabled(context)) {
                val activeProfileId = userPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                cmpProfilePreferences = DualSharedPreferences(context, userPreferences, activeProfileId)
                isMultiProfile = true
            } else if (isMultiProfileEnabled(context)) {
                val activeProfileId = userPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = DualSharedPreferences(context, userPreferences, activeProfileId)
                isMultiProfile = true
            }

            return if (CmpConsentHelper.cmpEnabled && isMultiProfile) {
                cmpProfilePreferences
            } else if (isMultiProfile) {
                profilePreferences
            } else {
                userPreferences
            }
        }

        private fun getCmpUserPreferences(context: Context): SharedPreferences? {
            // Starts from the CMP default-user file; resolveProfilePreferences may wrap it for the
            // active profile, so each call reflects the current profile.
            val cmpUserPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            return resolveProfilePreferences(context, cmpUserPreferences)
        }

        private fun getOttUserPreferences(context: Context): SharedPreferences? {
            val ottUserPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            // Logs on every call, so each caller in this class adds a log entry each time it
            // reaches the OTT preferences.
            OTLogger.log("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
            return resolveProfilePreferences(context, ottUserPreferences)
        }

        // Builds the profile backed preferences of the CMP user; the instance itself is not kept.
        private fun initCmpUserProfilePreferences(context: Context) {
            val cmpUserPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )

            // Both branches read the active profile id from the CMP file and fall back to the
            // store's default identifier when the profile has none. The CMP branch opens a file
            // under the OT_CMP_USER. name, the other under OTT_USER_.
            if (CmpConsentHelper.cmpEnabled && isMultiProfileEnabled(context)) {
                val activeProfileId = cmpUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                val fileName = LogMessageBuilder.logAndCreate(
                    "activeprofileId = ", activeProfileId, 3, "OTCMP",
                    "com.lansano.otpublishers.headless.preference.OT_CMP_USER."
                )
                val profileStore = ActiveProfileStore(context)
                val profileIdentifier = profileStore.getProfileIdentifier(activeProfileId)
                val profilePreferences = PreferencesHelper.openPreferences(
                    fileName,
                    profileIdentifier ?: profileStore.getDefaultProfileIdentifier(),
                    context,
                    Context.MODE_PRIVATE
                )
                DualSharedPreferences(cmpUserPreferences, profilePreferences)
            } else if (isMultiProfileEnabled(context)) {
                val activeProfileId = cmpUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                val fileName = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                val profileStore = ActiveProfileStore(context)
                val profileIdentifier = profileStore.getProfileIdentifier(activeProfileId)
                val profilePreferences = PreferencesHelper.openPreferences(
                    fileName,
                    profileIdentifier ?: profileStore.getDefaultProfileIdentifier(),
                    context,
                    Context.MODE_PRIVATE
                )
                DualSharedPreferences(cmpUserPreferences, profilePreferences)
            }
        }
    }
}
