package com.selvovel.glass3.library.sensor;

/**
 * One report of the glasses sensor hub; mark holds the sensor type bits present.
 */
public class SensorInfo {
    public int mark;
    public float[] acceleration = new float[3];
    public float[] gravity = new float[3];
    public float[] magnetometer = new float[3];
    public float[] gyroscope = new float[3];
    public float[] euler = new float[3];
    public int acceleration_status;
    public int gravity_status;
    public int magnetometer_status;
    public int gyroscope_status;
    public int orientation_status;
    public float temperature;
    public float light;
}
