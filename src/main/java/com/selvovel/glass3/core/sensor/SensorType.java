/*
 * Bit flags for sensor types, combined with OR into a mask, with one test per flag. Each
 * single-type check is true when its bit is set, and isExistAllType is true only when every bit of
 * ALL is set.
 */
package com.selvovel.glass3.core.sensor;

/**
 * Sensor type bits of a sensor mask.
 */
public class SensorType {
    public static final int ACCELERATION = 1;
    public static final int GRAVITY = 2;
    public static final int MAGNETOMETER = 4;
    public static final int GYROSCOPE = 8;
    /**
     * No flag uses bit 0x10; the sequence jumps from 8 to 0x20.
     */
    public static final int TEMPERATURE = 0x20;
    public static final int EULER = 0x40;
    public static final int LIGHT = 0x80;
    /**
     * 1|2|4|8|0x20|0x40|0x80 gives 0xEF.
     */
    public static final int ALL = ACCELERATION | GRAVITY | MAGNETOMETER | GYROSCOPE | TEMPERATURE | EULER | LIGHT;

    public static boolean isExistAcclerationType(int types) {
        return (types & ACCELERATION) != 0;
    }

    public static boolean isExistGravityType(int types) {
        return (types & GRAVITY) != 0;
    }

    public static boolean isExistMagnetometerType(int types) {
        return (types & MAGNETOMETER) != 0;
    }

    public static boolean isExistGyroscopeType(int types) {
        return (types & GYROSCOPE) != 0;
    }

    public static boolean isExistTemperatureType(int types) {
        return (types & TEMPERATURE) != 0;
    }

    public static boolean isExistEulerType(int types) {
        return (types & EULER) != 0;
    }

    public static boolean isExistLightType(int types) {
        return (types & LIGHT) != 0;
    }

    public static boolean isExistAllType(int types) {
        // Example: mask 0xFF passes, since 0xFF & 0xEF == 0xEF, while mask 0x6F fails because the
        // LIGHT bit 0x80 is missing.
        return (types & ALL) == ALL;
    }
}
