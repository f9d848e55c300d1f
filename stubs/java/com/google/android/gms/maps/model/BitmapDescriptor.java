// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.InputStream;

public final class BitmapDescriptor {
    // --- stand-in extras (not in the real SDK): what the descriptor was made from ---
    public static final String KIND_BITMAP = "bitmap";
    public static final String KIND_ASSET = "asset";
    public static final String KIND_PATH = "path";
    public static final String KIND_DEFAULT_MARKER = "defaultMarker";
    private final String kind;
    private final Bitmap sourceBitmap;
    private final String sourceName;
    private final float hue;
    private Bitmap loaded;
    private boolean loadTried;

    BitmapDescriptor(String kind, Bitmap sourceBitmap, String sourceName, float hue) {
        this.kind = kind;
        this.sourceBitmap = sourceBitmap;
        this.sourceName = sourceName;
        this.hue = hue;
    }

    /**
     * Not in the real SDK, whose descriptors expose no getters.
     */
    public float getHue() { return hue; }

    // Decodes the image (once) the way the renderer would; null for a default marker or an unreadable source.
    public synchronized Bitmap loadBitmap(Context context) {
        if (sourceBitmap != null) return sourceBitmap;
        if (loadTried) return loaded;
        loadTried = true;
        try {
            switch (kind) {
                case KIND_ASSET:
                    try (InputStream in = context.getAssets().open(sourceName)) {
                        loaded = BitmapFactory.decodeStream(in);
                    }
                    break;
                case KIND_PATH:
                    loaded = BitmapFactory.decodeFile(sourceName);
                    break;
                default:
                    loaded = null;
            }
        } catch (Exception e) {
            loaded = null;
        }
        return loaded;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{" + kind + (sourceName != null ? " " + sourceName : "") + "}";
    }
}
