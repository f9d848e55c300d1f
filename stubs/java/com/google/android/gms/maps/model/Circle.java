// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Fixed once made, unlike the real Circle, whose centre, radius and colours can be set.
 */
public final class Circle extends MapObject {
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    private final boolean clickable;

    // Made by GoogleMap.addCircle.
    public Circle(CircleOptions options, Consumer<Object> remover, Runnable redraw) {
        super(options.isVisible(), remover, redraw);
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        this.clickable = options.isClickable();
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    @Override public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
}
