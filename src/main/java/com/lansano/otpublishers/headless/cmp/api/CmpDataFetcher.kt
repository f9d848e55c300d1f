package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse

/**
 * Fetches the preference center data again for a TV screen that opens it (the SDK's own fetch and
 * store); the outcome reaches the callback only while the screen's lifecycle owner lives.
 */
class CmpDataFetcher(context: Context) {
    fun fetchData(context: Context, lifecycleOwner: LifecycleOwner, callback: CmpFetchCallback) {
        // A null sdk on the callback means a new SDK built from context runs the fetch; a given
        // one is reused, so the fetched data goes to that instance.
        val sdk = callback.sdk ?: OTPublishersHeadlessSDK(context)
        sdk.fetchPreferenceCenterData(callback.environment, object : OTCallback {
            override fun onSuccess(otSuccessResponse: OTResponse) {
                // A reply that arrives after the owner is destroyed is dropped, so the screen
                // never gets it. CREATED or any later state counts as alive.
                if (isAlive(lifecycleOwner)) callback.onSuccess(otSuccessResponse)
            }

            override fun onFailure(otErrorResponse: OTResponse) {
                if (isAlive(lifecycleOwner)) callback.onFailure(otErrorResponse)
            }
        })
    }

    private fun isAlive(lifecycleOwner: LifecycleOwner) =
        lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
}
