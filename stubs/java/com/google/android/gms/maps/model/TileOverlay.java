// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class TileOverlay {
    private final Consumer<Object> remover;
    private final Runnable redraw;
    private final TileProvider tileProvider;
    private final float zIndex;
    private boolean visible;
    private boolean removed;
    private int clearTileCacheCount;

    // Made by GoogleMap.addTileOverlay: remover takes it off the map's list, redraw repaints the map view.
    public TileOverlay(TileOverlayOptions options, Consumer<Object> remover, Runnable redraw) {
        this.remover = remover;
        this.redraw = redraw;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        remover.accept(this);
    }

    public void clearTileCache() { clearTileCacheCount++; if (!removed) redraw.run(); }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; if (!removed) redraw.run(); }

    // --- stand-in extras (not in the real SDK) ---
    public TileProvider getTileProvider() { return tileProvider; }
    public int getClearTileCacheCount() { return clearTileCacheCount; }
    public boolean isRemoved() { return removed; }
}
