// Stand-in for Google Ad Manager (play-services-ads), written from the app's callers: no ad network here, nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    /**
     * Only sets a flag, unlike the SDK, which starts its ad setup here.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
