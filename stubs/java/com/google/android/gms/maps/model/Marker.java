// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final Consumer<Object> remover;
    private final Runnable redraw;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean draggable;
    private boolean visible;
    private float alpha;
    private float zIndex;
    private Object tag;
    private boolean removed;

    // Made by GoogleMap.addMarker: remover takes it off the map's list, redraw repaints the map view.
    public Marker(MarkerOptions options, Consumer<Object> remover, Runnable redraw) {
        this.remover = remover;
        this.redraw = redraw;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
        this.alpha = options.getAlpha();
        this.zIndex = options.getZIndex();
    }

    private void changed() { if (!removed) redraw.run(); }

    public void remove() {
        if (removed) return;
        removed = true;
        remover.accept(this);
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
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; changed(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    // --- stand-in extras (not in the real SDK) ---
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isRemoved() { return removed; }

    @Override
    public String toString() { return "Marker{title=" + title + ", position=" + position + ", visible=" + visible + ", tag=" + tag + "}"; }
}
