// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Initialization always reports success (0) here, with no Google Play services check. The real SDK
 * returns an error code when they are unavailable.
 */
public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private static Renderer loadedRenderer;

    private MapsInitializer() {
    }

    // Only the first call picks the renderer, as in the real SDK; every call reports the loaded one.
    public static synchronized int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (context == null) throw new NullPointerException("Context is null");
        if (loadedRenderer == null) loadedRenderer = preferredRenderer == Renderer.LEGACY ? Renderer.LEGACY : Renderer.LATEST;
        if (callback != null) callback.onMapsSdkInitialized(loadedRenderer);
        return 0;
    }
}
