/*
 * Receives the vendor disclosure reply from Retrofit. Only a successful, non-empty reply that
 * parses as JSON is stored in the shared array slot and passed to the sheet's callback. Every
 * other outcome is logged at level 6 and goes nowhere else.
 */
package com.lansano.otpublishers.headless.cmp.api

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.VendorDisclosureCallback
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Parses a vendor disclosure reply into jsonObjects[0] and hands it to the detail sheet. */
class VendorDisclosureResponseCallback(
    private val jsonObjects: Array<JSONObject?>,
    private val callback: VendorDisclosureCallback
) : Callback<String> {
    /**
     * Any non-2xx or empty reply returns early without telling the callback.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        val body = response.body()
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            OTLogger.log("OTCMP", 6, "IAB Vendor Disclosure API failed: HTTP ${response.code()}")
            return
        }
        // The slot is written only after parsing succeeds, so a bad body leaves jsonObjects[0] as
        // it was.
        try {
            jsonObjects[0] = JSONObject(body)
            callback.onDisclosure(jsonObjects[0]!!)
        } catch (e: JSONException) {
            OTLogger.log("OTCMP", 6, "IAB Vendor Disclosure API reply unreadable: $e")
        }
    }

    /**
     * A network failure is only logged; the sheet is not notified.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        OTLogger.log("OTCMP", 6, "IAB Vendor Disclosure API failed: $t")
    }
}
