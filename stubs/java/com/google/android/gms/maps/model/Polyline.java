// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Fixed once made, unlike the real Polyline with its setPoints.
 */
public final class Polyline extends MapObject {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;
    private final boolean clickable;

    // Made by GoogleMap.addPolyline.
    public Polyline(PolylineOptions options, Consumer<Object> remover, Runnable redraw) {
        super(options.isVisible(), remover, redraw);
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
        this.clickable = options.isClickable();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getWidth() { return width; }
    public int getColor() { return color; }
    @Override public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
}
