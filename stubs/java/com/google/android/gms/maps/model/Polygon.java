// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Fixed once made; the real Polygon changes its points and styles through setters.
 */
public final class Polygon extends MapObject {
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    private final boolean clickable;
    private static int created;
    private final String id = "pg" + created++;

    // Made by GoogleMap.addPolygon.
    public Polygon(PolygonOptions options, Consumer<Object> remover, Runnable redraw) {
        super(options.isVisible(), remover, redraw);
        this.points = new ArrayList<>(options.getPoints());
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        this.clickable = options.isClickable();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    @Override public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
}
