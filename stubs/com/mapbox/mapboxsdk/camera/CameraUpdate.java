// Stand-in for the Mapbox camera change: computes the new position from the current one.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraUpdate {
    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 25.5;

    private final LatLng target;
    private final double zoom;
    private final double zoomBy;

    CameraUpdate(LatLng target, double zoom, double zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    /**
     * A null target or NaN zoom keeps the current value.
     */
    public CameraPosition getCameraPosition(CameraPosition current) {
        LatLng newTarget = target != null ? target : current.target;
        double newZoom = (Double.isNaN(zoom) ? current.zoom : zoom) + zoomBy;
        return new CameraPosition(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + target + ", zoom=" + zoom + ", zoomBy=" + zoomBy + "}";
    }
}
