/*
 * The file is parsed into a namespace-aware DOM, and one Placemark is built per Placemark element
 * found anywhere in it. Its direct name child is copied to every shape found below it.
 * parseCoordinates turns KML text into LatLng lists, swapping the order to latitude first. A
 * failure stops parsing and returns the placemarks built so far.
 */
package com.jaltatix.util;

import com.jaltatix.entity.LatLng;
import com.jaltatix.entity.Placemark;
import com.jaltatix.entity.PlacemarkLineString;
import com.jaltatix.entity.PlacemarkPoint;
import com.jaltatix.entity.PlacemarkPolygon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the placemarks of a KML file: points, line strings and polygon outer rings, with
 * coordinates in WGS-84.
 */
public class ReadKml {
    private static final String TAG = "ReadKml";

    public static ArrayList<Placemark> parseKml(String filePath) {
        ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets the "*" wildcard match KML elements under any namespace URI
            // or prefix.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new File(filePath));
            // The search covers all descendants, so placemarks nested in folders are found too.
            NodeList nodes = document.getElementsByTagNameNS("*", "Placemark");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                Placemark placemark = new Placemark();
                // The name is null when the placemark has no direct name child.
                String name = getChildText(element, "name");
                placemark.setName(name);

                // These searches reach any depth below the placemark, so shapes nested inside
                // other elements are collected as well.
                NodeList points = element.getElementsByTagNameNS("*", "Point");
                for (int j = 0; j < points.getLength(); j++) {
                    ArrayList<LatLng> latLngs = parseCoordinates(getChildText((Element) points.item(j), "coordinates"));
                    // Only the first tuple of a point is used; a point with no parseable tuple is
                    // skipped.
                    if (latLngs.size() > 0) {
                        placemark.addPoint(new PlacemarkPoint(name, latLngs.get(0).getLat(), latLngs.get(0).getLng()));
                    }
                }
                NodeList lineStrings = element.getElementsByTagNameNS("*", "LineString");
                for (int j = 0; j < lineStrings.getLength(); j++) {
                    ArrayList<LatLng> latLngs = parseCoordinates(getChildText((Element) lineStrings.item(j), "coordinates"));
                    // Unlike a point, a line string is added even when its coordinate list is
                    // empty.
                    placemark.addLineString(new PlacemarkLineString(name, latLngs));
                }
                NodeList polygons = element.getElementsByTagNameNS("*", "Polygon");
                for (int j = 0; j < polygons.getLength(); j++) {
                    // Only the first outer boundary and its first coordinates element are read;
                    // inner boundaries are ignored.
                    NodeList outer = ((Element) polygons.item(j)).getElementsByTagNameNS("*", "outerBoundaryIs");
                    if (outer.getLength() > 0) {
                        NodeList coordinates = ((Element) outer.item(0)).getElementsByTagNameNS("*", "coordinates");
                        if (coordinates.getLength() > 0) {
                            ArrayList<LatLng> latLngs = parseCoordinates(coordinates.item(0).getTextContent());
                            placemark.addPolygon(new PlacemarkPolygon(name, latLngs));
                        }
                    }
                }
                placemarks.add(placemark);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseKml:" + e.getMessage());
        }
        return placemarks;
    }

    private static String getChildText(Element element, String tag) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName())) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * KML coordinates are "lng,lat[,alt]" tuples separated by white space.
     */
    private static ArrayList<LatLng> parseCoordinates(String text) {
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        if (text == null) {
            return latLngs;
        }
        // Splitting on runs of white space handles newlines and indentation between tuples.
        // Example: "10.5,52.1,0 11,53" gives LatLng(52.1, 10.5) and LatLng(53, 11).
        for (String tuple : text.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            // A tuple with fewer than two values is dropped silently; a bad number is logged and
            // dropped.
            if (values.length >= 2) {
                try {
                    latLngs.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parseCoordinates:" + tuple);
                }
            }
        }
        return latLngs;
    }
}
