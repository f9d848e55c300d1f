// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * The anchor is fixed when the marker is made, unlike the real Marker's setAnchor. Its setSnippet,
 * setDraggable, setRotation and info-window calls are also absent.
 */
public class Marker extends MapObject {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean draggable;
    private float alpha;
    private float zIndex;

    // Made by GoogleMap.addMarker.
    public Marker(MarkerOptions options, Consumer<Object> remover, Runnable redraw) {
        super(options.isVisible(), remover, redraw);
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.draggable = options.isDraggable();
        this.alpha = options.getAlpha();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latlng;
        changed();
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; changed(); }
    public String getSnippet() { return snippet; }
    public void setIcon(BitmapDescriptor iconDescriptor) { icon = iconDescriptor; changed(); }
    public boolean isDraggable() { return draggable; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; changed(); }
    @Override public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed(); }

    // --- stand-in extras (not in the real SDK) ---
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }

    @Override
    public String toString() { return "Marker{title=" + title + ", position=" + position + ", visible=" + isVisible() + ", tag=" + getTag() + "}"; }
}
