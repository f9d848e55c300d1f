// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps.model;

/**
 * Lacks the real class's builder() and fromLatLngZoom.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) throw new NullPointerException("camera target must not be null.");
        if (tilt < 0f || tilt > 90f) throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: " + tilt);
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt + 0f;
        this.bearing = ((bearing <= 0f) ? (bearing % 360f) + 360f : bearing) % 360f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target)
                && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom)
                && Float.floatToIntBits(tilt) == Float.floatToIntBits(other.tilt)
                && Float.floatToIntBits(bearing) == Float.floatToIntBits(other.bearing);
    }

    @Override
    public int hashCode() { return java.util.Arrays.hashCode(new Object[] {target, zoom, tilt, bearing}); }

    @Override
    public String toString() { return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}"; }
}
