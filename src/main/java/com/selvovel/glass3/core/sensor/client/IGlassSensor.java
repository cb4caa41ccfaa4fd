/*
 * Sensor ability of one glasses device. Listeners register for a mask of SensorType bits, each
 * sensor type can be switched on or off and queried, and head gestures have a listener of their
 * own. As an IDeviceAbility it carries a service id and a release method, and several switches and
 * the head gesture registration can throw BaseException.
 */
package com.selvovel.glass3.core.sensor.client;

import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glxss.common.exception.BaseException;

public interface IGlassSensor extends IDeviceAbility {
    /**
     * sensorTypes is a mask built by OR-ing SensorType flags.
     */
    boolean registerSensorLister(int sensorTypes, SensorListener sensorListener);

    boolean unregisterSensorListener(SensorListener sensorListener);

    boolean isAccelerationOpened();

    boolean isGravityOpened();

    boolean isMagnetometerOpened();

    boolean isGyroscopeOpened();

    boolean isTemperatureOpened();

    boolean isEulerOpened();

    boolean isLightOpened();

    boolean isAllSensorOpened();

    void setAccelerationSwitch(boolean openSwitch) throws BaseException;

    void setGravitySwitch(boolean openSwitch) throws BaseException;

    void setMagnetometerSwitch(boolean openSwitch) throws BaseException;

    void setGyroscopeSwitch(boolean openSwitch) throws BaseException;

    void setTemperatureSwitch(boolean openSwitch);

    void setEulerSwitch(boolean openSwitch) throws BaseException;

    void setLightSwitch(boolean openSwitch);

    void setAllSensorSwitch(boolean openSwitch);

    boolean registerHeadGestureLister(HeadGestureListener listener) throws BaseException;

    boolean unregisterHeadGestureListener(HeadGestureListener listener) throws BaseException;

    int setSensorCalibration(float[] offsets);

    int resetHeadGesture();
}
