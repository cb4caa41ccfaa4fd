// Stand-in for a loaded Mapbox style: just its URI.
package com.mapbox.mapboxsdk.maps;

/**
 * Only a URI here; Mapbox's Style also holds layers.
 */
public class Style {
    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";
    public static final String SATELLITE = "mapbox://styles/mapbox/satellite-v9";
    public static final String TRAFFIC_DAY = "mapbox://styles/mapbox/traffic-day-v2";

    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
