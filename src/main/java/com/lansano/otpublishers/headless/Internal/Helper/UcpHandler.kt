package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.json.JSONArray
import org.json.JSONObject

/**
 * The preference center's toggles: reads a group's consent and records a change as pending in
 * the SDK, to be saved by sdk.saveConsent.
 */
class UcpHandler(private val sdk: OTPublishersHeadlessSDK) {
    fun getConsentStatus(groupId: String): Int = sdk.getPurposeConsentLocal(groupId)

    /** A group's children and the SDKs of each follow the group (isLegInt: its legitimate interest). */
    fun updateConsent(group: JSONObject, consented: Boolean, isLegInt: Boolean = false) {
        val groups = JSONArray().put(group)
        val children = group.optJSONArray("children") ?: JSONArray()
        for (i in 0 until children.length()) groups.put(children.getJSONObject(i))
        sdk.consentStatusStore.updateGroupConsents(groups, consented, isLegInt, sdk)
    }
}
