package com.lansano.otpublishers.headless.cmp.api

import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse

/**
 * What a preference center fetch of fetcher needs: the consent server (environment), the SDK that
 * stores the data (a new one when null) and the screen's callback, which it hands the outcome to.
 */
class CmpFetchCallback(
    val fetcher: CmpDataFetcher,
    val environment: String,
    val sdk: OTPublishersHeadlessSDK?,
    private val otCallback: OTCallback
) : OTCallback {
    /**
     * This class adds no handling of its own: both outcomes pass to otCallback unchanged.
     */
    override fun onSuccess(otSuccessResponse: OTResponse) = otCallback.onSuccess(otSuccessResponse)

    override fun onFailure(otErrorResponse: OTResponse) = otCallback.onFailure(otErrorResponse)
}
