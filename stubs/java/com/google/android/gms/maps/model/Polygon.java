// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polygon {
    private final Consumer<Object> remover;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    private final boolean clickable;
    private boolean visible;
    private Object tag;
    private boolean removed;
    private static int created;
    private final String id = "pg" + created++;

    // Made by GoogleMap.addPolygon: remover takes it off the map's list, redraw repaints the map view.
    public Polygon(PolygonOptions options, Consumer<Object> remover, Runnable redraw) {
        this.remover = remover;
        this.redraw = redraw;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        this.clickable = options.isClickable();
        this.visible = options.isVisible();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        remover.accept(this);
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; if (!removed) redraw.run(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    // --- stand-in extra (not in the real SDK) ---
    public boolean isRemoved() { return removed; }
}
