package com.lansano.otpublishers.headless.UI.TVUI.datautils

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.UI.Helper.UIUtils
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import org.json.JSONArray
import org.json.JSONObject

/** The TV SDK list's data: the SDKs of the preference center's groups (their firstPartyCookies). */
class TvSdkDataManager private constructor() {
    /** The groups, children included, in the preference center's order. */
    private fun groups(context: Context): List<JSONObject> {
        // A missing or empty stored value reads as no groups; stored text that is not a JSON array
        // makes JSONArray throw JSONException.
        val stored = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_PC_GROUPS", "")
        return UIUtils.getGroups(if (stored.isNullOrEmpty()) JSONArray() else JSONArray(stored))
    }

    /** The purposes the SDK list shows when none is chosen: every group that has SDKs. */
    fun getDefaultSdkFilter(context: Context?): ArrayList<String> {
        // A null context reaches the parser as null. Keys are kept only when their value is a
        // non-empty array; a value that is not an array counts as empty.
        val map = CmpConsentHelper.parseJsonOrEmpty(context?.let { CmpConsentHelper.getInternalSdkGroupMap(it) })
        return ArrayList(map.keys().asSequence().filter { (map.optJSONArray(it)?.length() ?: 0) > 0 }.toList())
    }

    /**
     * The SDKs ({"sdkId", "name", "toggleStatus", "groupId"}) of the groups in purposes, each once, in
     * the groups' order.
     */
    fun getSdks(context: Context, purposes: List<String>): ArrayList<JSONObject> {
        val sdks = LinkedHashMap<String, JSONObject>()
        // Groups are walked in stored order, so the first group that lists an SDK owns it.
        for (group in groups(context).filter { it.optString("groupId") in purposes }) {
            val cookies = group.optJSONArray("firstPartyCookies") ?: continue
            for (index in 0 until cookies.length()) {
                val sdk = cookies.optJSONObject(index) ?: continue
                val sdkId = sdk.optString("sdkId")
                // SDKs without an sdkId are skipped, and a duplicate keeps its first groupId. The
                // toString copy leaves the stored object without the added groupId.
                if (sdkId.isNotEmpty() && sdkId !in sdks) sdks[sdkId] = JSONObject(sdk.toString()).put("groupId", group.optString("groupId"))
            }
        }
        // LinkedHashMap keeps the order of first insertion.
        return ArrayList(sdks.values)
    }

    /** The groups that have SDKs, for the SDK list's purpose filter. */
    fun getSdkGroups(context: Context): List<JSONObject> {
        // A group whose SDK array is empty is left out, as in getDefaultSdkFilter.
        val withSdks = getDefaultSdkFilter(context)
        return groups(context).filter { it.optString("groupId") in withSdks }
    }

    companion object {
        private val instance = TvSdkDataManager()

        @JvmStatic
        fun getInstance(): TvSdkDataManager = instance
    }
}
