package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

/** Brings the SDK list's choices to the groups: a group is consented while one of its SDKs is. */
class SdkListConsentHelper(private val context: Context) {
    /** For each group of purposes that the user can switch and that has SDKs. */
    fun updateSdkConsents(purposes: List<String>, sdk: OTPublishersHeadlessSDK) {
        for (groupId in purposes) {
            // A new GroupHelper per group reads the saved map again each time.
            val sdks = GroupHelper(context).getSdksForGroup(groupId)
            // Groups without SDKs and always-active groups are skipped, so their consent stays as
            // it is.
            if (sdks.length() == 0 || sdk.consentStatusStore.alwaysActiveGroups.has(groupId)) continue
            // Consented when any SDK is: SDK a off and SDK b on give consent to the group.
            sdk.updatePurposeConsent(groupId, (0 until sdks.length()).any { isConsented(sdk, sdks.getString(it)) })
        }
    }

    companion object {
        /** An SDK's consent with its pending change; always-active SDKs are consented. */
        @JvmStatic
        fun isConsented(sdk: OTPublishersHeadlessSDK, sdkId: String): Boolean = with(sdk.consentStatusStore) {
            alwaysActiveSdks.has(sdkId) ||
                if (pendingSdkConsentStatus.has(sdkId)) pendingSdkConsentStatus.getBoolean(sdkId) else sdkIds.optInt(sdkId) == 1
        }
    }
}
