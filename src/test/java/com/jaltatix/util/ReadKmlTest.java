/*
 * Writes KML text to a temporary file and checks what ReadKml.parseKml builds from its path. It
 * expects placemarks in document order, each with its points, line strings or polygons, and
 * coordinates read longitude first. A polygon keeps only its outer ring. A truncated file or a
 * path with no file gives an empty list instead of an exception.
 */
package com.jaltatix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatix.entity.Placemark;
import com.jaltatix.entity.PlacemarkPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** ReadKml turns a KML file into the placemarks the Baidu map draws (MapViewManager.showKml). */
@RunWith(RobolectricTestRunner.class)
public class ReadKmlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the path because parseKml takes a path, not a File; the rule's folder is fresh for
     * each test.
     */
    private String write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void readsPointsLinesAndOuterRings() throws Exception {
        // The tuples vary. The point has padding spaces and an altitude, the road's tuples are
        // split by a newline and spaces and its last one has no altitude, and the inner ring has
        // three tuples.
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Site</name>\n"
                + "<Placemark><name>Gate</name><Point><coordinates> 121.4737,31.2304,5 </coordinates></Point></Placemark>\n"
                + "<Placemark><name>Road</name><LineString><coordinates>121.47,31.23,0\n  121.48,31.24,0 121.49,31.25</coordinates></LineString></Placemark>\n"
                + "<Placemark><name>Yard</name><Polygon>"
                + "<outerBoundaryIs><LinearRing><coordinates>121.1,31.1 121.2,31.1 121.2,31.2 121.1,31.1</coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>121.15,31.15 121.16,31.15 121.15,31.15</coordinates></LinearRing></innerBoundaryIs>"
                + "</Polygon></Placemark>\n"
                + "</Document></kml>";
        ArrayList<Placemark> placemarks = ReadKml.parseKml(write("site.kml", kml));
        // Three, not four: the Document's own name makes no placemark.
        assertEquals(3, placemarks.size());

        Placemark gate = placemarks.get(0);
        assertEquals("Gate", gate.getName());
        PlacemarkPoint point = gate.getPlacemarkPoints().get(0);
        // KML gives longitude first; the altitude is dropped.
        assertEquals(31.2304, point.getLat(), 0);
        assertEquals(121.4737, point.getLng(), 0);
        assertEquals("Gate", point.getName());
        assertTrue(gate.getPlacemarkLineStrings().isEmpty() && gate.getPlacemarkPolygons().isEmpty());

        Placemark road = placemarks.get(1);
        assertEquals(1, road.getPlacemarkLineStrings().size());
        // Three tuples despite the mixed separators and the missing third value.
        assertEquals(3, road.getPlacemarkLineStrings().get(0).getLatLngs().size());
        assertEquals(31.25, road.getPlacemarkLineStrings().get(0).getLatLngs().get(2).getLat(), 0);
        assertEquals(121.49, road.getPlacemarkLineStrings().get(0).getLatLngs().get(2).getLng(), 0);

        // A polygon is drawn by its outer ring only.
        Placemark yard = placemarks.get(2);
        assertEquals(1, yard.getPlacemarkPolygons().size());
        // Four points are the outer ring with its closing repeat; taking in the inner ring would
        // give seven points or a second polygon.
        assertEquals(4, yard.getPlacemarkPolygons().get(0).getLatLngs().size());
        // Index 2 is the tuple 121.2,31.2.
        assertEquals(31.2, yard.getPlacemarkPolygons().get(0).getLatLngs().get(2).getLat(), 0);
    }

    @Test
    public void brokenOrMissingFileGivesNoPlacemarks() throws Exception {
        assertTrue(ReadKml.parseKml(write("broken.kml", "<kml><Placemark><name>x</name>")).isEmpty());
        // The file is never created.
        assertTrue(ReadKml.parseKml(new File(tmp.getRoot(), "none.kml").getPath()).isEmpty());
    }
}
