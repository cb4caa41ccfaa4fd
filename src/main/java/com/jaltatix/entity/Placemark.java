/*
 * Named container that groups point, polygon and line-string parts, each in its own list that
 * starts empty and grows through the add methods.
 */
package com.jaltatix.entity;

import java.util.ArrayList;

public class Placemark {
    private String name;
    private ArrayList<PlacemarkPoint> placemarkPoints = new ArrayList<PlacemarkPoint>();
    private ArrayList<PlacemarkPolygon> placemarkPolygons = new ArrayList<PlacemarkPolygon>();
    private ArrayList<PlacemarkLineString> placemarkLineStrings = new ArrayList<PlacemarkLineString>();
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Getters hand out the field itself, not a copy, so changes a caller makes to the returned
     * list alter this placemark.
     */
    public ArrayList<PlacemarkPoint> getPlacemarkPoints() {
        return placemarkPoints;
    }
    /**
     * Setters replace the whole list, and later add calls append to the replacement; a null list
     * would make them throw NullPointerException.
     */
    public void setPlacemarkPoints(ArrayList<PlacemarkPoint> placemarkPoints) {
        this.placemarkPoints = placemarkPoints;
    }
    public ArrayList<PlacemarkPolygon> getPlacemarkPolygons() {
        return placemarkPolygons;
    }
    public void setPlacemarkPolygons(
            ArrayList<PlacemarkPolygon> placemarkPolygons) {
        this.placemarkPolygons = placemarkPolygons;
    }
    
    public ArrayList<PlacemarkLineString> getPlacemarkLineStrings() {
        return placemarkLineStrings;
    }
    public void setPlacemarkLineStrings(
            ArrayList<PlacemarkLineString> placemarkLineStrings) {
        this.placemarkLineStrings = placemarkLineStrings;
    }
    
    /**
     * Duplicates and null elements are appended as given, since ArrayList accepts both.
     */
    public void addPoint(PlacemarkPoint p) {
        placemarkPoints.add(p);
    }
    public void addPolygon(PlacemarkPolygon p) {
        placemarkPolygons.add(p);
    }
    public void addLineString(PlacemarkLineString p) {
        placemarkLineStrings.add(p);
    }
}
