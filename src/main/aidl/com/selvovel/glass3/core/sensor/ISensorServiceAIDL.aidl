package com.selvovel.glass3.core.sensor;

import com.selvovel.glass3.core.sensor.ISensorEventListener;
import com.selvovel.glass3.core.sensor.IHeadGestureListener;

interface ISensorServiceAIDL {
    int open(in UsbDevice device);
    void release(int serviceId);
    void releaseAll();
    boolean registerSensorLister(int serviceId, int types, ISensorEventListener listener);
    boolean unregisterSensorListener(int serviceId, ISensorEventListener listener);
    boolean registerHeadGestureLister(int serviceId, IHeadGestureListener listener);
    boolean unregisterHeadGestureListener(int serviceId, IHeadGestureListener listener);
    int getSensorSwitch(int serviceId);
    int setSensorSwitch(int serviceId, int sensorSwitch);
    int setSensorCalibration(int serviceId, in float[] calibration);
    int resetHeadGesture(int serviceId);
}
