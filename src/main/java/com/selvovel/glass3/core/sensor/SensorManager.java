/*
 * Process-wide registry holding one Sensor per device key, with all access synchronized on the
 * single instance. add creates a Sensor only when the key has none, and remove drops the entry
 * without destroying it. release clears both listeners on every Sensor and destroys it, then
 * empties the map.
 */
package com.selvovel.glass3.core.sensor;

import android.util.SparseArray;

import com.selvovel.glass3.library.sensor.Sensor;

/**
 * The sensor hub of each connected glasses device, by device key.
 */
public class SensorManager {
    private static final SensorManager instance = new SensorManager();
    private final SparseArray<Sensor> sensors = new SparseArray<>();

    public static SensorManager getInstance() {
        return instance;
    }

    public synchronized Sensor get(int deviceKey) {
        return sensors.get(deviceKey);
    }

    public synchronized void add(int deviceKey) {
        // Adding a key twice keeps the first Sensor and its listeners.
        if (sensors.get(deviceKey) == null) {
            sensors.put(deviceKey, new Sensor(deviceKey));
        }
    }

    public synchronized void remove(int deviceKey) {
        sensors.remove(deviceKey);
    }

    public synchronized void release() {
        for (int i = 0; i < sensors.size(); i++) {
            Sensor sensor = sensors.valueAt(i);
            sensor.setSyncSensorListener(null);
            sensor.setSyncHeadGestureListener(null);
            sensor.destroy();
        }
        sensors.clear();
    }
}
