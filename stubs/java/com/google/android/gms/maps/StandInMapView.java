// Stand-in for the Google Maps SDK (play-services-maps), written from the app's callers; keeps what the app adds and calls its listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObject;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// The map's view: a plain background with the shown shapes and markers drawn in Web Mercator around the camera.
final class StandInMapView extends FrameLayout {
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private CameraPosition camera;
    private double scale;

    StandInMapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
    }

    static double worldX(double longitude) { return (longitude + 180.0) / 360.0; }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))); }

    private float x(LatLng point) {
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1; else if (dx < -0.5) dx += 1;
        return (float) (getWidth() / 2.0 + dx * scale);
    }

    private float y(LatLng point) { return (float) (getHeight() / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * scale); }

    /**
     * A flat colour stands for the base map, with no tiles or labels. Camera tilt and bearing are
     * ignored, so the result only matches the real map's placement for a north-up camera with no
     * tilt.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? 0xffebebeb : 0xffe5e3df);
        camera = map.getCameraPosition();
        scale = 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        List<MapObject> shapes = new ArrayList<>();
        shapes.addAll(map.getAddedPolygons());
        shapes.addAll(map.getAddedPolylines());
        shapes.addAll(map.getAddedCircles());
        shapes.sort(Comparator.comparingDouble(MapObject::getZIndex));
        for (MapObject shape : shapes) {
            if (!shape.isVisible()) continue;
            if (shape instanceof Polygon) drawPolygon(canvas, (Polygon) shape);
            else if (shape instanceof Polyline) drawPolyline(canvas, (Polyline) shape);
            else drawCircle(canvas, (Circle) shape);
        }
        List<Marker> markers = new ArrayList<>(map.getAddedMarkers());
        markers.sort(Comparator.comparingDouble(Marker::getZIndex));
        for (Marker marker : markers) {
            if (marker.isVisible()) drawMarker(canvas, marker);
        }
    }

    private void tracePath(List<LatLng> points, boolean close) {
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) path.moveTo(x(points.get(i)), y(points.get(i)));
            else path.lineTo(x(points.get(i)), y(points.get(i)));
        }
        if (close) path.close();
    }

    private void fillAndStroke(Canvas canvas, int fillColor, int strokeColor, float strokeWidth) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }

    /**
     * Only the outer ring from getPoints is traced, so holes are not cut out as the real map cuts
     * them.
     */
    private void drawPolygon(Canvas canvas, Polygon polygon) {
        tracePath(polygon.getPoints(), true);
        fillAndStroke(canvas, polygon.getFillColor(), polygon.getStrokeColor(), polygon.getStrokeWidth());
    }

    private void drawPolyline(Canvas canvas, Polyline polyline) {
        tracePath(polyline.getPoints(), false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(polyline.getColor());
        paint.setStrokeWidth(polyline.getWidth());
        canvas.drawPath(path, paint);
    }

    private void drawCircle(Canvas canvas, Circle circle) {
        LatLng center = circle.getCenter();
        double metresPerWorld = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(center.latitude));
        float radius = (float) (circle.getRadius() / Math.max(1e-9, metresPerWorld) * scale);
        path.reset();
        path.addCircle(x(center), y(center), radius, Path.Direction.CW);
        fillAndStroke(canvas, circle.getFillColor(), circle.getStrokeColor(), circle.getStrokeWidth());
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        float px = x(marker.getPosition());
        float py = y(marker.getPosition());
        BitmapDescriptor icon = marker.getIcon();
        Bitmap bitmap = icon == null ? null : icon.loadBitmap(getContext());
        int alpha = Math.round(Math.max(0f, Math.min(1f, marker.getAlpha())) * 255);
        paint.setStyle(Paint.Style.FILL);
        if (bitmap != null) {
            float left = px - marker.getAnchorU() * bitmap.getWidth();
            float top = py - marker.getAnchorV() * bitmap.getHeight();
            // only icons wholly on the view are drawn (Robolectric's legacy canvas cannot clip a bitmap)
            if (left < 0 || top < 0 || left + bitmap.getWidth() > getWidth() || top + bitmap.getHeight() > getHeight()) return;
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, left, top, paint);
        } else {
            // Without a loadable icon bitmap the marker is drawn as a filled circle, tinted by the
            // descriptor's hue, not as the real pin shape.
            float size = 16 * getResources().getDisplayMetrics().density;
            float hue = icon == null ? 0f : icon.getHue();
            paint.setColor(Color.HSVToColor(alpha, new float[] {hue, 0.8f, 0.9f}));
            canvas.drawCircle(px + (0.5f - marker.getAnchorU()) * size, py + (0.5f - marker.getAnchorV()) * size, size / 2, paint);
        }
    }
}
