// Stand-in for Google Ad Manager (play-services-ads), written from the app's callers: no ad network here, nothing is fetched or shown.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdSize;

/** An empty banner slot: it keeps the last request it was given and stays blank. */
public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdManagerAdRequest lastRequest;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Only keeps the request; the SDK would fetch and show an ad here.
     */
    public void loadAd(AdManagerAdRequest request) {
        lastRequest = request;
    }

    public AdManagerAdRequest getLastRequest() {
        return lastRequest;
    }

    public void destroy() {
        removeAllViews();
    }
}
