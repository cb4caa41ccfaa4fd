/*
 * Client-side wrapper around one opened session of the remote sensor service, identified by
 * serviceId: it reads and writes the service's sensor bitmask, holds listener stubs, and enforces
 * a local load limit. Each on/off setter reads the current mask from the service, sets or clears
 * one bit, and writes the whole mask back. The service therefore holds the real switch state,
 * while this object tracks only sensorLoad, the Euler reference count and the head-gesture flag.
 * Listener registrations wrap app callbacks in binder stubs whose events are reposted onto an
 * AsyncHandler handler, and maps from app listener to stub let repeat registrations reuse one
 * stub. release() must come last: it zeroes serviceId, after which every method that talks to the
 * service returns early.
 */
package com.selvovel.glass3.core.sensor.client;

import android.os.Handler;
import android.os.RemoteException;

import com.selvovel.glass3.core.sensor.IHeadGestureListener;
import com.selvovel.glass3.core.sensor.ISensorEventListener;
import com.selvovel.glass3.core.sensor.ISensorServiceAIDL;
import com.selvovel.glass3.core.sensor.SensorEvent;
import com.selvovel.glass3.core.sensor.SensorType;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.thread.AsyncHandler;
import com.selvovel.glxss.common.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GlassSensor implements IGlassSensor {
    private static final String TAG = GlassSensor.class.getSimpleName();
    /**
     * Session handle returned by the service's open(); 0 means no session, and release() sets it
     * back to 0 so isServiceAvailable() turns false.
     */
    private int serviceId;
    private  ISensorServiceAIDL sensorService ;
    /**
     * Set once a head-gesture listener is registered, so the Euler reference is taken only for the
     * first listener and given back when the map empties.
     */
    private boolean headGestureRegistered =false;
    /**
     * Local count of open sensors among acceleration, gravity, magnetometer, gyroscope and Euler;
     * the temperature and light setters never change it. The open setters refuse at 3, or at 2
     * when the magnetometer is not among the open ones, and setAllSensorSwitch rebuilds it from
     * the service mask.
     */
    private int sensorLoad = 0;
    /**
     * Number of outstanding Euler open requests, so the Euler bit is cleared only when the last
     * requester closes; head-gesture registration holds one such reference.
     */
    AtomicInteger eulerRefCount = new AtomicInteger(0);

    /**
     * Stores the handle and proxy only, with no remote call, so a zero id or dead binder shows up
     * later as isServiceAvailable() returning false.
     */
    public GlassSensor(int mServiceId, ISensorServiceAIDL sensorService) {
        this.serviceId = mServiceId;
        this.sensorService =sensorService;
    }

    /**
     * Clear up resources allocated by the sensor instance.
     * @throws Throwable Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Only logs; sensors and the remote session are freed by release(), not here.
        LogUtil.i(TAG, "finalize()");
        super.finalize();
    }

    /**
     * Returns a unique service handle to open a sensor service with
     * @return Service Id in the current session, 0 represents ServiceId Invalid
     */
    @Override
    public int getServiceId() {
        return serviceId;
    }

    /**
     * Releases the sensor service and all sensor listener
     * registered on it.
     */
    @Override
    public void release() {
        // Stops each stub before clearing the map, so callbacks already queued on their handlers
        // find a null listener and do nothing.
        if(sensorListeners != null) {
            for (SensorListenerEntry entry : sensorListeners.values()) {
                if (entry.stub instanceof ISensorEventListenerImpl) {
                    ((ISensorEventListenerImpl) entry.stub).stop();
                }
            }
            sensorListeners.clear();
        }
        if(headGestureListeners != null) {
            for (HeadGestureEntry entry : headGestureListeners.values()) {
                if (entry.stub instanceof IHeadGestureListenerImpl) {
                    ((IHeadGestureListenerImpl) entry.stub).stop();
                }
            }
            headGestureListeners.clear();
        }
        //close all sensor
        setAllSensorSwitch(false);
        if (isServiceAvailable()) {
            try{
                sensorService.release(serviceId);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "release:", e);
            }
        }
        // Zeroed last because the switch-off and remote release above both need the live id; from
        // here on every service call returns early.
        serviceId = 0;
    }

    /**
     * One stub per app listener, so registering the same listener again reuses the stub the
     * service already knows, together with the type mask merged so far.
     */
    private ConcurrentMap<SensorListener, SensorListenerEntry> sensorListeners = new ConcurrentHashMap<SensorListener, SensorListenerEntry>();

    /**
     * Register a listener for sensor events.
     * @param sensorTypes tye sensor types
     * @param sensorListener the SensorListener object to receive event updates
     * @return false for an error
     */
    @Override
    public boolean registerSensorLister(int sensorTypes, SensorListener sensorListener) {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            ISensorEventListener.Stub listener;
            // A new listener gets a fresh stub and its own mask; a known one keeps its stub and
            // has its mask widened below.
            if (!sensorListeners.containsKey(sensorListener)) {
                listener = new ISensorEventListenerImpl(sensorListener);
                sensorListeners.put(sensorListener, new SensorListenerEntry(listener, sensorTypes));
            } else {
                // merge the types already registered for this listener into the new ones
                listener = sensorListeners.get(sensorListener).stub;
                int originalSensorTypes = sensorListeners.get(sensorListener).sensorTypes;
                // Worked example: first registered with 1 (acceleration), now called with 8
                // (gyroscope); the acceleration check adds bit 1, so the entry and the service
                // both get 9. This method only ever adds types to the stored mask.
                if (SensorType.isExistAcclerationType(originalSensorTypes)) {
                    sensorTypes |= 1;
                }
                if (SensorType.isExistGravityType(originalSensorTypes)) {
                    sensorTypes |= 2;
                }
                if (SensorType.isExistMagnetometerType(originalSensorTypes)) {
                    sensorTypes |= 4;
                }
                if (SensorType.isExistGyroscopeType(originalSensorTypes)) {
                    sensorTypes |= 8;
                }
                if (SensorType.isExistTemperatureType(originalSensorTypes)) {
                    sensorTypes |= 0x20;
                }
                if (SensorType.isExistEulerType(originalSensorTypes)) {
                    sensorTypes |= 0x40;
                }
                if (SensorType.isExistLightType(originalSensorTypes)) {
                    sensorTypes |= 0x80;
                }
                sensorListeners.get(sensorListener).sensorTypes = sensorTypes;
            }
            // The service gets the merged mask and, for a repeat listener, the same stub it
            // received the first time.
            return sensorService.registerSensorLister(serviceId, sensorTypes, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unregister a listener for sensor events.
     *
     * @param sensorListener the SensorListener object to unregister.
     * @return false for an error
     */
    @Override
    public boolean unregisterSensorListener(SensorListener sensorListener) {
        if (sensorListeners.containsKey(sensorListener)) {
            try {
                // The entry is removed and its stub stopped before the availability check, so
                // local cleanup happens even when the service is gone; in that case the method
                // returns false.
                SensorListenerEntry sensorListenerEntry = sensorListeners.remove(sensorListener);
                ISensorEventListener.Stub listener = sensorListenerEntry.stub;
                if(listener instanceof ISensorEventListenerImpl) {
                    ((ISensorEventListenerImpl) listener).stop();
                }
                // Only the entry's reference is cleared; the local variable still holds the stub
                // for the remote unregister call.
                sensorListenerEntry.stub = null;
                if (!isServiceAvailable()) {
                    LogUtil.w(TAG, "unRegister SensorListener parameters is null");
                    return false;
                }
                return sensorService.unregisterSensorListener(serviceId, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * get ACCELERATION state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isAccelerationOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            // Each query is a fresh remote read of the whole mask, with the bit test done locally
            // by SensorType; a RemoteException is printed and reported as closed.
            return SensorType.isExistAcclerationType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get GRAVITY state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isGravityOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            // Same pattern as the acceleration query, reading the gravity bit.
            return SensorType.isExistGravityType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get MAGNETOMETER state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isMagnetometerOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            return SensorType.isExistMagnetometerType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get GYROSCOPE state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isGyroscopeOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            return SensorType.isExistGyroscopeType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get TEMPERATURE state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isTemperatureOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            return SensorType.isExistTemperatureType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get Euler angle state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isEulerOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            return SensorType.isExistEulerType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get LIGHT state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isLightOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            return SensorType.isExistLightType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get ALL_SENSOR state of sensor serviceId.
     *
     * @return true means opened,false means not opened
     */
    @Override
    public boolean isAllSensorOpened() {
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            return SensorType.isExistAllType(sensorService.getSensorSwitch(serviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * set ACCELERATION sensor switch
     *
     * @param openSwitch switch of sensor
     * @throws BaseException sensor flow
     */
    @Override
    public void setAccelerationSwitch(boolean openSwitch) throws BaseException {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            // Reads the current mask so that writing it back changes only the acceleration bit.
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                // at most three sensors at once, two unless the magnetometer is open
                if (sensorLoad >= 3 ||
                        (sensorLoad >= 2 && !isMagnetometerOpened())
                ) {
                    // Example: acceleration and gyroscope open gives load 2 with the magnetometer
                    // closed, so this throws; with magnetometer and gyroscope open instead, load 2
                    // passes and becomes 3. The check runs before the mask is changed or sent,
                    // even if acceleration is already open.
                    throw new BaseException("Open acceleration failed, sensor is maximum load, please close other sensor first.");
                }
                //open 3-axis acceleration sensor
                currentSensorSwitch |= 1;
            } else {
                // Subtracting equals clearing bit 1 only because the bit is known to be set here:
                // 9 - 1 = 8 keeps the gyroscope, whereas 8 - 1 = 7 would switch other sensors on.
                if (SensorType.isExistAcclerationType(currentSensorSwitch)) {
                    //close 3-axis acceleration sensor
                    currentSensorSwitch -= 1;
                }
            }
            // isAccelerationOpened() re-reads the service before the new mask is written, so the
            // load moves only on a real change; opening an already open sensor adds nothing. The
            // counter is updated before setSensorSwitch, whose return value is only logged.
            if (openSwitch && !isAccelerationOpened()) {
                this.sensorLoad += 1;
            } else if (!openSwitch && isAccelerationOpened()) {
                this.sensorLoad -= 1;
            }
            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            LogUtil.i(TAG, "setAccelerationSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set GRAVITY sensor switch
     *
     * @param openSwitch switch of sensor
     * @throws BaseException sensor flow
     */
    @Override
    public void setGravitySwitch(boolean openSwitch) throws BaseException {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                // Same load limit as acceleration, with the gravity bit 2.
                if (sensorLoad >= 3 ||
                        (sensorLoad >= 2 && !isMagnetometerOpened())
                ) {
                    throw new BaseException("Open gravity failed, sensor is maximum load, please close other sensor first.");
                }
                //open gravity sensor
                currentSensorSwitch |= 2;
            } else {
                if (SensorType.isExistGravityType(currentSensorSwitch)) {
                    //close gravity sensor
                    currentSensorSwitch -= 2;
                }
            }
            if (openSwitch && !isGravityOpened()) {
                this.sensorLoad += 1;
            } else if (!openSwitch && isGravityOpened()) {
                this.sensorLoad -= 1;
            }
            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            LogUtil.i(TAG, "setGravitySwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set MAGNETOMETER sensor switch
     *
     * @param openSwitch switch of sensor
     * @throws BaseException sensor flow
     */
    @Override
    public void setMagnetometerSwitch(boolean openSwitch) throws BaseException {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                // Checked against 3 only: opening the magnetometer is what lifts the limit from 2
                // to 3, so at load 2 it can open and bring the load to 3.
                if (sensorLoad >= 3) {
                    throw new BaseException("Open magnetometer failed, sensor is maximum load, please close other sensor first.");
                }
                //open magnetometer sensor
                currentSensorSwitch |= 4;
            } else {
                if (SensorType.isExistMagnetometerType(currentSensorSwitch)) {
                    //close magnetometer sensor
                    currentSensorSwitch -= 4;
                }
            }
            if (openSwitch && !isMagnetometerOpened()) {
                this.sensorLoad += 1;
            } else if (!openSwitch && isMagnetometerOpened()) {
                this.sensorLoad -= 1;
            }
            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            LogUtil.i(TAG, "setMagnetometerSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set GYROSCOPE sensor switch
     *
     * @param openSwitch switch of sensor
     * @throws BaseException sensor flow
     */
    @Override
    public void setGyroscopeSwitch(boolean openSwitch) throws BaseException {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                if (sensorLoad >= 3 ||
                        (sensorLoad >= 2 && !isMagnetometerOpened())
                ) {
                    throw new BaseException("Open gyroscope failed, sensor is maximum load, please close other sensor first.");
                }
                //open gyroscope sensor
                currentSensorSwitch |= 8;
            } else {
                if (SensorType.isExistGyroscopeType(currentSensorSwitch)) {
                    //close gyroscope sensor
                    currentSensorSwitch -= 8;
                }
            }
            if (openSwitch && !isGyroscopeOpened()) {
                this.sensorLoad += 1;
            } else if (!openSwitch && isGyroscopeOpened()) {
                this.sensorLoad -= 1;
            }
            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            LogUtil.i(TAG, "setGyroscopeSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set TEMPERATURE sensor switch
     *
     * @param openSwitch switch of sensor
     */
    @Override
    public void setTemperatureSwitch(boolean openSwitch) {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            // Temperature (0x20) and light (0x80) bypass the load limit and leave sensorLoad
            // unchanged.
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                //open temperature sensor
                currentSensorSwitch |= 0x20;
            } else {
                if (SensorType.isExistTemperatureType(currentSensorSwitch)) {
                    //close temperature sensor
                    currentSensorSwitch -= 32;
                }
            }
            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            LogUtil.i(TAG, "setSensorSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set Euler Angle sensor switch
     *
     * @param openSwitch switch of sensor
     */
    @Override
    public void setEulerSwitch(boolean openSwitch) throws BaseException {
        if (!isServiceAvailable()) {
            return;
        }
        //step 0:检测用户传递的sensorSwitch是否合法,
        if (openSwitch && !isEulerOpened()) {
            if (sensorLoad >= 3 ||
                    (sensorLoad >= 2 && !isMagnetometerOpened())
            ) {
                throw new BaseException("Open euler failed, sensor is maximum load, please close other sensor first.");
            }
        }

        //step1:检测用户所需sensorSwitch当前的传感器实际工作状态,同上面logic类似的处理方式

        boolean isMatch = isEulerOpened();
        // When the hardware is already in the requested state, an open adds a reference, a close
        // drops one but never below 0, and no mask is written.
        if (openSwitch && isMatch) {
            eulerRefCount.incrementAndGet();
            return;
        } else if (!openSwitch && !isMatch) {
            if (eulerRefCount.get() > 0) eulerRefCount.decrementAndGet();
            return;
        }

        //step 2:根据操作类型 更新 工作状态
        try {
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                //open 3-axis Euler Angle sensor
                currentSensorSwitch |= 0x40;
            } else {
                if (SensorType.isExistEulerType(currentSensorSwitch)) {
                    //close 3-axis Euler Angle sensor
                    currentSensorSwitch -= 64;
                }
            }
            // Closing while other references remain only drops one and leaves the sensor running.
            // Trace: two opens leave the bit set with a count of 2; the first close stops here and
            // leaves 1; the second close passes, writes the cleared mask and brings the count to
            // 0.
            if (eulerRefCount.get() > 1 && !openSwitch) {
                eulerRefCount.decrementAndGet();
                return;
            }

            // The load drops before the write, but the reference count, and on open the load,
            // change only when setSensorSwitch returns 0.
            if (!openSwitch && isEulerOpened()) {
                this.sensorLoad -= 1;
            }

            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            if (ret == 0) {
                if (openSwitch) {
                    this.sensorLoad += 1;
                    eulerRefCount.incrementAndGet();
                } else {
                    eulerRefCount.decrementAndGet();
                }
            }
            LogUtil.i(TAG, "setSensorSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set LIGHT sensor switch
     *
     * @param openSwitch switch of sensor
     */
    @Override
    public void setLightSwitch(boolean openSwitch) {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            int currentSensorSwitch = sensorService.getSensorSwitch(serviceId);
            if (openSwitch) {
                //open light sensor
                currentSensorSwitch |= 0x80;
            } else {
                if (SensorType.isExistLightType(currentSensorSwitch)) {
                    //close light sensor
                    currentSensorSwitch -= 128;
                }
            }
            int ret = sensorService.setSensorSwitch(serviceId, currentSensorSwitch);
            LogUtil.i(TAG, "setSensorSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * set ALL_SENSOR sensor switch
     *
     * @param openSwitch switch of sensor
     */
    @Override
    public void setAllSensorSwitch(boolean openSwitch) {
        if (!isServiceAvailable()) {
            return;
        }
        // 239 is 1+2+4+8+0x20+0x40+0x80, the seven bits the individual setters use. The mask is
        // re-read after the write, and sensorLoad is rebuilt from it over the same five types the
        // setters count.
        try {
            // 239 sets every sensor bit
            int ret = sensorService.setSensorSwitch(serviceId, openSwitch ? 239 : 0);
            int mask = sensorService.getSensorSwitch(serviceId);
            sensorLoad = (SensorType.isExistAcclerationType(mask) ? 1 : 0)
                    + (SensorType.isExistGravityType(mask) ? 1 : 0)
                    + (SensorType.isExistMagnetometerType(mask) ? 1 : 0)
                    + (SensorType.isExistGyroscopeType(mask) ? 1 : 0)
                    + (SensorType.isExistEulerType(mask) ? 1 : 0);
            LogUtil.i(TAG, "setAllSensorSwitch ret = " + ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Needs all three: a nonzero session id, a proxy, and a live binder. Every service-facing
     * method checks this before its remote call, so a dead service yields false, -1, -913 or
     * nothing instead of a remote call.
     */
    private boolean isServiceAvailable(){
        return serviceId != 0 && sensorService != null && sensorService.asBinder().isBinderAlive();
    }

    /**
     * One stub per app head-gesture listener; when the map becomes empty on unregister, the Euler
     * reference is given back.
     */
    private ConcurrentMap<HeadGestureListener, HeadGestureEntry> headGestureListeners = new ConcurrentHashMap<HeadGestureListener, HeadGestureEntry>();

    /**
     * register a callback to receive event,注册一个头部动作监听器
     *
     * @param listener the callback to register
     * @return false means error occurred
     */
    @Override
    public boolean registerHeadGestureLister(HeadGestureListener listener) throws BaseException{
        if (!isServiceAvailable()) {
            return false;
        }
        try {
            // The Euler load limit is checked up front, so a refused open throws before any stub
            // or map entry is created.
            if (!isEulerOpened()) {
                if (sensorLoad >= 3 ||
                        (sensorLoad >= 2 && !isMagnetometerOpened())
                ) {
                    throw new BaseException("Open euler failed, sensor is maximum load, please close other sensor first.");
                }
            }
            IHeadGestureListener.Stub _listener;
            if (!headGestureListeners.containsKey(listener)) {
                LogUtil.i(TAG, "register new HeadGestureListener");
                _listener = new IHeadGestureListenerImpl(listener);
                headGestureListeners.put(listener, new HeadGestureEntry(_listener));
                // Only the first listener takes the Euler reference; later new listeners share it
                // because headGestureRegistered is already set.
                if (!isHeadGestureRegistered()) setEulerSwitch(true);
            } else {
                _listener = headGestureListeners.get(listener).stub;
            }
            headGestureRegistered = true;
            // Called for new and repeat listeners alike, each time with that listener's single
            // stub.
            return sensorService.registerHeadGestureLister(serviceId, _listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * unregister a callback.
     *
     * @param listener the callback to unregister
     * @return false means error occurred or the callback was not registered
     */
    @Override
    public boolean unregisterHeadGestureListener(HeadGestureListener listener) throws BaseException{
        if (headGestureListeners != null && headGestureListeners.containsKey(listener)) {
            try {
                // Removal and stop happen before the availability check, so the app listener stops
                // receiving events even when the service is unreachable.
                IHeadGestureListener.Stub iHeadGestureListener = headGestureListeners.remove(listener).stub;
                LogUtil.i(TAG, "unRegisterHeadGestureListener");
                if(iHeadGestureListener instanceof  IHeadGestureListenerImpl) {
                    ((IHeadGestureListenerImpl) iHeadGestureListener).stop();
                }

                if (!isServiceAvailable()) {
                    LogUtil.w(TAG, "unRegister HeadGestureListener parameters is null");
                    return false;
                }

                // Once the last listener is gone, gives back the Euler reference taken at
                // registration and clears the flag.
                if (headGestureListeners.isEmpty()) {
                    if (isHeadGestureRegistered()) setEulerSwitch(false);
                    headGestureRegistered = false;
                }

                return sensorService.unregisterHeadGestureListener(serviceId, iHeadGestureListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * set sensor calibration offsets
     *
     * @param offsets calibration offsets
     * @return error codes
     */
    @Override
    public int setSensorCalibration(float[] offsets){
        if (!isServiceAvailable()) {
            return -1;
        }
        // -1 is returned both when the service is unavailable and when the remote call fails;
        // otherwise the service's own code is passed through.
        int ret = -1;
        try {
            ret = sensorService.setSensorCalibration(serviceId, offsets);
            LogUtil.i(TAG, "setSensorCalibration ret = "+ret);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e);
        }
        return ret;
    }

    /**
     * reset the zero-offset angle of head gesture
     *
     * @return error codes
     */
    @Override
    public int resetHeadGesture() {
        if (!isServiceAvailable()) {
            // The same -913 is returned for an unavailable service and for a failed remote call.
            return -913;
        }
        try {
            return sensorService.resetHeadGesture(serviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogUtil.w(TAG, e);
        }
        return -913;
    }

    private boolean isHeadGestureRegistered() {
        return headGestureRegistered;
    }

    /**
     * Binder-side stub that forwards each event onto its own AsyncHandler handler, so the app
     * callback runs on that handler's looper rather than inside the incoming binder call.
     */
    private static class ISensorEventListenerImpl extends ISensorEventListener.Stub{
        private SensorListener listener;
        private Handler handler;

        public ISensorEventListenerImpl(SensorListener listener) {
            this.listener = listener;
            handler = AsyncHandler.createHandler("SensorEventListener");
        }

        @Override
        public void onSensorChanged(final int sensorType, final SensorEvent event)
                throws RemoteException {
            // Only the event is passed on, not sensorType; after stop() the listener is null, so
            // runnables still queued do nothing.
            if(handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.onSensorChanged(event);
                    }
                }
            });
        }

        /**
         * Called from release and unregister; the listener is nulled before the handler quits, so
         * queued events that still run find no listener.
         */
        public void stop() {
            listener = null;
            if(handler != null) {
                AsyncHandler.quit(handler);
            }
        }
    }

    /**
     * Same relay pattern as the sensor stub, forwarding gesture codes to HeadGestureListener.
     */
    private static class IHeadGestureListenerImpl extends IHeadGestureListener.Stub {
        private HeadGestureListener listener;
        private Handler handler;

        public IHeadGestureListenerImpl(HeadGestureListener listener) {
            this.listener = listener;
            handler = AsyncHandler.createHandler("HeadGestureListener");
        }

        @Override
        public void onHeadGesture(final int gesture) throws RemoteException {
            if(handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onHeadGestureChanged(gesture);
                    }
                }
            });
        }

        public void stop() {
            listener = null;
            if(handler != null) {
                AsyncHandler.quit(handler);
            }
        }
    }

    /**
     * Mutable record: sensorTypes grows on re-registration, and stub is nulled on unregister.
     */
    private static class SensorListenerEntry {
        ISensorEventListener.Stub stub;
        int sensorTypes;

        private SensorListenerEntry(ISensorEventListener.Stub stub, int sensorTypes) {
            this.stub = stub;
            this.sensorTypes = sensorTypes;
        }
    }

    private static class HeadGestureEntry {
        IHeadGestureListener.Stub stub;

        private HeadGestureEntry(IHeadGestureListener.Stub stub) {
            this.stub = stub;
        }
    }
}
