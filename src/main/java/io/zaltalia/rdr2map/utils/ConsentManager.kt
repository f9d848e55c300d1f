/*
 * Connects the consent SDK (OTPublishersHeadlessSDK) to Firebase Analytics. startConsentSdk starts
 * the SDK with ConsentCallback, which only logs failures. setupConsentUi shows the SDK's consent
 * UI for an activity and then at once syncs the currently stored statuses to Firebase, and
 * showPreferenceCenter opens the settings screen. updateAnalyticsConsent reads one status by SDK
 * id and one by group id, and maps them to Firebase's analytics-storage and ad-storage consent.
 * Every method builds a fresh SDK object from a context rather than keeping one.
 */
package io.zaltalia.rdr2map.utils

import com.google.firebase.analytics.FirebaseAnalytics
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import androidx.appcompat.app.AppCompatActivity
import io.zaltalia.rdr2map.App
import timber.log.Timber

class ConsentManager {

    companion object {
        fun startConsentSdk() {
            val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(App.instance)
            otPublishersHeadlessSDK.startSDK(
                "cdn.cookielaw.org",
                "YOUR_ONETRUST_DOMAIN_ID",
                "",
                OTSdkParams.SdkParamsBuilder.newInstance().build(),
                ConsentCallback()
            )
        }

        fun setupConsentUi(activity: AppCompatActivity) {
            OTPublishersHeadlessSDK(activity).setupUI(activity, 0)
            updateAnalyticsConsent()
        }

        fun showPreferenceCenter(activity: AppCompatActivity) {
            OTPublishersHeadlessSDK(App.instance).showPreferenceCenterUI(activity)
        }

        fun updateAnalyticsConsent() {
            val app = App.instance

            val analyticsConsentStatus = OTPublishersHeadlessSDK(app)
                .getConsentStatusForSDKId("YOUR_ONETRUST_ANALYTICS_SDK_ID")

            val adsConsentStatus = OTPublishersHeadlessSDK(app)
                .getConsentStatusForGroupId("C0004")

            val firebaseConsentMap: MutableMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> = mutableMapOf()
            // Only a status of exactly 1 counts as granted; any other value maps to DENIED.
            firebaseConsentMap[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] = if (analyticsConsentStatus == 1) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
            firebaseConsentMap[FirebaseAnalytics.ConsentType.AD_STORAGE] = if (adsConsentStatus == 1) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
            // Both entries go to Firebase in one setConsent call, so analytics and ad storage are
            // updated together.
            FirebaseAnalytics.getInstance(app).setConsent(firebaseConsentMap)
        }

        class ConsentCallback : OTCallback {
            override fun onSuccess(otSuccessResponse: OTResponse) {
            }

            override fun onFailure(otErrorResponse: OTResponse) {
                // Failures are only logged at info level; nothing is retried or rethrown.
                Timber.i(otErrorResponse.toString())
            }
        }
    }

}
