// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

// --- stand-in extra (not in the real SDK) ---
// What every object GoogleMap.addX puts on the map shares: remover takes it off the map's list,
// redraw repaints the map view while it is on the map.
public abstract class MapObject {
    private final Consumer<Object> remover;
    private final Runnable redraw;
    private boolean visible;
    private Object tag;
    private boolean removed;

    MapObject(boolean visible, Consumer<Object> remover, Runnable redraw) {
        this.visible = visible;
        this.remover = remover;
        this.redraw = redraw;
    }

    void changed() { if (!removed) redraw.run(); }

    public void remove() {
        if (removed) return;
        removed = true;
        remover.accept(this);
    }

    public abstract float getZIndex();
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
}
