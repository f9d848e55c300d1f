/*
 * Builds a PurposeData model from one consent group's JSON, reading every field with opt* getters
 * so that missing keys fall back to defaults (0, false or "") instead of throwing.
 */
package com.lansano.otpublishers.headless.cmp

import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData

import org.json.JSONObject

/**
 * Convert Json object to a Data model
 */
fun JSONObject.toPurposeModel(): PurposeData {
    // Consent is on only when consentToggleStatus is exactly 2; a missing key reads as 0, so it
    // counts as no consent.
    val consent = optInt("consentToggleStatus") == 2
    val isIab = optBoolean("isIabPurpose")
    val legalTitle = optString("descriptionLegal", "")
    val purposeDescTitle = if(legalTitle.isNotEmpty()) "legal" else "user_friendly"
    val groupId = optString("groupId")
    val isParent = !JsonUtils.isEmptyArray(optJSONArray("children"))
    // A missing consentToggleStatus reads as 0, which is above -1, so isOptOut is false only when
    // the status is explicitly negative; legIntStatus on the next line follows the same rule.
    val isOptOut = optInt("consentToggleStatus") > -1
    val isLiOptOut = optInt("legIntStatus") > -1
    val firstPartyCookies = optJSONArray("firstPartyCookies")
    // The SDK list link shows when this group has first-party cookies and showSDKListLink, or else
    // when any child group has both.
    val hasSubGrpSdkLink = if (!JsonUtils.isEmptyArray(firstPartyCookies) && optBoolean("showSDKListLink")) {
        true
    } else {
        val children = optJSONArray("children")
        // Check if any child group has firstPartyCookies with length > 0 and showSDKListLink set to true
        children != null && (0 until children.length()).any { i ->
            val childGroup = children.getJSONObject(i)
            !JsonUtils.isEmptyArray(childGroup.optJSONArray("firstPartyCookies")) && childGroup.optBoolean("showSDKListLink")
        }
    }
    val purposeId = optString("purposeId")
    val type = optString("type")
    val hasIabIllustrations = !JsonUtils.isEmptyArray(optJSONArray("iabIllustrations"))
    val hasFirstPartyCookies = !JsonUtils.isEmptyArray(firstPartyCookies)
    return PurposeData(
        consent,
        purposeDescTitle,
        isLiOptOut,
        isOptOut,
        isParent,
        isIab,
        groupId,
        hasSubGrpSdkLink,
        purposeId,
        type,
        hasIabIllustrations,
        hasFirstPartyCookies
    )
}
