package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences

import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkConsentChecker
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

// Migrates old consent data to the CMP API format
// Returns the encoded consent string
fun migrateData(
    context: Context,
    sharedPreferences: SharedPreferences,
    dsId: String?,
    cdn: String?,
    appId: String?,
    otTemplateID: String?,
    sdkParams: OTSdkParams,
    lastConsent: Long
): String {
    try {
        // Stored as 1 or 0 rather than a boolean in the migrated object.
        val isAnonymous = if (NetworkConsentChecker(context).checkAnonymous(
                sdkParams, sharedPreferences
            )
        ) 1 else 0

        // Read old consent data
        val oldGrpConsentStr = sharedPreferences.getString("OTT_CONSENT_STATUS", "")
        // Blank or absent stored values are skipped, but malformed JSON throws and sends the whole
        // migration to the catch block.
        val oldSdkConsentStr = sharedPreferences.getString("OT_INTERNAL_SDK_STATUS_MAP", "")
        val vendorConsOutput = convertVendorConsents(sharedPreferences.getString("OT_GENERAL_VENDORS", ""))

        // Create the JSON object
        val otConsentV2Object = JSONObject().apply {
            // Group & SDK consent (if available)
            if (!oldGrpConsentStr.isNullOrEmpty()) put(
                "groupConsents", JSONObject(oldGrpConsentStr)
            )

            if (!oldSdkConsentStr.isNullOrEmpty()) put(
                "sdkConsents", JSONObject(oldSdkConsentStr)
            )

            // Last launch date
            addLastLaunchDate(otTemplateID, this)

            // Static fields
            put("shouldShowBanner", 0)
            // A null put removes the key in org.json, so missing ids are simply absent from the
            // output.
            put("dsId", dsId)
            put("appId", appId)
            put("cdn", cdn)
            put("isAnonymous", isAnonymous)
            put("lastConsentDate", lastConsent)
            // Vendor consents (if any)
            if (!CommonUtils.isNullOrEmpty(vendorConsOutput)) {
                // Stored as a string of JSON, not a nested object.
                put("generalVendorConsents", vendorConsOutput)
            }
        }

        OTLogger.log(
            "OTCMP",
            3,
            "migrateData: $otConsentV2Object"
        )
        return encodeConsentData(otConsentV2Object.toString())
    } catch (e: Exception) {
        OTLogger.log(
            "OTCMP",
            6,
            "Migrating data to CMP API flow failed: $e"
        )
        // Status 3 is written only while the recorded status is below 5, so a later status is
        // never overwritten by a failure.
        if (CmpConsentHelper.getMigrationStatus(context) < 5) {
            CmpConsentHelper.setMigrationStatus(3, context)
        }
        // An empty string tells callers that migration failed.
        return ""
    }
}

/**
 * Reduces each vendor entry to its numeric consent, e.g. {"v1":{"consent":"1"}} becomes {"v1":1};
 * missing or non-numeric consent becomes 0.
 */
fun convertVendorConsents(vendorConsentsString: String?): String {
    if (vendorConsentsString.isNullOrEmpty()) return ""
    val vendorConsentsObject = JSONObject(vendorConsentsString)
    val vendorConsentsOutput = JSONObject()

    vendorConsentsObject.keys().forEach { key ->
        val vendorObj = vendorConsentsObject.optJSONObject(key)
        val consentString = vendorObj?.optString("consent") ?: "0"
        vendorConsentsOutput.put(key, consentString.toIntOrNull() ?: 0)
    }
    return vendorConsentsOutput.toString()
}

fun addLastLaunchDate(otTemplateID: String?, otConsentV2Object: JSONObject) {
    // Returns without writing lastLaunchDate when the template, info or lastLaunch is absent; it
    // also returns when info or lastLaunch is empty.
    if (otTemplateID.isNullOrEmpty()) return

    val otTemplateIDJson = JSONObject(otTemplateID)
    val infoJson = otTemplateIDJson.optJSONObject("info")
    if (JsonUtils.isEmptyObject(infoJson)) return

    val lastLaunchJson = infoJson?.optJSONObject("lastLaunch")
    if (JsonUtils.isEmptyObject(lastLaunchJson)) return

    // optString yields "" for a missing date, which is taken as no date, so the current-date
    // fallback is used.
    val lastLaunchDateStr = lastLaunchJson?.optString("date")?.ifEmpty { null }
    val template = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    // Locale.ENGLISH fixes parsing regardless of device locale; the quoted 'Z' is literal, so the
    // time is read in UTC.
    val sdf = SimpleDateFormat(template, Locale.ENGLISH)
    sdf.timeZone = TimeZone.getTimeZone("UTC")

    val lastLaunchMillis = lastLaunchDateStr?.let {
        val date = sdf.parse(it) as Date
        date.time
    } ?: Date().time // Use current date if the date is missing

    otConsentV2Object.put("lastLaunchDate", lastLaunchMillis)
}
