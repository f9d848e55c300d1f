// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Lacks the real clearTileCache, fade-in and transparency.
 */
public final class TileOverlay extends MapObject {
    private final TileProvider tileProvider;
    private final float zIndex;

    // Made by GoogleMap.addTileOverlay.
    public TileOverlay(TileOverlayOptions options, Consumer<Object> remover, Runnable redraw) {
        super(options.isVisible(), remover, redraw);
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
    }

    @Override public float getZIndex() { return zIndex; }

    // --- stand-in extra (not in the real SDK) ---
    public TileProvider getTileProvider() { return tileProvider; }
}
