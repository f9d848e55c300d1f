/*
 * Holds process-wide CMP settings and helper routines for the consent flow: picking between CMP
 * and non-CMP key names, reading and writing per-profile flags, formatting vendor lifespans,
 * building the JSON body for consent interaction calls, and copying stored non-CMP consent into
 * the CMP store. The mutable cmpEnabled flag is shared state that steers many of these routines,
 * choosing which key name is returned and which default-preferences file holds the multi-profile
 * switch. Most reads and writes first resolve a SharedPreferences view the same way: they start
 * from the OT_CMP base file and wrap it in DualSharedPreferences for the active profile when
 * multi-profile is on. buildInteractionData pulls consent maps written elsewhere from that view.
 * migrateNonCmpData calls getMigrationStatus and setMigrationStatus before and after its copy, so
 * the stored status shows how far migration got.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager

import androidx.appcompat.app.AlertDialog

import com.lansano.otpublishers.headless.Internal.ButtonTypeUtils
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.ConsentStatusHelper
import com.lansano.otpublishers.headless.Internal.PolicyUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Internal.profile.ActiveProfileStore
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A Kotlin object, so cmpEnabled, actionType, environment and the cached fields are one instance
 * shared by every caller in the process.
 */
public object CmpConsentHelper {
    /**
     * Used as the tag for the OTLogger and ErrorLogHelper calls here, except the two log lines in
     * migrateNonCmpData, which pass their own tag.
     */
    private const val TAG: String = "OTCMP"

    /**
     * Read afresh on each call and never cached, so changing it changes which key names,
     * preference files and multi-profile lookups later calls use.
     */
    @JvmField
    public var cmpEnabled: Boolean = true

    /* cmpEnabled under the names its other callers use. */
    val isCmpEnabled: Boolean get() = cmpEnabled
    val isCMPEnabled: Boolean get() = cmpEnabled
    val useNewStorage: Boolean get() = cmpEnabled

    /** The interaction type of the consent being saved; CmpDataManager checks it before the OTConsentUpdated broadcast. */
    @JvmField
    public var actionType: String? = null

    /** The consent server's base URL (the consent_base_url setting), which the data and consent calls go to. */
    @JvmField
    public var environment: String = ""

    @JvmField
    public var cachedValue: String = ""

    @JvmField
    public var cachedLabel: String = ""

    /**
     * Chooses between two key names using the current value of cmpEnabled.
     */
    public object KeyResolver {

        /**
         * Mind the argument order: the non-CMP name comes first here, while resolve below takes
         * the CMP value first.
         */
        public @JvmStatic fun selectKeyName(nonCMPKeyName: String, cmpKeyName: String): String {
            return if (cmpEnabled) cmpKeyName else nonCMPKeyName
        }
    }

    /**
     * Returns Any because the CMP choice is an Int and the other a String, so callers must cast.
     * With cmpEnabled true, resolve(5, "k") gives 5; with it false, it gives "k".
     */
    public @JvmStatic fun resolve(cmpKeyName: Int, nonCMPKeyName: String): Any = if (cmpEnabled) cmpKeyName else nonCMPKeyName


