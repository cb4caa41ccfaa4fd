/*
 * Callback receiving each SensorInfo report from the glasses sensor hub.
 */
package com.selvovel.glass3.library.sensor;

public interface SyncSensorListener {
    void onSensorChanged(SensorInfo sensorInfo);
}
