/*
 * Named single point: stores its name and coordinates as separate doubles, not as a LatLng, all
 * fixed by the constructor with no setters.
 */
package com.jaltatix.entity;

public class PlacemarkPoint {
    private String name;
    private double lat;
    private double lng;

    public PlacemarkPoint(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
