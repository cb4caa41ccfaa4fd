/*
 * Named polygon: stores the name and the point list exactly as passed in. Nothing here checks the
 * point count or whether the ring is closed.
 */
package com.jaltatix.entity;

import java.util.ArrayList;

public class PlacemarkPolygon {
    private String name;
    private ArrayList<LatLng> latLngs;

    public PlacemarkPolygon(String name, ArrayList<LatLng> latLngs) {
        this.name = name;
        this.latLngs = latLngs;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LatLng> getLatLngs() {
        return latLngs;
    }
}
