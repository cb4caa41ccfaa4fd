// Stand-in for the Baidu route overlay helper: draws a route line as one polyline on the map.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.core.RouteLine;

abstract class RouteOverlay {
    private final BaiduMap baiduMap;
    private RouteLine routeLine;
    private Overlay overlay;

    RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    void setRouteLine(RouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * Draws only the line, with no start or end markers, unlike the SDK's route overlays.
     */
    public final void addToMap() {
        removeFromMap();
        if (routeLine != null && routeLine.getPoints().size() >= 2) {
            overlay = baiduMap.addOverlay(new PolylineOptions().width(10).color(0xAA3F51B5).points(routeLine.getPoints()));
        }
    }

    public final void removeFromMap() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }
}
