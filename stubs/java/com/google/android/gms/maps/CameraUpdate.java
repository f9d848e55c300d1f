// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Step {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    final Step step;
    private final String description;

    CameraUpdate(String description, Step step) {
        this.description = description;
        this.step = step;
    }

    @Override
    public String toString() { return "CameraUpdate{" + description + "}"; }
}
