package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import okhttp3.OkHttpClient
import java.util.UUID

class CmpApiClient(context: Context) {
    /**
     * The application context, so a client outliving a screen does not hold on to it.
     */
    private val context: Context = context.applicationContext

    /**
     * Hands the interaction (CmpConsentHelper.buildInteractionData) to OTCMPConsentLoggingWorker,
     * which POSTs it to environment + "consent" in the background: the payload is stored under a
     * key of its own and the worker is recorded as the last one. With saveResponse the reply is
     * stored through saveConsentApiResponse; without it the send is stamped 0, older than any
     * synced data, and the worker keeps no reply older than that.
     */
    fun sendConsent(interactionType: String, environment: String, includeConsentData: Boolean, saveResponse: Boolean) {
        val prefs = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getSharedPreferences()
        // A fresh key per send, so queued sends never overwrite each other's payload.
        val payloadKeyId = "OT_CMP_CONSENT_PAYLOAD_" + UUID.randomUUID()
        val request = OneTimeWorkRequest.Builder(OTCMPConsentLoggingWorker::class.java)
            .setInputData(
                Data.Builder()
                    .putString("ot_cmp_consent_log_base_url", environment)
                    .putString("ot_cmp_consent_log_end_point", "consent")
                    .putString("ot_cmp_payload_id", payloadKeyId)
                    .putString("ot_cmp_template_type", prefs.getString("OT_CMP_TEMPLATE_TYPE", ""))
                    .putLong("ot_cmp_timestamp", if (saveResponse) System.currentTimeMillis() else 0L)
                    .putBoolean("ot_cmp_consent_isProxy", false)
                    .build()
            )
            .build()
        // Written before the enqueue. apply() updates the in-memory preferences at once, so the
        // worker finds the payload by its key even though the disk write lags.
        prefs.edit()
            .putString(payloadKeyId, CmpConsentHelper.buildInteractionData(interactionType, includeConsentData, context))
            .putString("OT_CMP_SDK_LAST_WORKER_ID", request.id.toString())
            .putString("OT_CMP_SDK_LAST_WORKER_PAYLOAD", payloadKeyId)
            .apply()
        // Enqueued as independent work, so an earlier send still pending is not replaced.
        WorkManager.getInstance(context).enqueue(request)
    }

    companion object {
        @JvmField
        val client = OkHttpClient()
    }
}
