/*
 * Converts coordinates between the three systems named in the class comment. Every array is {lat,
 * lng} in degrees. WGS-84 to GCJ-02 adds an offset built from two fixed series and converted from
 * metres to degrees with the ellipsoid below. GCJ-02 to BD-09 is a small polar distortion plus a
 * constant shift. The public methods chain these steps, so BD-09 goes through GCJ-02 both ways,
 * and the reverse steps are close approximations rather than exact inverses.
 */
package com.jaltatix.util;

/**
 * Converts between WGS-84 (GPS), GCJ-02 (China's offset system, used by Google maps inside
 * China) and BD-09 (Baidu). Points outside China are the same in WGS-84 and GCJ-02.
 */
public class CoordinateUtil {
    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] wgs2bd(double lat, double lng) {
        double[] gcj = wgs2gcj(lat, lng);
        return gcj2bd(gcj[0], gcj[1]);
    }

    public static double[] bd2wgs(double lat, double lng) {
        double[] gcj = bd2gcj(lat, lng);
        return gcj2wgs(gcj[0], gcj[1]);
    }

    public static com.baidu.mapapi.model.LatLng wgs2bdLatLng(double lat, double lng) {
        double[] bd = wgs2bd(lat, lng);
        return new com.baidu.mapapi.model.LatLng(bd[0], bd[1]);
    }

    public static com.google.android.gms.maps.model.LatLng wgs2ggLatLng(double lat, double lng) {
        double[] gcj = wgs2gcj(lat, lng);
        return new com.google.android.gms.maps.model.LatLng(gcj[0], gcj[1]);
    }

    private static boolean outOfChina(double lat, double lng) {
        // The test is a plain rectangle in degrees, not a border outline; any point inside it gets
        // shifted.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] wgs2gcj(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        // The series take the point relative to lng 105, lat 35 and give offsets in metres; the
        // lines below turn these into degrees.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts metres to degrees. One degree of latitude spans M*PI/180 m, with M =
        // A(1-EE)/(1-EE sin²lat)^1.5, and one degree of longitude spans N*cos(lat)*PI/180 m, with
        // N = A/sqrt(1-EE sin²lat).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * Inverse of wgs2gcj by one correction step (error up to about five metres).
     */
    private static double[] gcj2wgs(double lat, double lng) {
        double[] gcj = wgs2gcj(lat, lng);
        // Computes p - (f(p) - p): the forward offset is evaluated at the GCJ point instead of the
        // unknown WGS point, and because the offset varies slowly the result lands close.
        return new double[]{lat * 2 - gcj[0], lng * 2 - gcj[1]};
    }

    private static double[] gcj2bd(double lat, double lng) {
        // Treats (lng, lat) as a point in a plane, enlarges its radius and angle by tiny sine and
        // cosine terms, then shifts it; the result is still {lat, lng}.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] bd2gcj(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // Removes the shift first, then subtracts distortion terms computed at the unshifted
        // point, so a round trip through gcj2bd comes back close but not exact.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
