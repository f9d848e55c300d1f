package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.Intent
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import org.json.JSONObject

/**
 * Tells the app about changed consents: for each group or SDK id a broadcast whose action is the
 * id, with the new status (1 or 0) in the extra OT_CONSENT_STATUS, limited to the app's own
 * package.
 */
class ConsentSyncer(context: Context) {
    /**
     * The application context, so a syncer kept longer does not hold on to an activity.
     */
    private val context: Context = context.applicationContext

    fun syncGroupConsents(groupConsents: JSONObject) = broadcast(groupConsents)

    fun syncSdkConsents(sdkConsents: JSONObject) = broadcast(sdkConsents)

    private fun broadcast(consents: JSONObject) {
        for (id in consents.keys()) {
            OTLogger.log("OTConsentChanges", 3, "Sending $id consent status ${consents.optInt(id)}")
            with(Intent(id)) {
                // optInt gives 0 for a value that is not a number, which is sent as off.
                putExtra("OT_CONSENT_STATUS", consents.optInt(id))
                // Setting the package limits delivery to receivers inside this app.
                `package` = context.packageName
                context.sendBroadcast(this)
            }
        }
    }
}
