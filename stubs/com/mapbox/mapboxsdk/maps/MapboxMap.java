// Stand-in for the Mapbox map: keeps markers, polylines, style, camera and settings in memory.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InfoWindowAdapter infoWindowAdapter;
    private Style style;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    MapboxMap() {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setStyle(String uri) {
        style = new Style(uri);
    }

    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style loaded = new Style(uri);
        style = loaded;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (style == loaded) {
                    callback.onStyleLoaded(loaded);
                }
            }
        });
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        marker.setMapboxMap(this);
        markers.add(marker);
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polyline.setMapboxMap(this);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The marker keeps its own state in memory, so there is nothing to push to a renderer.
     */
    public void updateMarker(Marker marker) {
    }

    public void removeMarker(Marker marker) {
        marker.remove();
    }

    public synchronized void removeAnnotation(Annotation annotation) {
        markers.remove(annotation);
        polylines.remove(annotation);
        annotation.setMapboxMap(null);
    }

    public synchronized List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /**
     * The position changes at once, with no animation or duration, where the SDK animates the
     * camera over time.
     */
    public synchronized void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition);
    }

    /**
     * Moves the centre by screen pixels: at zoom z the world is 512 * 2^z pixels wide.
     */
    public synchronized void scrollBy(float x, float y) {
        // At zoom 0 one pixel is 360/512 ≈ 0.703°; latitude uses the same step, without the Web
        // Mercator stretch the SDK applies, and is clamped to ±85.
        double degreesPerPixel = 360 / (512 * Math.pow(2, cameraPosition.zoom));
        LatLng target = cameraPosition.target;
        double latitude = Math.max(-85, Math.min(85, target.getLatitude() - y * degreesPerPixel));
        cameraPosition = new CameraPosition(new LatLng(latitude, target.getLongitude() + x * degreesPerPixel), cameraPosition.zoom);
    }

    public synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
