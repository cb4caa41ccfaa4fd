/*
 * Named line path: keeps the name and the ordered point list given to the constructor; getLatLngs
 * returns that same list, so a caller's edits change this object.
 */
package com.jaltatix.entity;

import java.util.ArrayList;

public class PlacemarkLineString {
    private String name;
    private ArrayList<LatLng> latLngs;

    public PlacemarkLineString(String name, ArrayList<LatLng> latLngs) {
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
