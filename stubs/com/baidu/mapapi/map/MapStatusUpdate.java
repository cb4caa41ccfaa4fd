// Stand-in for the Baidu map's camera change: computes the new status from the current one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private MapStatus status;
    private float zoomBy;
    private int scrollX, scrollY;
    private LatLngBounds bounds;
    private int width, height;

    static MapStatusUpdate status(MapStatus status) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.status = status;
        return update;
    }

    static MapStatusUpdate zoomBy(float amount) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.zoomBy = amount;
        return update;
    }

    static MapStatusUpdate scroll(int x, int y) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.scrollX = x;
        update.scrollY = y;
        return update;
    }

    static MapStatusUpdate bounds(LatLngBounds bounds, int width, int height) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.bounds = bounds;
        update.width = width;
        update.height = height;
        return update;
    }

    MapStatus applyTo(MapStatus current) {
        LatLng target = current.target;
        float zoom = current.zoom;
        if (status != null) {
            if (status.target != null) {
                target = status.target;
            }
            if (!Float.isNaN(status.zoom)) {
                zoom = status.zoom;
            }
        } else if (bounds != null) {
            target = bounds.getCenter();
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (width > 0 && height > 0 && latSpan > 0 && lngSpan > 0) {
                double fit = Math.min(width * 360 / (256 * lngSpan), height * 360 / (256 * latSpan));
                zoom = (float) Math.floor(Math.log(fit) / Math.log(2));
            }
        } else if ((scrollX != 0 || scrollY != 0) && target != null) {
            // Screen pixels to degrees at this zoom: the world is 256 * 2^zoom pixels wide.
            double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
            // Here latitude changes linearly with pixels, both for scrolling and for fitting
            // bounds above; Baidu's map uses a Mercator projection, where a degree of latitude
            // takes more pixels away from the equator.
            target = new LatLng(target.latitude - scrollY * degreesPerPixel, target.longitude + scrollX * degreesPerPixel);
        }
        zoom += zoomBy;
        return new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }
}
