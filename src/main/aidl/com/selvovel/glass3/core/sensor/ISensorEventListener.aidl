package com.selvovel.glass3.core.sensor;

interface ISensorEventListener {
    void onSensorChanged(int type, in SensorEvent event);
}