    /**
     * Returns the last consent time in epoch milliseconds, read from OT_CMP_LAST_CONSENTED_DATE in
     * the resolved view. A missing, empty or unparsable value yields 0 rather than an exception.
     */
    public fun getLastConsentDate(context: Context): Long {
        val sharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        // Profile resolution, repeated in the methods below: the base file is always the OT_CMP
        // one. When multi-profile is enabled, reads and writes go through a per-profile view built
        // from OT_ACTIVE_PROFILE_ID in that base file. The CMP flow uses DualSharedPreferences,
        // and the non-CMP flow uses DualSharedPreferences.
        var pref = sharedPref
        // Both branches start from the same base file and differ only in which default-preferences
        // file is asked whether multi-profile is enabled.
        pref = if (cmpEnabled) {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                // An absent active-profile id comes back as an empty string and is passed to
                // DualSharedPreferences unchanged.
                val userId: String? =
                    pref.getString("OT_ACTIVE_PROFILE_ID", "")

                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, pref, userId)
            } else pref
        } else {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId: String? =
                    pref.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(context, pref, userId)
            } else pref
        }
        // Read through the resolved view, so with multi-profile on this is the active profile's
        // date, not the base file's.
        val timestampStr = pref.getString("OT_CMP_LAST_CONSENTED_DATE", "")
        if (!timestampStr.isNullOrEmpty()) {

            // Any parse failure is swallowed, so control falls through to the 0 return.
            try {
                // The trailing Z is matched only as quoted literal text, and no time zone is set
                // on the format, so the digits are interpreted in the device's default zone.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                val parsedDate = format.parse(timestampStr)
                parsedDate?.time?.let {
                    return it
                }
            } catch (_: Exception) {
            }
        }
        return 0L
    }



    /**
     * Turns a duration in seconds into "<months> <days>" text, using the singular and plural
     * labels from vendorDetailData. Example: 5518692 seconds is 2 average months (5259492) plus
     * 259200 seconds, that is 3 days, giving "2 <months> 3 <days>". When one part is empty the
     * result keeps a leading or trailing space, so 86400 gives " 1 <day>".
     */
    fun formatLifespan(
        dur: Long, vendorDetailData: VendorDetailData
    ): String {
        // Zero or negative input returns "0 <days>" with no leading space, unlike the zero-day
        // case further down.
        if (dur <= 0) {
            return "0 ${vendorDetailData.lifespanDaysText}"
        }
        // Average month length in seconds
        val secondsInMonth = 2629746L
        val months = (dur / secondsInMonth).toInt()
        // The remainder is always below one average month, so days can be at most 30 (2629745 /
        // 86400 is about 30.4).
        val remainingSeconds = (dur % secondsInMonth)
        val daySeconds = 24L * 60L * 60L
        val days = (remainingSeconds / daySeconds).toInt()
        var m = ""
        var d = ""
        if (months != 0) {
            if (months == 1)
                m = "$months ${vendorDetailData.lifespanMonthText}"
            else
                m = "$months ${vendorDetailData.lifespanMonthsText}"
        }
        if (days != 0) {
            if (days == 1) {
                d = "$days ${vendorDetailData.lifespanDayText}"
            } else if (days < 30) {
                d = "$days ${vendorDetailData.lifespanDaysText}"
            }
            // Thirty leftover days are shown as one more month instead of as days. d stays empty
            // here because the days < 30 branch skipped it. Example: 2592000 seconds gives months
            // 0 and days 30, and the method returns "1 <month> ".
            if (30 == days) {
                m = if ((months + 1) == 1) {
                    "${(months + 1)} ${vendorDetailData.lifespanMonthText}"
                } else {
                    "${(months + 1)} ${vendorDetailData.lifespanMonthsText}"
                }
            }
        } else {
            // Reached only for a positive duration under one day with no months. For example, 3600
            // seconds returns " 0 <days>".
            if (m.isEmpty()) {
                d = "0 ${vendorDetailData.lifespanDaysText}"
            }
        }
        return "$m $d"
    }

    /**
     * Builds the body for a consent interaction call and returns it as a JSON string. It holds the
     * mapped interaction type, a composite UserAgent, an optional consent section assembled from
     * the stored status maps, and any stored custom data elements. Only the app-name lookup and
     * the custom data elements are guarded. A JSONException from the stored consent maps reaches
     * the caller.
     */
    fun buildInteractionData(interactionType: String, includeConsentData: Boolean, context: Context): String {
        // Map the user-facing interaction name to the value expected by the API
        val requiredName = when (interactionType) {
            "SDKList - Reject All" -> "SDK_LIST_REJECT_ALL"
            "Google Ads - Confirm" -> "GOOGLE_ADS_CONFIRM"
            "PREFERENCE_CENTER_CLOSE" -> "BANNER_CLOSE"
            "Google Ads - OptOut" -> "GOOGLE_ADS_OPTOUT"
            "Banner - Continue Without Accepting" -> "BANNER_CONTINUE_WITHOUT_ACCEPTING"
            "Preference Center - Reject All" -> "PREFERENCE_CENTER_REJECT_ALL"
            "VendorList - Confirm" -> "VENDOR_LIST_CONFIRM"
            "VendorList - Allow All" -> "VENDOR_LIST_ALLOW_ALL"
            "Banner - Close" -> "BANNER_CLOSE"
            "VendorList - Reject All" -> "VENDOR_LIST_REJECT_ALL"
            "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING" -> "BANNER_CONTINUE_WITHOUT_ACCEPTING"
            "SDKList - Allow All" -> "SDK_LIST_ALLOW_ALL"
            "SYNC_PROFILE" -> "SYNC_PROFILE"
            "Banner - Reject All" -> "BANNER_REJECT_ALL"
            "Preference Center - Confirm" -> "PREFERENCE_CENTER_CONFIRM"
            "Banner - Allow All" -> "BANNER_ALLOW_ALL"
            "Preference Center - Allow All" -> "PREFERENCE_CENTER_ALLOW_ALL"
            "SDKList - Confirm" -> "SDK_LIST_CONFIRM"
            else -> ""
        }

        // A name missing from the table becomes an empty interactionType, not an error.
        // PREFERENCE_CENTER_CLOSE and "Banner - Close" both map to BANNER_CLOSE, and both
        // continue-without-accepting names map to BANNER_CONTINUE_WITHOUT_ACCEPTING.
        val cmpData = JSONObject()
        cmpData.put("interactionType", requiredName)


        // Append the app name and version separately
        val appName = try {
            "${context.applicationInfo.loadLabel(context.packageManager)}/${context.packageManager.getPackageInfo(context.packageName, 0)?.versionName}"
        } catch (e: Exception) {
            // Covers a failed package or label lookup. The fixed fallback still has the
            // "name/version" form used in the UserAgent.
            ErrorLogHelper.log(e, StringBuilder("Error getting app name and version: "), 6, TAG)
            "Unknown App/1.0.0"
        }

        // Determine if it is a mobile or TV device
        val deviceType = if (isTvMode(context)) "Android TV" else "Android"

        // Get the device version from Build.VERSION.SDK_INT
        val deviceVersion = Build.VERSION.SDK_INT

        // Get the device user agent
        val deviceUserAgent = (System.getProperty("http.agent") ?: "Unknown").split(' ').firstOrNull() ?: "Unknown"

        // Append device user agent to the userAgent object
        val senderUserAgent = "$appName $deviceType/$deviceVersion $deviceUserAgent"
        // Example: label App, versionName 1.2, TV mode off, SDK level 33 and an http.agent of
        // "Name/x (details)" give "App/1.2 Android/33 Name/x". Only the first space-separated
        // token of http.agent is kept, and a null versionName prints as "null".
        cmpData.put("UserAgent", senderUserAgent)
        // Handle optional consent data section
        if (includeConsentData) {
            // The same base-file and profile resolution as in getLastConsentDate, done again
            // inside this block.
            var pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)

            pref = if (cmpEnabled) {
                if (MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        OTDefaultPreferences(
                            context,
                            ".OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ).getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val userId: String? =
                        pref.getString("OT_ACTIVE_PROFILE_ID", "")

                    OTLogger.log(TAG, 3, "activeprofileId = $userId")
                    DualSharedPreferences(context, pref, userId)
                } else pref
            } else {
                if (MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE).getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val userId: String? =
                        pref.getString("OT_ACTIVE_PROFILE_ID", "")
                    DualSharedPreferences(context, pref, userId)
                } else pref
            }

            // Each map is stored as a JSON object string. parseJsonOrEmpty turns a missing or
            // empty entry into an empty object, so that section just ends up empty.
            val consentObj = JSONObject()
            val statusMap = parseJsonOrEmpty(pref.getString("OT_CMP_CONSENT_STATUS_MAP", ""))
            val liMap = parseJsonOrEmpty(pref.getString("OT_CMP_LI_STATUS_MAP", ""))

            // "purposesStatus": []
            val purposesArray = JSONArray()
            // groups from consentStatusMap
            for (i in 0 until statusMap.length()) {
                // Keys of the status map become groupIds. A stored value of exactly 1 means true;
                // anything else means false, including a non-numeric value, which optInt reads as
                // 0. liStatus is added only when the LI map has the same group.
                val groupObj = JSONObject()
                val  groupId = statusMap.names()?.get(i)
                val  status = statusMap.optInt(groupId.toString()) == 1
                groupObj.put("groupId", groupId)
                groupObj.put("status", status)
                if (liMap.has(groupId.toString())) {
                    val liStatus = liMap.optInt(groupId.toString()) == 1
                    groupObj.put("liStatus", liStatus)
                }
                if (groupObj.length() > 0) purposesArray.put(groupObj)
            }
            // add groups that exist only in LI map
            for (i in 0 until liMap.length()) {
                // The second pass adds groups found only in the LI map; these carry liStatus but
                // no status field. Example: status {C1:1, C2:0} and LI {C2:1, C3:0} give C1 true,
                // C2 false with liStatus true, and then C3 with only liStatus false.
                val groupId = liMap.names()?.get(i)?.toString()
                if (!statusMap.has(groupId)) {
                    val liStatus = liMap.optInt(groupId) == 1
                    val groupObj = JSONObject()
                    groupObj.put("groupId", groupId)
                    groupObj.put("liStatus", liStatus)
                    if (groupObj.length() > 0) purposesArray.put(groupObj)
                }
            }
            // purposesStatus is always present, even as an empty array, while the sections below
            // are added only when they have entries.
            consentObj.put("purposesStatus", purposesArray)

            // "sdkStatus": []
            val sdkMap = parseJsonOrEmpty(pref.getString("OT_CMP_SDK_IDS", ""))
            val sdkArray = JSONArray()
            for (i in 0 until sdkMap.length()) {
                // OT_CMP_SDK_IDS maps each sdkId to a status, and only a value of 1 counts as
                // true.
                val sdkObj = JSONObject()
                val sdkId = sdkMap.names()?.get(i)
                val status = sdkMap.optInt(sdkId?.toString()) == 1
                sdkObj.put("sdkId", sdkId)
                sdkObj.put("status", status)
                sdkArray.put(sdkObj)
            }
            if  (sdkArray.length() > 0)
            consentObj.put("sdkStatus", sdkArray)

            // "iabVendorsStatus": []
            val vlMap = parseJsonOrEmpty(pref.getString("OT_CMP_ACTIVE_VL", ""))
            val iabArray = JSONArray()
            for (i in 0 until vlMap.length()) {
                val vendorId = vlMap.names()?.get(i)
                // Each active vendor entry must be an object with integer consentStatus and
                // legIntStatus fields. Otherwise getJSONObject or getInt throws JSONException, and
                // nothing in this method catches it.
                val vendorObj = vlMap.getJSONObject(vendorId.toString())
                val iabVendor = JSONObject()
                iabVendor.put("vId", vendorId)
                iabVendor.put("status", vendorObj.getInt("consentStatus") == 1)
                iabVendor.put("liStatus", vendorObj.getInt("legIntStatus") == 1)
                iabArray.put(iabVendor)
            }
            if  (iabArray.length() > 0)
            consentObj.put("iabVendorsStatus", iabArray)

            // "googleVendorsStatus": []
            val googleMap = parseJsonOrEmpty(pref.getString("OT_CMP_ACTIVE_GOOGLE_VL", ""))
            val googleArray = JSONArray()
            for (i in 0 until googleMap.length()) {
                val vendorId = googleMap.names()?.get(i)
                val vendorObj = googleMap.getJSONObject(vendorId.toString())
                val googleVendor = JSONObject()
                googleVendor.put("vId", vendorId)
                googleVendor.put("status", vendorObj.getInt("consentStatus") == 1)
                // Google vendors have no legitimate-interest value in their stored entry, so
                // liStatus is always sent as false.
                googleVendor.put("liStatus", false)
                googleArray.put(googleVendor)
            }
            if  (googleArray.length() > 0)
            consentObj.put("googleVendorsStatus", googleArray)

            // "generalVendorsStatus": []
            val generalMap = parseJsonOrEmpty(pref.getString("OT_CMP_ACTIVE_GENERAL_VL", ""))
            val genArray = JSONArray()
            for (i in 0 until generalMap.length()) {
                val vendorId = generalMap.names()?.get(i)
                val vendorObj = generalMap.getJSONObject(vendorId.toString())
                val genVendor = JSONObject()
                genVendor.put("vId", vendorId)
                // General vendors use toggleStatus, and any value of 1 or more counts as consent,
                // unlike the == 1 tests used above.
                genVendor.put("status", vendorObj.getInt("toggleStatus") >= 1)
                genVendor.put("liStatus", false)
                genArray.put(genVendor)
            }
            if  (genArray.length() > 0)
            consentObj.put("generalVendorsStatus", genArray)

            // The consent section is attached only when includeConsentData is true; otherwise the
            // body carries just the interaction type, UserAgent and custom data.
            cmpData.put("consent", consentObj)
        }


        // The view is resolved a third time, whether or not includeConsentData is set, so custom
        // data elements are read in both cases.
        var pref1 = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        pref1 = if (cmpEnabled) {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(
                        context,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId : String? = pref1.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, pref1, userId)
            } else pref1
        } else {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(
                        context,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId: String? = pref1.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(context, pref1, userId)
            } else pref1
        }
        var customDataElements : JSONObject? = null
        val rawCustomDataElements = pref1.getString("OT_DS_DATA_ELEMENT_OBJECT", "")
        if (!rawCustomDataElements.isNullOrEmpty()) {
            try {
                val dsDataElements = JSONObject(rawCustomDataElements)
                // InteractionType and Country are removed from the stored object before it is
                // attached. All other keys pass through unchanged.
                if (dsDataElements.has("InteractionType")) {
                    dsDataElements.remove("InteractionType")
                }
                if (dsDataElements.has("Country")) {
                    dsDataElements.remove("Country")
                }
                customDataElements = dsDataElements

            } catch (e: JSONException) {
                // A malformed stored object is logged and dropped, leaving customDataElements
                // null, so the body is still built and returned.
                ErrorLogHelper.log(e, StringBuilder("Error parsing customDataElements JSON: "), 6, TAG)
            }
        }

        // Attach the stored custom data elements, if any
        if  (customDataElements != null && customDataElements.length() > 0) {
            // An object left empty after the two removals is not attached.
            cmpData.put("customDataElements", customDataElements)
        }
        // Return the constructed JSON object as a string
        OTLogger.log(TAG, 3, "getConsentApiInputData: $cmpData")
        // Returns the body as a compact JSON string, the same text that is logged just above.
        return cmpData.toString()
    }

    /**
     * Null and empty input give a new empty object. Any other text must be valid JSON, or
     * JSONObject throws JSONException to the caller.
     */
    fun parseJsonOrEmpty(json: String?): JSONObject {
        return if  (json != null && json.isNotEmpty()) JSONObject(json) else JSONObject()
    }

    /**
     * Writes OT_CMP_MIGRATION_STATUS to the view getMigrationStatus resolves in the same way, so a
     * later read sees the new value. apply updates memory at once and writes to disk later.
     */
    fun setMigrationStatus(migrationStatus: Int, context: Context) {
        var cmpPref = context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
        cmpPref = if (cmpEnabled) {
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                val userId: String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID","")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        } else {
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                val userId: String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID","")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        }
        cmpPref.edit().putInt("OT_CMP_MIGRATION_STATUS", migrationStatus).apply()
    }


    /**
     * Logs the time between two millisecond timestamps as seconds with three decimals. Example:
     * start 1000, end 3045 and fetchType 10 log "Time taken for Banner data fetch:  2.045 s", with
     * two spaces because the label ends in one. fetchType values other than 10, 11 and 12 use the
     * all-calls label.
     */
    fun logTimeTaken(timeEnd: Long, timeStart: Long, fetchType: Int) {
        val duration = timeEnd - timeStart
        val durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration)
        val remainingMilliseconds = duration % 1000
        val tag = when  (fetchType){
            10 -> "Time taken for Banner data fetch: "
            11 -> "Time taken for PC data fetch: "
            12 -> "Time taken for Vendor data fetch: "
            else -> "Time taken for OT SDK CMP all network calls: "
        }
        // toSeconds truncates and % 1000 keeps the leftover milliseconds, which %03d pads, so 2005
        // ms prints as 2.005.
        val msg = String.format("%s %d.%03d s", tag, durationInSeconds, remainingMilliseconds)
        OTLogger.log(TAG, 3, msg)

    }

    /**
     * Shows a cancelable alert. Only the Dismiss button closes the given sheet, so cancelling the
     * dialog any other way leaves the sheet open. With a null sheet the button just closes the
     * dialog.
     */
    fun showNoDataDialog(context : Context, sheet: BottomSheetDialogFragment?) {

        AlertDialog.Builder(context)
            .setTitle("No Data Found")
            .setMessage("Unable to render UI as data was not fetched successfully. Please try after some time.")
            .setCancelable(true)
            .setPositiveButton("Dismiss", { _, _ ->
                sheet?.dismiss()
            }).show()
    }


    /** The flag setOfflineDataFlag stored; false without a context. */
    fun isOfflineDataEnabled(context: Context?): Boolean =
        context != null && cmpPreferences(context).getBoolean("OT_CMP_OFFLINE_DATA_FLAG", false)

    /** Whether the universal-consent purpose flow is on (setUcPurposeFlowEnabled). */
    fun readConfig(context: Context): Boolean =
        cmpPreferences(context).getBoolean("OT_CMP_UC_PURPOSE_FLOW_ENABLED", false)

    /** The CMP preferences, through the active profile's wrapper when multi-profile is on. */
    private fun cmpPreferences(context: Context): SharedPreferences {
        // Unlike the other lookups here, this one ignores cmpEnabled and reads the multi-profile
        // switch from the OT_CMP base file itself, not through OTDefaultPreferences.
        val cmpPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        return if (MultiProfileHelper.isMultiProfileEnabled(false, cmpPref, "OT_ENABLE_MULTI_PROFILE"))
            DualSharedPreferences(context, cmpPref, cmpPref.getString("OT_ACTIVE_PROFILE_ID", ""))
        else cmpPref
    }

    /**
     * Writes the flag that isOfflineDataEnabled reads back. The view here is resolved through
     * cmpEnabled and OTDefaultPreferences, while the reader goes through cmpPreferences.
     */
    fun setOfflineDataFlag(context : Context, hasOfflineData : Boolean) {
        var cmpPref = context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
        cmpPref = if (cmpEnabled) {
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                val userId: String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID","")
                OTLogger.log(TAG, 3, "activeprofileId = "+userId)
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        } else {
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                val userId: String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID","")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        }
        cmpPref.edit().putBoolean("OT_CMP_OFFLINE_DATA_FLAG", hasOfflineData).apply()

    }

    /**
     * Copies only non-empty strings, so an absent or empty source key leaves whatever the
     * destination already holds. Nothing is stored until the caller applies the editor.
     */
    fun copyStringIfPresent(from: SharedPreferences, to: SharedPreferences.Editor, key: String) {
        val value = from.getString(key, "")
        if (!value.isNullOrEmpty()) to.putString(key, value)
    }


    /**
     * What ends up stored: null writes nothing and keeps the old setting; "true" in any letter
     * case writes true; any other string, including "false", "null" and "", writes false.
     */
    fun setUcPurposeFlowEnabled(value: String?, cmpSharedPref: SharedPreferences){

        when{
            // An empty value disables the flow
            value != null && value != "null" && value.isNullOrEmpty() ->{
                cmpSharedPref.edit().putBoolean("OT_CMP_UC_PURPOSE_FLOW_ENABLED", false).apply()
            }
            value != null -> {
                val isUcPurposeFlowEnabled = value.equals("true", true)
                cmpSharedPref.edit().putBoolean("OT_CMP_UC_PURPOSE_FLOW_ENABLED", isUcPurposeFlowEnabled).apply()
            }
        }
    }



    /**
     * Returns -1 when no status has ever been written. migrateNonCmpData replaces -1 with 2, and
     * after copying profiles raises any value below 5 to 5.
     */
    fun getMigrationStatus(context : Context): Int {
        var cmpPref =
            context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
        cmpPref = if (cmpEnabled) {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(
                        context,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId: String? =
                    cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        } else {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(
                        context,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId: String? =
                    cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        }
        return cmpPref.getInt("OT_CMP_MIGRATION_STATUS", -1)
    }



    /**
     * With cmpEnabled the map is read from OT_CMP_INTERNAL_SDK_GROUP_MAP in the CMP view.
     * Otherwise it is read from OTT_INTERNAL_SDK_GROUP_MAP in the separate OTT base file opened
     * below, after an error-level log line. A missing key yields an empty string.
     */
    fun getInternalSdkGroupMap(context : Context): String{

         return if (cmpEnabled) {
            val cmpPref: SharedPreferences =
                context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(
                    context,
                    ".OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")){

                val userId: String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID","")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                val cmpPrefUser = DualSharedPreferences(context, cmpPref, userId)
                cmpPrefUser.getString("OT_CMP_INTERNAL_SDK_GROUP_MAP", "").toString()
            }else cmpPref.getString("OT_CMP_INTERNAL_SDK_GROUP_MAP", "").toString()
        }
        else {


            val ottPref: SharedPreferences =
                context.run { getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE) }
            OTLogger.log(TAG, 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")

            if (MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE
                ).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
            ) {
                val userId: String? = ottPref.getString("OT_ACTIVE_PROFILE_ID", "")
                val ottPrefUser = DualSharedPreferences(context, ottPref, userId)
                return ottPrefUser.getString("OTT_INTERNAL_SDK_GROUP_MAP", "").toString()
            } else {
                return ottPref.getString("OTT_INTERNAL_SDK_GROUP_MAP", "").toString()
            }
        }
    }


    /**
     * Reads OTT_LOAD_OFFLINE_DATA from the resolved view and returns false when the key was never
     * written.
     */
    fun shouldLoadOfflineData(context : Context): Boolean{
        var cmpPref =
            context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
        cmpPref = if (cmpEnabled){
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                val userId : String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref}
        else {
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                val userId : String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        }
        return cmpPref.getBoolean("OTT_LOAD_OFFLINE_DATA", false)
    }


    /**
     * Returns true without inspecting stored data unless OT_CMP_PC_DATA_FETCH_REQUIRED is
     * explicitly false; the key defaults to true. Only in that case is the stored OT_CMP_PC_DATA
     * parsed, as an empty object when missing, and ButtonTypeUtils.hasValidPcData decides the
     * result.
     */
    fun hasValidCmpData(context : Context): Boolean {
        var hasValidCmpData = true
        var cmpPref =
            context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
        cmpPref = if (cmpEnabled) {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(
                        context,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId: String? =
                    cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        } else {
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    OTDefaultPreferences(
                        context,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val userId: String? =
                    cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        }
        val isPcDataFetchRequired = cmpPref.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true)
        if (!isPcDataFetchRequired) {
            // Shadows the outer cmpPref and resolves the same view again with the same rules.
            var cmpPref =
                context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
            cmpPref = if (cmpEnabled) {
                if (MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        OTDefaultPreferences(
                            context,
                            ".OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ).getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val userId: String? =
                        cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log(TAG, 3, "activeprofileId = $userId")
                    DualSharedPreferences(context, cmpPref, userId)
                } else cmpPref
            } else {
                if (MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        OTDefaultPreferences(
                            context,
                            "OTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ).getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val userId: String? =
                        cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                    DualSharedPreferences(context, cmpPref, userId)
                } else cmpPref
            }

            val cmpStatusString = ConsentStatusHelper.readString(
                cmpPref,
                "OT_CMP_CONSENT_STATUS_MAP",
                null,
                cmpPref
            )
            val cmpStatus = if (!cmpStatusString.isNullOrEmpty()) {
                JSONObject(cmpStatusString)
            } else {
                JSONObject()
            }
            val cmpLiStatusString = cmpPref.getString("OT_CMP_LI_STATUS_MAP", null)
            val cmpLiStatus = if (!cmpLiStatusString.isNullOrEmpty()) {
                JSONObject(cmpLiStatusString)
            } else {
                JSONObject()
            }
            // A malformed OT_CMP_PC_DATA string makes JSONObject throw out of this method instead
            // of returning false.
            val pcDataString = cmpPref.getString("OT_CMP_PC_DATA", "")
            val savedPcData = if (!pcDataString.isNullOrEmpty()) {
                JSONObject(pcDataString)
            } else {
                JSONObject()
            }
            hasValidCmpData = ButtonTypeUtils.hasValidPcData(savedPcData)
        }
        return hasValidCmpData
    }


    fun isTvMode(context : Context): Boolean{
        var cmpPref =
            context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
        cmpPref = if (cmpEnabled){
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                val userId : String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(TAG, 3, "activeprofileId = $userId")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref}
        else {
            if (MultiProfileHelper.isMultiProfileEnabled(false, OTDefaultPreferences(context, "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                val userId : String? = cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(context, cmpPref, userId)
            } else cmpPref
        }

            // A missing key falls back to 102, so the result is false unless 101 was stored.
            val rawUiMode =
                cmpPref.getInt("OT_UI_MODE_TYPE", 102)
            // Only a stored value of exactly 101 counts as TV mode. buildInteractionData relies on
            // this to report the Android TV device type.
            return rawUiMode == 101
    }


    /**
     * Copies consent stored by the non-CMP flow into the CMP store, in this order: turn on the
     * multi-profile switch if it is off, set migration status 2 if unset, copy profile-wide
     * settings from the non-CMP base file, migrate each listed profile that has a positive
     * last-consent time, then raise the status to at least 5. Without a profile-id map, nothing
     * after the status step runs.
     */
    fun migrateNonCmpData(context: Context) {

        OTLogger.log(TAG, 4, "Migrating Non cmp data to CMP data")
        val otDefaultPreferences = if (cmpEnabled) {
            OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        } else {
            OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
        }
        val multiProfileEnabled = MultiProfileHelper.isMultiProfileEnabled(false, otDefaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")

        // The switch is stored as the string "true", which matches how the per-profile loop later
        // reads it with getString and PolicyUtils.parseBoolean.
        if (!multiProfileEnabled) {
            OTLogger.log("multiProfileEnabled", 3, "migrateActiveUserData flow ,calling enableMultiProfile.")
            OTLogger.log("multiProfileEnabled", 3, "enableMultiProfile called.")
            val pref = otDefaultPreferences.getPreferences()
            val editor = pref.edit()
            editor.putString("OT_ENABLE_MULTI_PROFILE", true.toString())
            editor.apply()
        }


        // Only an unset status (-1) becomes 2. A value already stored, such as 5 from an earlier
        // run, is left alone here.
        val migrationStatus = getMigrationStatus(context)
        if (migrationStatus == -1) {
            setMigrationStatus( 2, context)
        }

        val nonCmpSharedPref: SharedPreferences =
            context.run { getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE) }
        val cmpSharedPref: SharedPreferences =
            context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }


        // OT_MULTI_PROFILE_ID_MAP must be a JSON array of profile ids. A null or empty string
        // skips the copy, malformed text throws JSONException out of this method, and an empty
        // array returns early so status 5 is never set.
        val multiProfileIdMap = nonCmpSharedPref.getString("OT_MULTI_PROFILE_ID_MAP", null)
        var jsonArray : JSONArray?
        if (!CommonUtils.isNullOrEmpty(multiProfileIdMap)) {
            jsonArray = JSONArray(multiProfileIdMap)
            if (jsonArray.length() == 0) {
                return
            }
            // Profile-wide settings go into the CMP base file, not a profile view, and are applied
            // before the loop. A missing source string is written as null or empty text rather
            // than skipped; putString with null removes the CMP key.
            val preferenceEditor = cmpSharedPref.edit()
            preferenceEditor.putString("OT_MULTI_PROFILE_ID_MAP", multiProfileIdMap)
            val mapData = nonCmpSharedPref.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null)
            preferenceEditor.putString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", mapData)
            val domainURL = nonCmpSharedPref.getString("OTT_DOMAIN", "")
            preferenceEditor.putString("OTT_DOMAIN", domainURL)
            preferenceEditor.putString("OTT_LANG_CODE", nonCmpSharedPref.getString("OTT_LANG_CODE", null))
            val activeProfileId = nonCmpSharedPref.getString("OT_ACTIVE_PROFILE_ID", null)
            preferenceEditor.putString("OT_ACTIVE_PROFILE_ID", activeProfileId)
            preferenceEditor.putString("OT_GENERIC_PROFILE_IDENTIFIER", nonCmpSharedPref.getString("OT_GENERIC_PROFILE_IDENTIFIER", ""))

            val regionCode = nonCmpSharedPref.getString("OTT_REGION_CODE", "")
            preferenceEditor.putString("OTT_REGION_CODE", regionCode)
            val countryCode = nonCmpSharedPref.getString("OTT_COUNTRY_CODE", "")
            preferenceEditor.putString("OTT_COUNTRY_CODE", countryCode)
            val apiVersion = nonCmpSharedPref.getString("OTT_SDK_API_VERSION", "")
            preferenceEditor.putString("OTT_SDK_API_VERSION", apiVersion)

            val serverUrl = nonCmpSharedPref.getString("OTT_BLOBLOCATION", "")
            preferenceEditor.putString("OTT_BLOBLOCATION", serverUrl)
            preferenceEditor.putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", nonCmpSharedPref.getBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED",false))
            preferenceEditor.apply()

            // formattedData, together with the region, country, API version, server and domain
            // values read above, is the same for every profile migrated below.
            val formattedData = nonCmpSharedPref.getString("OTT_FORMATTED_DATA_TO_RETURN", "")
            var profileId = ""
            // Each profile gets its own try, so a failure is logged and the loop moves on to the
            // next id; the final status step still runs.
            for (i in 0 until jsonArray.length()) {
                try {
                    profileId = jsonArray.getString(i)
                    val activeProfileStore = ActiveProfileStore(context)
                    // The per-profile non-CMP file name uses the profile's identifier from
                    // ActiveProfileStore, or the default identifier when it has none.
                    val dsPreferenceName = "com.lansano.otpublishers.headless.preference.OTT_USER_" + (activeProfileStore.getProfileIdentifier(profileId) ?: activeProfileStore.getDefaultProfileIdentifier())
                    val userPref = context.run { getSharedPreferences(dsPreferenceName, Context.MODE_PRIVATE) }

                    var cmpPreferences = context.run { getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE) }
                    // Unlike the other lookups, this view is keyed by the loop's profileId rather
                    // than the stored active profile, and the switch is read as a string and
                    // parsed. An empty id keeps the base file.
                    cmpPreferences = if (cmpEnabled){
                        if (!CommonUtils.isNullOrEmpty(profileId)) {
                            val multiProfileEnabledForCmp: Boolean = PolicyUtils.parseBoolean(
                                OTDefaultPreferences(
                                    context,
                                    ".OT_CMP_DEFAULT_USER",
                                    Context.MODE_PRIVATE
                                ).getPreferences()
                                    .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                            )
                            if (multiProfileEnabledForCmp) {
                                DualSharedPreferences(context, cmpPreferences, profileId)
                            } else cmpPreferences
                        } else cmpPreferences
                    } else {
                        if (!CommonUtils.isNullOrEmpty(profileId)) {
                            val multiProfileEnabledForOtt: Boolean = PolicyUtils.parseBoolean(
                                OTDefaultPreferences(
                                    context,
                                    "OTT_DEFAULT_USER",
                                    Context.MODE_PRIVATE
                                ).getPreferences()
                                    .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                            )
                            if (multiProfileEnabledForOtt) {
                                DualSharedPreferences(context, cmpPreferences, profileId)
                            } else cmpPreferences
                        } else cmpPreferences
                    }

                    // Profiles whose OTT_LAST_GIVEN_CONSENT is missing, zero or negative are
                    // skipped. A non-numeric value makes toLong throw, and the catch below logs
                    // it.
                    val lastConsent = userPref.getString("OTT_LAST_GIVEN_CONSENT", "0")
                    if (!CommonUtils.isNullOrEmpty(lastConsent) && lastConsent != null && lastConsent.toLong() > 0) {
                        val cmpProfilePrefEdit = cmpPreferences.edit()
                        // The editor is passed to saveAndGetSDKParams before the consent string is
                        // put on it. Everything put on that editor is committed together by the
                        // single apply below.
                        val sdkData = CommonUtils.saveAndGetSDKParams(
                            userPref, cmpProfilePrefEdit, regionCode, countryCode, apiVersion
                        )

                        val migratedData = migrateData(
                            context,
                            userPref,
                            profileId,
                            serverUrl,
                            domainURL,
                            formattedData,
                            sdkData,
                            lastConsent.toLong()
                        )
                        cmpProfilePrefEdit.putString("OT_CMP_OT_CONSENT_STR", migratedData)

                        // For the active profile, the IAB strings come from the app's default
                        // SharedPreferences, where the TCF and GPP keys are kept for the current
                        // user. Other profiles use the copies in their own non-CMP file. A null
                        // activeProfileId never matches.
                        if (profileId.equals(activeProfileId, ignoreCase = true)) {
                            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                            copyStringIfPresent( defaultSharedPreferences, cmpProfilePrefEdit,"IABTCF_TCString")
                            copyStringIfPresent( defaultSharedPreferences, cmpProfilePrefEdit, "IABGPP_2_String")
                            copyStringIfPresent( defaultSharedPreferences, cmpProfilePrefEdit, "IABTCF_AddtlConsent")
                            copyStringIfPresent( defaultSharedPreferences, cmpProfilePrefEdit, "IABGPP_HDR_GppString")
                        } else {
                            copyStringIfPresent(userPref, cmpProfilePrefEdit, "IABTCF_TCString")
                            copyStringIfPresent( userPref, cmpProfilePrefEdit, "IABGPP_2_String")
                            copyStringIfPresent( userPref, cmpProfilePrefEdit,"IABTCF_AddtlConsent")
                            copyStringIfPresent( userPref, cmpProfilePrefEdit,"IABGPP_HDR_GppString")
                        }
                        cmpProfilePrefEdit.apply()
                    }
                } catch (e: Exception) {
                    ErrorLogHelper.log(e, StringBuilder("Error on cmp migration profile flow : "), 6, TAG)
                }
            }

            // The status is read again because the earlier step may just have written 2. Any
            // status below 5 is raised to 5, and higher values stay as they are.
            val migrationStatus2 = getMigrationStatus(context)
            if (migrationStatus2 < 5) {
                setMigrationStatus( 5, context)
            }
        }
    }
}
