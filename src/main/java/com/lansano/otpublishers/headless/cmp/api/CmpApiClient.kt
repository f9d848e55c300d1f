package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.CmpDataManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class CmpApiClient(context: Context) {
    private val context: Context = context.applicationContext

    /**
     * POSTs the interaction (CmpConsentHelper.buildInteractionData) to environment + "consent" in
     * the background. With saveResponse the reply is stored through saveConsentApiResponse.
     */
    fun sendConsent(interactionType: String, environment: String, includeConsentData: Boolean, saveResponse: Boolean) {
        val body = CmpConsentHelper.buildInteractionData(interactionType, includeConsentData, context)
        val request = Request.Builder()
            .url(environment + "consent")
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OTLogger.log("OTCMP", 6, "Consent for $interactionType not sent: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                val reply = response.use { if (it.isSuccessful) it.body()?.string() else null }
                if (reply == null) {
                    OTLogger.log("OTCMP", 6, "Consent for $interactionType refused: HTTP ${response.code()}")
                } else if (saveResponse) {
                    CmpDataManager(context).saveConsentApiResponse(reply)
                }
            }
        })
    }

    companion object {
        @JvmField
        val client = OkHttpClient()
    }
}
