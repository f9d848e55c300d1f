package com.lansano.otpublishers.headless.cmp

import android.content.Context

/**
 * isCmpStorage is read on every access, so it follows CmpConsentHelper.cmpEnabled as that changes.
 */
object CmpConfig {
    /** Whether the CMP storage (".OT_CMP_DEFAULT_USER") is used: CmpConsentHelper.cmpEnabled. */
    val isCmpStorage: Boolean get() = CmpConsentHelper.cmpEnabled
}

/** Saves a consent server reply (CmpDataManager.saveConsentApiResponse). */
class ConsentStorage(private val context: Context) {
    fun saveConsent(response: String) {
        // A new CmpDataManager on each call, so nothing is kept between saves.
        CmpDataManager(context).saveConsentApiResponse(response)
    }
}
