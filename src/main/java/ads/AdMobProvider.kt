/*
 * Shows AdMob banners behind AdProvider, using the ad unit id given at construction. loadAd and
 * destroyAdView cast their view to AdView, so they need one from createAdView.
 */
package ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import io.zaltalia.rdr2map.utils.dpToPx

class AdMobProvider(private val footerAdUnitId: String) : AdProvider {
    override fun initialize(context: Context) {
        MobileAds.initialize(context)
    }

    override fun createAdView(context: Context): View {
        val adView = AdView(context)
        adView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50))
        adView.adUnitId = footerAdUnitId
        // SMART_BANNER sizes the ad to the screen width, while the layout params still fix the
        // height at 50dp.
        adView.setAdSize(AdSize.SMART_BANNER)
        return adView
    }

    override fun destroyAdView(adView: View) {
        (adView as AdView).destroy()
    }

    override fun loadAd(adView: View) {
        val adRequest = AdRequest.Builder().build()
        (adView as AdView).loadAd(adRequest)
    }
}
