package com.lansano.otpublishers.headless.Internal.Network

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams

class NetworkConsentChecker(context: Context) {
    /**
     * A profile is anonymous when it has no data subject identifier. OTSdkParams carries no
     * profile-sync identifier here, so the stored one decides.
     */
    fun checkAnonymous(sdkParams: OTSdkParams, profilePreferences: SharedPreferences): Boolean =
        profilePreferences.getString("OTT_DATA_SUBJECT_IDENTIFIER", "").isNullOrEmpty()
}
