package com.lansano.otpublishers.headless.Public

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.CmpDataManager
import com.lansano.otpublishers.headless.cmp.api.CmpApiClient
import com.lansano.otpublishers.headless.cmp.consent.ConsentStatusStore
import com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.PreferenceCenterDialogFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvConsentDialogFragment
import io.zaltalia.rdr2map.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The SDK's entry point. Its state lives in the ".OT_CMP_DEFAULT_USER" preferences, so any number
 * of instances may be made; each reads the stored consent when it is made. Consent statuses are 1
 * (given), 0 (not given) and -1 (unknown group or SDK).
 */
class OTPublishersHeadlessSDK(context: Context) {
    private val context: Context = context.applicationContext
    private val preferences = OTDefaultPreferences(this.context, ".OT_CMP_DEFAULT_USER").getPreferences()
    internal var consentStatusStore = ConsentStatusStore(this.context)
    val ucpHandler = UcpHandler(this)

    init {
        // The consent server is a setting (consent_base_url); it is not built from domainURL.
        CmpConsentHelper.environment = this.context.getString(R.string.consent_base_url)
    }

    /**
     * Fetches the banner, the preference center and the vendor data from the consent server
     * (consent_base_url + "banner", + "pc" and + "vendors"), stores them through CmpDataManager and calls
     * otCallback on the main thread. The domain, app id, language and params are stored for the
     * rest of the SDK.
     */
    fun startSDK(domainURL: String, domainId: String, languageCode: String, otSdkParams: OTSdkParams, otCallback: OTCallback) {
        preferences.edit()
            .putString("OTT_BLOBLOCATION", domainURL)
            .putString("OTT_DOMAIN", domainId)
            .putString("OTT_LANG_CODE", languageCode)
            .putString("OTT_COUNTRY_CODE", otSdkParams.otCountryCode)
            .putString("OTT_REGION_CODE", otSdkParams.otRegionCode)
            .putString("OTT_SDK_API_VERSION", otSdkParams.apiVersion)
            .putInt("OT_UI_MODE_TYPE", if (CommonUtils.isTvDevice(context)) 101 else 102)
            .apply()
        fetch("banner", otCallback) { banner ->
            CmpDataManager(context).saveBannerData(banner)
            fetchPreferenceCenterData(CmpConsentHelper.environment, otCallback)
        }
    }

