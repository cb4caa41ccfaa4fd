// Stand-in for the glasses' native sensor hub reader (vendor native library, not available here).
// It keeps the switch mask and calibration but produces no readings of its own; deliver() and
// deliverHeadGesture() are the device side.
package com.selvovel.glass3.library.sensor;

public class Sensor {
    private final int deviceKey;
    private int sensorSwitch;
    private float[] calibration;
    private volatile SyncSensorListener sensorListener;
    private volatile ISyncHeadGestureListener headGestureListener;
    private volatile boolean destroyed;

    public Sensor(int deviceKey) {
        this.deviceKey = deviceKey;
    }

    public synchronized int getSwitch() {
        return sensorSwitch;
    }

    public synchronized int setSwitch(int sensorSwitch) {
        if (destroyed) {
            return -1;
        }
        this.sensorSwitch = sensorSwitch;
        return 0;
    }

    public synchronized int setSensorCalibration(float[] calibration) {
        if (destroyed || calibration == null) {
            return -1;
        }
        this.calibration = calibration.clone();
        return 0;
    }

    public int resetHeadGesture() {
        return destroyed ? -1 : 0;
    }

    public void setSyncSensorListener(SyncSensorListener listener) {
        this.sensorListener = listener;
    }

    public void setSyncHeadGestureListener(ISyncHeadGestureListener listener) {
        this.headGestureListener = listener;
    }

    /**
     * A sensor report from the glasses; only the switched-on types are passed on.
     */
    public void deliver(SensorInfo info) {
        SyncSensorListener l = sensorListener;
        if (destroyed || l == null) {
            return;
        }
        info.mark &= getSwitch();
        if (info.mark != 0) {
            l.onSensorChanged(info);
        }
    }

    /**
     * A head gesture recognised by the glasses.
     */
    public void deliverHeadGesture(int gesture) {
        ISyncHeadGestureListener l = headGestureListener;
        if (!destroyed && l != null) {
            l.onHeadGestureChanged(gesture);
        }
    }

    public void destroy() {
        destroyed = true;
        sensorListener = null;
        headGestureListener = null;
    }
}
