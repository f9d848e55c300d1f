package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import org.json.JSONArray
import org.json.JSONObject

class GroupHelper(private val context: Context) {
    /** The SDK ids of a group, from the group-to-SDK map saved with the preference center data. */
    fun getSdksForGroup(groupId: String): JSONArray {
        val map = CmpConsentHelper.getInternalSdkGroupMap(context)
        // An empty map string would not parse, so it means no groups; an unknown group gives an
        // empty array.
        return (if (map.isEmpty()) JSONObject() else JSONObject(map)).optJSONArray(groupId) ?: JSONArray()
    }
}
