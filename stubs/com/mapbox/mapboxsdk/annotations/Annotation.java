// Stand-in for the Mapbox annotation base: knows the map it sits on and leaves it on remove().
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation {
    private MapboxMap mapboxMap;

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            MapboxMap map = mapboxMap;
            mapboxMap = null;
            map.removeAnnotation(this);
        }
    }
}
