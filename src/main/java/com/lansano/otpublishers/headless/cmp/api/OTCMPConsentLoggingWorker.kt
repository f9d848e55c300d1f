/*
 * Runs as a WorkManager job that posts a consent payload, kept in preferences, to a logging
 * endpoint and turns the HTTP outcome into a success, failure or retry Result. doWork takes the
 * endpoint, base URL and payload key from the job's input data, reads the payload through
 * OTDefaultPreferences and sends it with ConsentLoggingClient. On a 2xx reply it deletes the
 * payload, then stores parts of the reply either in UCP preferences or through ConsentStorage. The
 * last-worker id and payload entries are removed only by the worker whose id they hold, through
 * clearLastWorkerIfMatches or, after an unexpected exception, clearLastWorkerFallback.
 */
package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.PolicyUtils
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.cmp.CmpConfig
import com.lansano.otpublishers.headless.cmp.ConsentStorage
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

/**
 * The WorkManager id of this worker, which is a UUID, is the value compared against the stored
 * last-worker id, so each run can tell whether that marker belongs to it.
 */
class OTCMPConsentLoggingWorker(@JvmField val context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {

    class EmptyHolder

    init {
        OTLogger.log("CPWorker", Log.INFO,  "Consent logging")
    }

    override fun doWork(): Result {
        try {

            OTLogger.log("CPWorker", Log.INFO,  "do work")
            // The id is compared case-insensitively with the stored marker, so the marker can only
            // be removed by the run whose id it holds.
            val workerId = this.id.toString()
            val baseUrl: String? = inputData.getString("ot_cmp_consent_log_base_url")
            val loggingEndPoint: String? = inputData.getString("ot_cmp_consent_log_end_point")
            val payloadKeyId: String? = inputData.getString("ot_cmp_payload_id")

            val prefs = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER")

            // With an empty-string default, a missing payload reads as "" and is still sent; the
            // null check further down only catches a value that reads as null.
            val consentPayload = prefs.getSharedPreferences().getString(payloadKeyId, "")

            // This snapshot is taken before the network call, and every later
            // clearLastWorkerIfMatches call compares against it rather than reading the marker
            // again.
            val lastWorkerId = prefs.getSharedPreferences().getString("OT_CMP_SDK_LAST_WORKER_ID", "")

            OTLogger.log(
                "CPWorker", Log.DEBUG,
                "data present in pref with payloadKeyId :$payloadKeyId data: $consentPayload"
            )

            when {
                // A missing base URL or endpoint is permanent, so the job fails without retrying.
                // baseUrl is only checked here and is never passed to the client.
                CommonUtils.isNullOrEmpty(baseUrl) || CommonUtils.isNullOrEmpty(loggingEndPoint) -> {
                    clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                    return Result.failure()
                }

                // This branch runs only after both strings proved non-empty. The endpoint test
                // serves as a smart cast, and a null payload fails without clearing the
                // last-worker marker.
                loggingEndPoint == null || consentPayload == null -> {
                    OTLogger.log(
                        "CPWorker", Log.ERROR,
                        "Required data is null: loggingEndPoint=$loggingEndPoint, consentPayload=$consentPayload"
                    )
                    return Result.failure()
                }

                else -> {
                    // A null response is treated as a transient problem, so the job retries and
                    // keeps both the payload and the marker.
                    val response: Response<String>? = ConsentLoggingClient(context).logConsent(
                        loggingEndPoint,
                        consentPayload
                    )
                    OTLogger.log("CPWorker", Log.INFO,   "consentLoggingStatus = $response")

                    if (response == null) {
                        OTLogger.log("CPWorker", Log.INFO,   " empty response")
                        return Result.retry()
                    } else {
                        val code = response.code()
                        val body = response.body()

                        // Branch order matters. 2xx is tested first, then the proxy flag catches
                        // every other code. For example, a proxy job that gets 503 fails instead
                        // of retrying.
                        when {
                            code in 200..299 -> {
                                // Success logic
                                if (null == payloadKeyId) {
                                    OTLogger.log("SafeUnWrapUtil", Log.ERROR, "Null value detected: keyName of payload data is null")
                                }

                                // The payload is deleted on any 2xx before the body is examined,
                                // so a later empty body cannot bring it back. contains reflects
                                // the in-memory removal even though apply writes to disk
                                // asynchronously.
                                payloadKeyId?.let {
                                    prefs.getSharedPreferences().edit().remove(payloadKeyId).apply()
                                    val isPresent = prefs.getSharedPreferences().contains(payloadKeyId)
                                    OTLogger.log(
                                        "CPWorker", Log.DEBUG,
                                        "payloadKeyId: $payloadKeyId,data present in pref:$isPresent"
                                    )
                                }

                                // A 2xx reply with an empty body still counts as success, because
                                // the server accepted the payload and there is nothing to store.
                                if (CommonUtils.isNullOrEmpty(body)) {
                                    OTLogger.log("OTCMP", Log.ERROR, "Save Consent Api failed : " + response.errorBody())
                                    clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                                    return Result.success()
                                }

                                OTLogger.log(
                                    "OTCMP",
                                    Log.DEBUG,
                                    "Save Consent Api success : " + body
                                )

                                // The match is case-sensitive, and a missing template type
                                // compares as false, so that job takes the timestamp-guarded path
                                // below.
                                if (inputData.getString("ot_cmp_template_type").equals("UCP")) {
                                    if (null == body) {
                                        OTLogger.log("SafeUnWrapUtil", Log.ERROR, "Null value detected:  consentLoggingResponse.body()")
                                    }

                                    if (body == null) {
                                        clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                                        return Result.success()
                                    }

                                    // The returned preferences are either the default-user file
                                    // itself or, when multi-profile is on, a DualSharedPreferences
                                    // scoped to the active profile.
                                    val ucpPrefs = ucpPreferences(
                                        context,
                                        context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE),
                                        CmpConfig.isCmpStorage
                                    )

                                    val statusMap = ucpPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", null)
                                    val legIntMap = ucpPrefs.getString("OT_CMP_LI_STATUS_MAP", null)

                                    // Parsing malformed stored maps throws JSONException. The
                                    // generic catch below turns that into clearLastWorkerFallback
                                    // and a failure, even though the payload is already gone.
                                    if (!statusMap.isNullOrEmpty()) JSONObject(statusMap)
                                    if (!legIntMap.isNullOrEmpty()) JSONObject(legIntMap)

                                    // A body that is not a JSON object throws here and ends in the
                                    // same fallback failure.
                                    val resp = JSONObject(body)
                                    val editor = ucpPrefs.edit()

                                    // optString returns "" for a missing key, so a reply without
                                    // otConsentString or receipt overwrites the stored values with
                                    // empty strings.
                                    val consent = resp.optString("otConsentString")
                                    editor.putString("OT_CMP_OT_CONSENT_STR", consent)
                                    OTLogger.log("OTCMP", Log.DEBUG, "consent string from response - $consent")

                                    editor.putString("OT_CMP_CONSENT_RECEIPT", resp.optString("receipt"))

                                    // The UCP status is written only when both storageKeys and its
                                    // OT_UCPConsents object are present. Otherwise the earlier
                                    // value stays.
                                    resp.optJSONObject("storageKeys")
                                        ?.optJSONObject("OT_UCPConsents")
                                        ?.let {
                                            editor.putString("OT_CMP_UCP_CONSENT_STATUS", it.toString())
                                            OTLogger.log("OTCMP", Log.DEBUG, "UCP: consent saved from API response as $it")
                                        }

                                    // All three writes are committed together by this single
                                    // apply.
                                    editor.apply()

                                    clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                                    return Result.success()
                                } else {
                                    // The reply is saved only when it is not older than the last
                                    // sync. For example, synced 1000 and worker 900 skips saving,
                                    // while 0 and 0 saves. Either way the job succeeds.
                                    val syncedTime =
                                        prefs.getSharedPreferences().getLong("OT_CMP_SDK_LAST_SYNCED_TIME", 0)
                                    val workerTime = inputData.getLong("ot_cmp_timestamp", 0)
                                    val isConsentDataSaved =
                                        if (syncedTime <= workerTime) {
                                            if (null == body) {
                                                OTLogger.log("SafeUnWrapUtil", Log.ERROR, "Null value detected:   consentLoggingResponse.body()")
                                            }
                                            body?.let {
                                                ConsentStorage(context).saveConsent(it)
                                            }
                                            true
                                        } else false

                                    OTLogger.log(
                                        "OTCMP", Log.INFO,   "isConsentDataSaved = " +
                                                "$isConsentDataSaved syncedTime = $syncedTime " +
                                                "workerTime = $workerTime"
                                    )

                                    clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                                    return Result.success()
                                }
                            }
                            // Any non-2xx reply to a proxy job fails at once and keeps the
                            // payload, because the payload is not removed on this path.
                            inputData.getBoolean("ot_cmp_consent_isProxy", false) -> {
                                OTLogger.log("CPWorker", Log.INFO, "Proxy consent log? = $body" )
                                clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                                return Result.failure()
                            }
                            // Server errors retry without clearing anything, so the payload and
                            // the marker stay for the next attempt.
                            code in 500..599 -> {
                                OTLogger.log("CPWorker", Log.INFO,  " consent log? = $body")
                                return Result.retry()
                            }
                            // Client errors are treated as permanent. The payload is discarded,
                            // the marker is cleared and the job fails.
                            code in 400..499 -> {
                                OTLogger.log("CPWorker", Log.INFO,  " consent log? = $body")

                                if (null == payloadKeyId) {
                                    OTLogger.log("SafeUnWrapUtil", Log.ERROR, "Null value detected: keyName null on removePayloadData")
                                }
                                payloadKeyId?.let {
                                    prefs.getSharedPreferences().edit().remove(payloadKeyId).apply()
                                    val isPresent = prefs.getSharedPreferences().contains(payloadKeyId)
                                    OTLogger.log(
                                        "CPWorker",
                                        Log.DEBUG,
                                        "payloadKeyId: $payloadKeyId" + ",data present in pref:" + isPresent
                                    )
                                }
                                clearLastWorkerIfMatches(prefs, workerId, lastWorkerId)
                                return Result.failure()
                            }
                            else -> {
                                // Codes outside 200 to 599, such as 3xx, are retried.
                                OTLogger.log("CPWorker", Log.INFO,  " consent log call returned unknown error " + body)
                                return Result.retry()
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Network I/O errors retry and leave the payload and the marker untouched.
            return Result.retry()
        } catch (e: Exception) {
            // Any other exception fails the job after clearing the marker through the
            // profile-aware preferences.
            return clearLastWorkerFallback()
        }
    }

    /**
     * The multi-profile switch is read from the store that flag selects, while the profile id
     * comes from sp. Both multi-profile branches build the same wrapper, and only the CMP one logs
     * the id.
     */
    private fun ucpPreferences(
        ctx: Context,
        sp: SharedPreferences,
        flag: Boolean
    ): SharedPreferences {

        val storeMulti = if (flag) {
            OTDefaultPreferences(ctx, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        } else {
            OTDefaultPreferences(ctx, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
        }

        // An absent switch defaults to the string "false", which is passed to
        // PolicyUtils.parseBoolean.
        val isMulti = PolicyUtils.parseBoolean(
            storeMulti.getSharedPreferences().getString(
                "OT_ENABLE_MULTI_PROFILE",
                false.toString()
            )
        )

        return if (!isMulti) {
            sp
        } else {

            val profileId = sp.getString("OT_ACTIVE_PROFILE_ID", "")

            if (flag) {
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $profileId")
                DualSharedPreferences(ctx, sp, profileId)
            } else {
                DualSharedPreferences(ctx, sp, profileId)
            }
        }
    }

    /**
     * Same selection as ucpPreferences, but the multi-profile switch is read through
     * MultiProfileHelper with a default of false.
     */
    private fun tailPreferences(
        ctx: Context,
        sp: SharedPreferences,
        flag: Boolean
    ): SharedPreferences {

        val store = if (flag) {
            OTDefaultPreferences(ctx, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        } else {
            OTDefaultPreferences(ctx, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
        }

        val enabled = MultiProfileHelper.isMultiProfileEnabled(
            false,
            store.getSharedPreferences(),
            "OT_ENABLE_MULTI_PROFILE"
        )

        return if (!enabled) {
            sp
        } else {
            // An unset active profile reads as "" and is passed to DualSharedPreferences
            // unchanged.
            val id = sp.getString("OT_ACTIVE_PROFILE_ID", "")
            if (flag) {
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $id")
                DualSharedPreferences(ctx, sp, id)
            } else {
                DualSharedPreferences(ctx, sp, id)
            }
        }
    }

    // Fallback for exceptions other than IOException
    private fun clearLastWorkerFallback(): Result {

        // The same WorkManager id that doWork compares is used here, so both paths clear only this
        // worker's own marker.
        val id = this.id.toString()

        // Unlike doWork, which uses the OTDefaultPreferences view, this lookup goes through
        // tailPreferences and may therefore read a profile-scoped DualSharedPreferences.
        val baseA =
            tailPreferences(
                context,
                context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE),
                CmpConfig.isCmpStorage
            )

        val lastId = baseA.getString("OT_CMP_SDK_LAST_WORKER_ID", "")

        // A second, identical view is built for the removals, so the read and the writes target
        // the same preferences.
        val baseB =
            tailPreferences(
                context,
                context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE),
                CmpConfig.isCmpStorage
            )

        // A missing marker reads as "", which cannot equal a UUID string, so nothing is removed.
        if (id.equals(lastId, ignoreCase = true)) {
            baseB.edit().remove("OT_CMP_SDK_LAST_WORKER_ID").apply()
            baseB.edit().remove("OT_CMP_SDK_LAST_WORKER_PAYLOAD").apply()
        }
        // The job always fails here, whether or not the marker was cleared.
        return Result.failure()
    }

    companion object {
        /** Clear last-worker info only if IDs match */
        @JvmStatic
        fun clearLastWorkerIfMatches(
            prefs: OTDefaultPreferences,
            workerId: String,
            lastWorkerId: String?
        ) {
            // equals on a null lastWorkerId returns false, so a missing snapshot leaves both
            // entries in place. The two keys are removed by separate edits, each applied on its
            // own.
            if (workerId.equals(lastWorkerId, ignoreCase = true)) {
                prefs.getSharedPreferences().edit().remove("OT_CMP_SDK_LAST_WORKER_ID")
                    .apply()
                prefs.getSharedPreferences().edit().remove("OT_CMP_SDK_LAST_WORKER_PAYLOAD")
                    .apply()
            }
        }
    }
}
