package ads

import android.content.Context
import android.view.View

/** Makes and fills the banner views of one ad network. */
interface AdProvider {
    fun initialize(context: Context)

    /**
     * The view is made empty; loadAd fills it and destroyAdView ends it.
     */
    fun createAdView(context: Context): View

    fun destroyAdView(adView: View)

    fun loadAd(adView: View)
}
