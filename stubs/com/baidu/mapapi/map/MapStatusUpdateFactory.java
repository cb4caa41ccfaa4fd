// Stand-in for the Baidu map's camera change factory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return MapStatusUpdate.status(status);
    }

    public static MapStatusUpdate scrollBy(int x, int y) {
        return MapStatusUpdate.scroll(x, y);
    }

    public static MapStatusUpdate zoomIn() {
        return MapStatusUpdate.zoomBy(1f);
    }

    public static MapStatusUpdate zoomOut() {
        return MapStatusUpdate.zoomBy(-1f);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return MapStatusUpdate.bounds(bounds, width, height);
    }
}