    /** Fetches the preference center data and then the vendor data from environment + "pc" and + "vendors" and stores them, as startSDK does. */
    internal fun fetchPreferenceCenterData(environment: String, otCallback: OTCallback) {
        fetch("pc", otCallback, environment) { pc ->
            CmpDataManager(context).savePreferenceCenterData(pc, this)
            preferences.edit().putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false).apply()
            fetch("vendors", otCallback, environment) { vendors ->
                CmpDataManager(context).saveVendorListData(vendors, this)
                respond(otCallback, true, 200, "Data download successful")
            }
        }
    }

    private fun fetch(path: String, otCallback: OTCallback, environment: String = CmpConsentHelper.environment, onData: (String) -> Unit) {
        val request = Request.Builder().url(environment + path).build()
        CmpApiClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                respond(otCallback, false, -1, "$path: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                val data = response.use { if (it.isSuccessful) it.body()?.string() else null }
                if (data == null) {
                    respond(otCallback, false, response.code(), "$path: HTTP ${response.code()}")
                    return
                }
                try {
                    onData(data)
                } catch (e: JSONException) {
                    respond(otCallback, false, response.code(), "$path: $e")
                }
            }
        })
    }

    /** The outcome of a download, as an OTResponse of the SDK's downloads ("ConsentSDK"). */
    private fun respond(otCallback: OTCallback, success: Boolean, code: Int, message: String) {
        val response = OTResponse("ConsentSDK", code, message)
        Handler(Looper.getMainLooper()).post {
            if (success) otCallback.onSuccess(response) else otCallback.onFailure(response)
        }
    }

    /**
     * Shows the consent banner (uiType 0) while it is due: the banner data asks for it and no
     * consent was given since. This SDK has a banner for TV only, so on a phone nothing is shown.
     */
    fun setupUI(activity: FragmentActivity, uiType: Int) {
        if (!CmpConsentHelper.isTvMode(activity)) {
            OTLogger.log("OneTrust", 4, "setupUI($uiType): no phone banner, nothing shown")
        } else if (preferences.getBoolean("OT_CMP_SHOW_BANNER", false) && CmpConsentHelper.getLastConsentDate(context) == 0L) {
            showTvConsent(activity, uiType)
        }
    }

    /** The preference center (TV: in the TV consent dialog), or a "No Data Found" dialog before its data was fetched. */
    fun showPreferenceCenterUI(activity: FragmentActivity) {
        if (!MobileDataUtils.isDataAvailable(activity, "OT_PC")) {
            CmpConsentHelper.showNoDataDialog(activity, null)
            return
        }
        if (CmpConsentHelper.isTvMode(activity)) return showTvConsent(activity, 1)
        PreferenceCenterDialogFragment().also { it.sdk = this }
            .show(activity.supportFragmentManager, "OT_UC_PURPOSES")
    }

    /** The TV consent dialog, opening on the banner (containerType 0) or the preference center. */
    private fun showTvConsent(activity: FragmentActivity, containerType: Int) {
        TvConsentDialogFragment().also {
            it.sdk = this
            it.containerType = containerType
            it.eventListener = OTEventListener { event -> OTLogger.log("OneTrust", 3, "UI event ${event.eventType} ${event.interactionType.orEmpty()}") }
        }.show(activity.supportFragmentManager, ButtonUIHelper.TV_CONSENT_TAG)
    }

    /** Always-active SDKs count as given. */
    fun getConsentStatusForSDKId(sdkId: String): Int = with(consentStatusStore) {
        if (alwaysActiveSdks.has(sdkId)) 1 else sdkIds.optInt(sdkId, -1)
    }

    /** Always-active groups count as given. */
    fun getConsentStatusForGroupId(groupId: String): Int = with(consentStatusStore) {
        if (alwaysActiveGroups.has(groupId)) 1 else consentStatusMap.optInt(groupId, -1)
    }

    /**
     * Records the consent of an interaction and sends it to the consent server: "... - Allow All"
     * gives and "... - Reject All" refuses every group and SDK, "... - Confirm" saves the pending
     * changes; a close or continue-without-accepting sends the consent as it stands.
     */
    fun saveConsent(interactionType: String) {
        CmpConsentHelper.actionType = interactionType
        when {
            interactionType.endsWith("Allow All") -> consentStatusStore.updateAllConsentStatus(1, false)
            interactionType.endsWith("Reject All") -> consentStatusStore.updateAllConsentStatus(0, false)
            interactionType.endsWith("Confirm") -> consentStatusStore.updateAllConsentStatus(1, true)
        }
        // the vendor list's Allow All and Reject All also give or refuse every IAB and Google vendor
        if (interactionType.startsWith("VendorList - ") && interactionType.endsWith(" All")) {
            listOf("iab", "google").forEach { updateVendors(it, interactionType.endsWith("Allow All")) }
        }
        CmpApiClient(context).sendConsent(interactionType, CmpConsentHelper.environment, true, true)
    }

    /** A group's consent with its pending change, if any. */
    fun getPurposeConsentLocal(groupId: String): Int = with(consentStatusStore) {
        if (pendingConsentStatus.has(groupId)) (if (pendingConsentStatus.getBoolean(groupId)) 1 else 0)
        else consentStatusMap.optInt(groupId, -1)
    }

    /** Unknown groups are ignored. */
    fun updatePurposeConsent(groupId: String, consented: Boolean) {
        if (consentStatusStore.consentStatusMap.has(groupId)) consentStatusStore.pendingConsentStatus.put(groupId, consented)
    }

    fun getPurposeLegitInterestLocal(groupId: String): Int = with(consentStatusStore) {
        if (pendingLegitInterestStatus.has(groupId)) (if (pendingLegitInterestStatus.getBoolean(groupId)) 1 else 0)
        else legitInterestStatusMap.optInt(groupId, -1)
    }

    fun updatePurposeLegitInterest(groupId: String, consented: Boolean) {
        consentStatusStore.pendingLegitInterestStatus.put(groupId, consented)
    }

    fun updateSDKConsentStatus(sdkId: String, consented: Boolean) {
        consentStatusStore.updateSdkConsent(sdkId, consented)
    }

    /** A vendor of the stored vendor list of vendorListType ("iab", "google" or "general"), or null. */
    fun getVendorDetails(vendorListType: String, vendorId: String): JSONObject? =
        vendorList(vendorListType).optJSONObject(vendorId)

    fun getVendorDetails(iabVendorId: Int): JSONObject? = getVendorDetails("iab", iabVendorId.toString())

    /** The stored vendor list of vendorListType ("iab", "google" or "general"), vendor id to vendor, in the server's order. */
    fun getVendorListUI(vendorListType: String): JSONObject = vendorList(vendorListType)

    /** The vendor lists' filters (by purpose, by name). */
    fun getOtVendorUtils(): OTVendorUtils = OTVendorUtils()

    /** Records a vendor's consent in its stored list (general vendors: toggleStatus); saveConsent sends it. */
    fun updateVendorConsent(vendorListType: String, vendorId: String, consented: Boolean) =
        updateVendors(vendorListType, consented, vendorId)

    fun updateVendorLegitInterest(vendorListType: String, vendorId: String, consented: Boolean) =
        updateVendors(vendorListType, consented, vendorId, legInt = true)

    private fun vendorListKey(vendorListType: String) = when (vendorListType) {
        "google" -> "OT_CMP_ACTIVE_GOOGLE_VL"
        "general" -> "OT_CMP_ACTIVE_GENERAL_VL"
        else -> "OT_CMP_ACTIVE_VL"
    }

    private fun vendorList(vendorListType: String): JSONObject =
        CmpConsentHelper.parseJsonOrEmpty(preferences.getString(vendorListKey(vendorListType), ""))

    /**
     * Records the consent (legInt: the legitimate interest) of the vendors vendorIds names, of
     * every vendor of the list when it names none, with one write of the list; unknown vendors are
     * ignored.
     */
    private fun updateVendors(vendorListType: String, consented: Boolean, vararg vendorIds: String, legInt: Boolean = false) {
        val field = if (legInt) "legIntStatus" else if (vendorListType == "general") "toggleStatus" else "consentStatus"
        val vendors = vendorList(vendorListType)
        val known = (if (vendorIds.isEmpty()) vendors.keys().asSequence().toList() else vendorIds.asList())
            .mapNotNull { vendors.optJSONObject(it) }
        if (known.isEmpty()) return
        known.forEach { it.put(field, if (consented) 1 else 0) }
        preferences.edit().putString(vendorListKey(vendorListType), vendors.toString()).apply()
    }

    /** Reloads the consent from the preferences after new data was saved. */
    fun reInitiateLocalVariable() {
        consentStatusStore = ConsentStatusStore(context)
    }

    /** Vendor lists are read from the preferences where they are used; nothing is kept here. */
    fun reInitVendorArray() {
    }
}
