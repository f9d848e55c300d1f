// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Lacks the real factory's fromResource, fromFile and other hue constants.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("image must not be null");
        return new BitmapDescriptor(BitmapDescriptor.KIND_BITMAP, image, null, 0f);
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        if (assetName == null) throw new NullPointerException("assetName must not be null");
        return new BitmapDescriptor(BitmapDescriptor.KIND_ASSET, null, assetName, 0f);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        if (absolutePath == null) throw new NullPointerException("absolutePath must not be null");
        return new BitmapDescriptor(BitmapDescriptor.KIND_PATH, null, absolutePath, 0f);
    }

    public static BitmapDescriptor defaultMarker() { return defaultMarker(HUE_RED); }
    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(BitmapDescriptor.KIND_DEFAULT_MARKER, null, null, hue); }
}
