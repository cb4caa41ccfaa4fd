/*
 * Immutable coordinate pair: the constructor takes latitude first, then longitude, and neither can
 * be changed afterwards.
 */
package com.jaltatix.entity;

/**
 * A KML coordinate (WGS84).
 */
public class LatLng {
    private double lat;
    private double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
