/*
 * Shows Google Ad Manager banners behind AdProvider. loadAd and destroyAdView cast their view back
 * to AdManagerAdView, so they need a view from createAdView, and any other View throws
 * ClassCastException. The ad unit and the targeting come from the selected game in AppStore state.
 */
package ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import app.store.AppStore

import io.zaltalia.rdr2map.utils.dpToPx

class AdManagerProvider : AdProvider {
    override fun initialize(context: Context) {
        MobileAds.initialize(context)
    }

    override fun createAdView(context: Context): View {
        val adView = AdManagerAdView(context)
        adView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50.dpToPx())
        // The slug is read once here, but loadAd reads it again on every request, so a later game
        // change updates the targeting and not this ad unit.
        adView.adUnitId =
            "/AD_MANAGER_NETWORK_CODE/AD_UNIT_NAME/${AppStore.store.state.configState.gameData.slug}"
        adView.setAdSize(AdSize.BANNER)
        return adView
    }

    override fun destroyAdView(adView: View) {
        (adView as AdManagerAdView).destroy()
    }

    override fun loadAd(adView: View) {
        val adRequest = AdManagerAdRequest.Builder()
        adRequest.setContentUrl(AppStore.store.state.configState.gameConfig.gameUrl)
        adRequest.addCustomTargeting("post", "0")
        adRequest.addCustomTargeting("objectSlug", AppStore.store.state.configState.gameData.slug)
        (adView as AdManagerAdView).loadAd(adRequest.build())
    }
}
