package com.jaltatix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WGS-84 / GCJ-02 / BD-09 conversions the maps put every position through. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateUtilTest {
    // About five metres: the one-step inverse back to WGS-84 is that close at worst.
    private static final double FIVE_METRES = 5e-5;

    @Test
    public void insideChinaOffsetsAndRoundTrips() {
        // GPS (WGS-84) points and their GCJ-02 counterparts (Google maps inside China).
        double[][] points = {
                {31.1774276, 121.5272106, 31.17530398364597, 121.531541859215},   // Shanghai
                {22.543847, 113.912316, 22.540796131694766, 113.9171764808363},   // Shenzhen
                {39.911954, 116.377817, 39.91334545536069, 116.38404722455657},   // Beijing
        };
        for (double[] p : points) {
            com.google.android.gms.maps.model.LatLng gcj = CoordinateUtil.wgs2ggLatLng(p[0], p[1]);
            assertEquals(p[2], gcj.latitude, 1e-7);
            assertEquals(p[3], gcj.longitude, 1e-7);

            // Baidu adds its own shift of about 0.006 degrees north and east on top of GCJ-02.
            double[] bd = CoordinateUtil.wgs2bd(p[0], p[1]);
            assertEquals(p[2] + 0.006, bd[0], 0.0015);
            assertEquals(p[3] + 0.0065, bd[1], 0.0015);
            com.baidu.mapapi.model.LatLng bdLatLng = CoordinateUtil.wgs2bdLatLng(p[0], p[1]);
            assertEquals(bd[0], bdLatLng.latitude, 0);
            assertEquals(bd[1], bdLatLng.longitude, 0);

            // A Baidu fix converted back lands within a few metres of the GPS point.
            double[] wgs = CoordinateUtil.bd2wgs(bd[0], bd[1]);
            assertEquals(p[0], wgs[0], FIVE_METRES);
            assertEquals(p[1], wgs[1], FIVE_METRES);
        }
    }

    @Test
    public void outsideChinaOnlyBaiduShifts() {
        // London and Sydney: GCJ-02 equals WGS-84 there, Baidu still applies its shift.
        double[][] points = {{51.5007, -0.1246}, {-33.8568, 151.2153}};
        for (double[] p : points) {
            com.google.android.gms.maps.model.LatLng gcj = CoordinateUtil.wgs2ggLatLng(p[0], p[1]);
            assertEquals(p[0], gcj.latitude, 0);
            assertEquals(p[1], gcj.longitude, 0);
            double[] bd = CoordinateUtil.wgs2bd(p[0], p[1]);
            assertEquals(p[0] + 0.006, bd[0], 0.0015);
            assertEquals(p[1] + 0.0065, bd[1], 0.0015);
            double[] wgs = CoordinateUtil.bd2wgs(bd[0], bd[1]);
            assertEquals(p[0], wgs[0], 1e-6);
            assertEquals(p[1], wgs[1], 1e-6);
        }
    }
}
