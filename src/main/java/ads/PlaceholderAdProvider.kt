package ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** Ad provider that creates an empty view and never loads ads. */
class PlaceholderAdProvider(
    val appId: String,
    val zoneId: String,
) : AdProvider {
    override fun initialize(context: Context) {
        // No-op
    }

    /**
     * Each call returns a new, empty FrameLayout. loadAd never fills it, so the slot takes up no
     * visible ad.
     */
    override fun createAdView(context: Context): View = FrameLayout(context)

    /**
     * Any other view type throws ClassCastException here.
     */
    override fun destroyAdView(adView: View) {
        // Only checks that the view is the FrameLayout made by createAdView.
        adView as FrameLayout
    }

    override fun loadAd(adView: View) = Unit
}
