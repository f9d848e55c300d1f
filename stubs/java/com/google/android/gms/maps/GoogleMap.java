// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps;

import android.os.Looper;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    /**
     * These zoom bounds are fixed here, whereas in the real SDK the available zoom range depends
     * on the map type and the location.
     */
    private static final float LOWEST_ZOOM = 2f;
    private static final float HIGHEST_ZOOM = 21f;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), LOWEST_ZOOM, 0f, 0f);
    private float minZoomPreference = LOWEST_ZOOM;
    private float maxZoomPreference = HIGHEST_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private MapStyleOptions mapStyle;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private StandInMapView view;

    GoogleMap() {
    }

    void attachView(StandInMapView view) {
        this.view = view;
    }

    StandInMapView getAttachedView() { return view; }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Not on the main thread");
    }

    private void redraw() { checkMainThread(); if (view != null) view.invalidate(); }

    private void removed(Object item) {
        checkMainThread();
        markers.remove(item);
        circles.remove(item);
        polygons.remove(item);
        polylines.remove(item);
        tileOverlays.remove(item);
        if (item == infoWindowMarker) hideInfoWindow();
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options == null) throw new NullPointerException("MarkerOptions must not be null.");
        if (options.getPosition() == null) throw new IllegalArgumentException("Position must be specified in MarkerOptions");
        Marker marker = new Marker(options, this::removed, this::redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        checkMainThread();
        if (options == null) throw new NullPointerException("CircleOptions must not be null.");
        if (options.getCenter() == null) throw new IllegalArgumentException("Center must be specified in CircleOptions");
        Circle circle = new Circle(options, this::removed, this::redraw);
        circles.add(circle);
        redraw();
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        checkMainThread();
        if (options == null) throw new NullPointerException("PolygonOptions must not be null.");
        Polygon polygon = new Polygon(options, this::removed, this::redraw);
        polygons.add(polygon);
        redraw();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        if (options == null) throw new NullPointerException("PolylineOptions must not be null.");
        Polyline polyline = new Polyline(options, this::removed, this::redraw);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        checkMainThread();
        if (options == null) throw new NullPointerException("TileOverlayOptions must not be null.");
        if (options.getTileProvider() == null) throw new IllegalArgumentException("TileProvider must be specified in TileOverlayOptions");
        TileOverlay overlay = new TileOverlay(options, this::removed, this::redraw);
        tileOverlays.add(overlay);
        redraw();
        return overlay;
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        checkMainThread();
        if (update == null) throw new NullPointerException("CameraUpdate must not be null.");
        setCamera(update.step.apply(this, camera));
    }

    // The stand-in has no animation: the camera ends where the real animation would end.
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        redraw();
    }

    CameraPosition cameraForBounds(LatLngBounds bounds, int padding) {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely,"
                    + " layout has not yet occurred for the map view.  Either wait until layout has occurred or use"
                    + " newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify the map's dimensions.");
        }
        double worldSize = 256.0 * view.getResources().getDisplayMetrics().density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double top = StandInMapView.worldY(bounds.northeast.latitude);
        double bottom = StandInMapView.worldY(bounds.southwest.latitude);
        double fitX = Math.log(Math.max(1, width - 2 * padding) / (worldSize * lngSpan / 360.0)) / Math.log(2);
        double fitY = Math.log(Math.max(1, height - 2 * padding) / (worldSize * (bottom - top))) / Math.log(2);
        LatLng target = new LatLng(StandInMapView.latitudeOf((top + bottom) / 2.0), bounds.getCenter().longitude);
        return new CameraPosition(target, (float) Math.min(fitX, fitY), 0f, 0f);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        checkMainThread();
        this.minZoomPreference = Math.max(LOWEST_ZOOM, Math.min(HIGHEST_ZOOM, minZoomPreference));
        if (maxZoomPreference < this.minZoomPreference) maxZoomPreference = this.minZoomPreference;
        setCamera(camera);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        checkMainThread();
        this.maxZoomPreference = Math.max(LOWEST_ZOOM, Math.min(HIGHEST_ZOOM, maxZoomPreference));
        if (minZoomPreference > this.maxZoomPreference) minZoomPreference = this.maxZoomPreference;
        setCamera(camera);
    }

    public int getMapType() { return mapType; }

    public void setMapType(int type) {
        checkMainThread();
        mapType = type;
        redraw();
    }

    public boolean isIndoorEnabled() { return indoorEnabled; }

    public boolean setIndoorEnabled(boolean enabled) {
        checkMainThread();
        indoorEnabled = enabled;
        return enabled;
    }

    public boolean isBuildingsEnabled() { return buildingsEnabled; }
    public void setBuildingsEnabled(boolean enabled) { checkMainThread(); buildingsEnabled = enabled; }

    // Returns false, keeping the previous style, when the JSON is not a style array.
    public boolean setMapStyle(MapStyleOptions style) {
        checkMainThread();
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mapStyle = style;
        redraw();
        return true;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { checkMainThread(); infoWindowAdapter = adapter; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { checkMainThread(); onMarkerClickListener = listener; }
    public void setOnPolygonClickListener(OnPolygonClickListener listener) { checkMainThread(); onPolygonClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { checkMainThread(); onMapClickListener = listener; }
    /**
     * The drag listener is only stored: nothing in this stub calls it, whereas the real map calls
     * it when the user drags a draggable marker.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { checkMainThread(); onMarkerDragListener = listener; }

    /**
     * Only records which marker's window is open and the adapter's view. Nothing draws that view,
     * unlike the real map, which shows the window above the marker.
     */
    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() == null) {
            hideInfoWindow();
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
    }

    private void hideInfoWindow() { infoWindowMarker = null; infoWindowView = null; }

    // --- stand-in helpers (not in the real SDK): fire what a tap on the real map would fire ---

    // A tap on a shown marker: its listener, then, unless it returned true, the default (info window, camera to marker).
    public boolean performMarkerClick(Marker marker) {
        checkMainThread();
        if (!markers.contains(marker) || !marker.isVisible()) throw new IllegalStateException("marker is not shown on this map: " + marker);
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            showInfoWindow(marker);
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    // A tap on a shown, clickable polygon.
    public void performPolygonClick(Polygon polygon) {
        checkMainThread();
        if (!polygons.contains(polygon) || !polygon.isVisible()) throw new IllegalStateException("polygon is not shown on this map");
        if (!polygon.isClickable()) throw new IllegalStateException("polygon is not clickable, so a tap would not reach its listener");
        if (onPolygonClickListener != null) onPolygonClickListener.onPolygonClick(polygon);
    }

    // A tap on the map away from markers and clickable shapes: closes the info window, then the listener.
    public void performMapClick(LatLng point) {
        checkMainThread();
        hideInfoWindow();
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /**
     * These getters exist only in this stub; the real GoogleMap offers no way to list the objects
     * added to it. Each returns a copy, so later adds or removes don't show in a list already
     * returned.
     */
    public List<Marker> getAddedMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
    public List<Circle> getAddedCircles() { return Collections.unmodifiableList(new ArrayList<>(circles)); }
    public List<Polygon> getAddedPolygons() { return Collections.unmodifiableList(new ArrayList<>(polygons)); }
    public List<Polyline> getAddedPolylines() { return Collections.unmodifiableList(new ArrayList<>(polylines)); }
    public List<TileOverlay> getAddedTileOverlays() { return Collections.unmodifiableList(new ArrayList<>(tileOverlays)); }
}
