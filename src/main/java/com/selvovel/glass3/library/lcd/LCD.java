/*
 * Wraps one native LCD instance, created from the "lcd" library when the object is built and
 * referred to by a long handle. Each public setter, query and transfer follows the same path:
 * return an error code if the handle is 0, return another if the status pushed in through
 * setStatus is not 4, and otherwise forward the call to a static native method along with the
 * handle. Most methods share the object monitor. transferScreenYUV instead uses a separate lock
 * that it only tries to take, so a frame push never waits. lcdDestroy clears the handle under that
 * lock, switches the screen off while it is still ready, and then frees the native side, so every
 * later call finds a zero handle.
 */
package com.selvovel.glass3.library.lcd;

import com.selvovel.glxss.common.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 显示LCD的接口定义
 */

public class LCD {

    /**
     * Shared by all instances. When true, each non-null frame transfer adds to frameCount. The
     * transferScreen methods also log the count once at least 1000 ms have passed since
     * lastFpsTime.
     */
    private static boolean fpsLogEnabled = false;
    private int frameCount = 0;
    /**
     * Starts at 0, so the first counted frame sees an interval equal to the whole current epoch
     * time. It therefore logs "fps = 1" at once and resets the window.
     */
    private long lastFpsTime = 0;
    /**
     * 0 means no native instance, either because creation returned 0 or because lcdDestroy has
     * run. Every public method checks this first.
     */
    private long nativeHandle = 0;
    /**
     * Pushed in from outside through setStatus. Only the value 4 lets calls reach the native
     * layer.
     */
    private int status;
    /**
     * This lock guards transferScreenYUV and the clearing of the handle in lcdDestroy. That method
     * does not take the object monitor, so it can run alongside the synchronized methods.
     */
    private ReentrantLock transferLock = new ReentrantLock();

    /**
     * YUV420P 格式
     */
    public final static int FORMAT_YUV420P = 3;
    /**
     * ARGB888 格式
     */
    public final static int FORMAT_ARGB_888 = 1;
    /**
     * RGB565 格式
     */
    public final static int FORMAT_RGB_565 = 2;

    static {
        // Runs once, when the class is initialized. If the library cannot be found, loading throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("lcd");
    }

    /**
     * Marker for the format parameters, which take the FORMAT_* constants. With SOURCE retention
     * it only documents the code and is gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TransferDataFormat {
    }

    public LCD() {
        // If the native create returns 0, every later call returns -104, null, or does nothing.
        nativeHandle = nativeCreate();
    }

    /**
     * Repeat calls do nothing once the handle is 0. The handle is copied to a local first because
     * the field is zeroed before the native switch-off and destroy calls use it.
     */
    public synchronized void lcdDestroy() {
        if (nativeHandle != 0) {
            long handle = nativeHandle;
            // Taking transferLock waits for any transferScreenYUV in progress. Any transfer that
            // starts later sees 0 and returns -104, so no frame can reach a native instance that
            // is being destroyed.
            transferLock.lock();
            try {
                nativeHandle = 0;
            } finally {
                transferLock.unlock();
            }
            // The screen is switched off only while the status is 4, matching the guard that
            // setSwitch applies.
            if (isReady()) {
                nativeLCDSetSwitch(handle, false);
            }
            nativeLCDDestroy(handle);
        }
    }

    /**
     * 设置显屏的开关状态
     * @param switchOn 开关状态 true为开
     * @return 错误码
     */
    public synchronized int setSwitch(boolean switchOn) {
        // -104 means there is no native handle and -4 means the status is not 4. The same two
        // checks, in this order, guard each native call in this class.
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeLCDSetSwitch(nativeHandle, switchOn);
    }

    /**
     * 是否使用自带LCD背光调节功能
     * @param isAuto
     * @return 错误码
     */
    public synchronized int setBackLightAuto(boolean isAuto) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeLCDBackLightAuto(nativeHandle, isAuto);
    }

    /**
     * 设置显屏屏幕亮度
     * @param level 亮度等级
     * @return 错误码
     */
    public synchronized int setLuminance(int level) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeLCDSetLuminance(nativeHandle, level);
    }

    /**
     * 设置显示模式
     * @param mode 显示模式
     * @return 错误码
     */
    public synchronized int setDisplayMode(int mode) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeLCDSetDisplayMode(nativeHandle, mode);
    }

    /**
     * 获取Glass屏幕配置信息
     * @param callback 异步回调函数
     */
    public synchronized void getLCDInfo(SyncLCDInfoListener callback) {
        // When there is no handle or the LCD is not ready, this returns silently and the callback
        // is never invoked.
        if (nativeHandle == 0) {
            return;
        }
        if (!isReady()) {
            return;
        }
        nativeLCDGetInfo(nativeHandle, callback);
    }

    /**
     * 将640x400的YUV数据往sdk内的LCD manager传输并上屏显示
     *
     * @param yuvData YUV格式数据
     * @return 错误码
     */
    public synchronized int transferScreen(ByteBuffer yuvData) {
        // Fixed at 640x400 YUV420P with mode 1. Calling the synchronized overload from here is
        // allowed because the monitor is reentrant.
        return transferScreen(FORMAT_YUV420P, 640, 400, yuvData, 1);
    }

    /**
     *  将YUV数据往sdk内的LCD manager传输并上屏显示
     * @param format 传入数据的格式
     * @param width 视频帧的宽度
     * @param height 视频帧的高度
     * @param yuvData YUV格式数据
     * @return 错误码
     */
    public synchronized int transferScreen(@TransferDataFormat int format, int width, int height, ByteBuffer yuvData) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        // A null buffer returns -103 without being counted in the frame rate.
        if (yuvData != null) {
            if (fpsLogEnabled) {
                frameCount++;
                long cur = System.currentTimeMillis();
                long intervalTime = cur - lastFpsTime;
                // Example: 30 frames whose last one arrives 1002 ms after lastFpsTime log "fps =
                // 30 intervalTime = 1002". The window then restarts from that moment.
                if (intervalTime >= 1000) {
                    LogUtil.i("LCD", "lcd transfer fps = " + frameCount + " intervalTime = " + intervalTime);
                    //重置数值
                    frameCount = 0;
                    lastFpsTime = cur;
                }
            }
            // This overload always passes mode 1, so it behaves like the five-argument one called
            // with mode 1.
            return nativeLCDTransferStream(nativeHandle, yuvData, format, width, height, 1);
        }
        return -103;
    }

    /**
     *  将YUV数据往sdk内的LCD manager传输并上屏显示
     * @param format 传入数据的格式
     * @param width 视频帧的宽度
     * @param height 视频帧的高度
     * @param yuvData YUV格式数据
     * @param mode 传输模式
     * @return 错误码
     */
    public synchronized int transferScreen(@TransferDataFormat int format, int width, int height, ByteBuffer yuvData, int mode) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        if (yuvData != null) {
            if (fpsLogEnabled) {
                frameCount++;
                long cur = System.currentTimeMillis();
                long intervalTime = cur - lastFpsTime;
                if (intervalTime >= 1000) {
                    LogUtil.i("LCD", "lcd transfer fps = " + frameCount + " intervalTime = " + intervalTime);
                    //重置数值
                    frameCount = 0;
                    lastFpsTime = cur;
                }
            }
            return nativeLCDTransferStream(nativeHandle, yuvData, format, width, height, mode);
        }
        return -103;
    }

    /**
     * 设置屏幕的OLED校准参数
     * @param leftHorzinal 左边OLED屏幕横向校准参数
     * @param leftVertical 左边OLED屏幕纵向校准参数
     * @param rightHorzinal 右边OLED屏幕横向校准参数
     * @param rightVertical 右边OLED屏幕纵向校准参数
     * @return 错误码
     */
    public synchronized int setOledCalibration(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeSetOledCalibration(nativeHandle, leftHorzinal, leftVertical, rightHorzinal, rightVertical);
    }

    /**
     * 设置OLED校准参数到设备参数
     * @param leftHorzinal 左边OLED屏幕横向校准参数
     * @param leftVertical 左边OLED屏幕纵向校准参数
     * @param rightHorzinal 右边OLED屏幕横向校准参数
     * @param rightVertical 右边OLED屏幕纵向校准参数
     * @return 错误码
     */
    public synchronized int setDeviceParaOledCalibration(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeSetDeviceParaOledCalibration(nativeHandle, leftHorzinal, leftVertical, rightHorzinal, rightVertical);
    }

    /**
     * The last calibration delivered by the native callback. It survives between calls and is
     * returned when no fresh value is waited for.
     */
    private OledInfo oledInfo;

    /**
     *  从device里面取出OLED校准参数并且同步保存在LCD模块中
     * @return OLED校准参数
     */
    public synchronized OledInfo syncDeviceParaOledCalibration() {
        if (nativeHandle == 0) {
            return null;
        }
        // A one-slot queue hands the callback's result to this thread, whichever thread the native
        // side uses to invoke the callback.
        ArrayBlockingQueue<OledInfo> queue = new ArrayBlockingQueue<>(1);
        ISyncOledCalibrationCallback callback = new ISyncOledCalibrationCallback() {
            @Override
            public void onOledCalibrationCallback(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical) {
                oledInfo = new OledInfo(leftHorzinal, leftVertical, rightHorzinal, rightVertical);
                // Clearing before the non-blocking offer means the slot always holds the newest
                // value rather than the first one.
                queue.clear();
                queue.offer(oledInfo);
            }
        };
        // Returns null without touching the cached oledInfo when the status is not 4.
        if (!isReady()) {
            return null;
        }
        int result = nativeSyncDeviceParaOledCalibration(nativeHandle, callback);
        if (result == 0) {
            try {
                // Waits up to 200 ms only when the native call returns 0. A timeout yields null
                // even if an older oledInfo is cached. A callback that arrives later still updates
                // oledInfo for the next call.
                return queue.poll((long)200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.e(e.getMessage());
            }
        }
        // Reached on a nonzero native result or an interrupt. It returns whatever was cached
        // before, which may be null.
        return oledInfo;
    }

    /**
     * 设置显示的视频输出口号
     * @param componentPortNum 单口号
     * @param rawPortNum Raw显示口号
     * @param pipPortNum 画中画口号
     * @return 错误码
     */
    public synchronized int setDisplayPortNumber(int componentPortNum, int rawPortNum, int pipPortNum) {
        if (nativeHandle == 0) {
            return -104;
        }
        if (!isReady()) {
            return -4;
        }
        return nativeLCDSetDisplayPortNumber(nativeHandle, componentPortNum, rawPortNum, pipPortNum);
    }

    /**
     * Defaults to 1. It is recorded even when the value cannot be forwarded to the native side, so
     * getVersion reports the last request.
     */
    private int luminanceVersion = 1;

    public synchronized void setLuminanceVersion(int version) {
        this.luminanceVersion = version;
        if (nativeHandle == 0) {
            return;
        }
        if (!isReady()) {
            return;
        }
        nativeSetLuminanceVersion(nativeHandle, version);
    }

    /**
     * 将YUV数据往sdk内的LCD manager传输并上屏显示
     * @param width 视频帧的宽度
     * @param height 视频帧的高度
     * @param yuvData YUV格式数据
     * @return 错误码
     */
    public int transferScreenYUV(int width, int height, ByteBuffer yuvData) {
        // This method is not synchronized and does not wait. If lcdDestroy or another caller holds
        // the lock, the frame is dropped with a warning and -103 is returned. The frame counting
        // here only resets the window and does not log.
        if (transferLock.tryLock()) {
            try {
                if (nativeHandle == 0) {
                    return -104;
                }
                if (!isReady()) {
                    return -4;
                }
                if (yuvData != null) {
                    if (fpsLogEnabled) {
                        frameCount++;
                        long cur = System.currentTimeMillis();
                        long intervalTime = cur - lastFpsTime;
                        if (intervalTime >= 1000) {
                            //重置数值
                            frameCount = 0;
                            lastFpsTime = cur;
                        }
                    }
                    return nativeLCDTransferStream2(nativeHandle, yuvData, width, height);
                }
            }finally {
                transferLock.unlock();
            }
            // Reached only for a null buffer. A busy lock also returns -103, so the code alone
            // does not tell these two cases apart.
            return -103;
        }
        LogUtil.w("LCD", "LCD is busy,ignore this transfer data.");
        return -103;
    }

    private static final native long nativeCreate();

    private static final native void nativeLCDDestroy(long handle);

    private static final native void nativeLCDGetInfo(long handle, SyncLCDInfoListener callback);

    private static final native int nativeLCDSetLuminance(long handle, int level);

    private static final native int nativeLCDSetSwitch(long handle, boolean onOff);

    private static final native int nativeLCDBackLightAuto(long handle, boolean isAuto);

    private static final native int nativeLCDSetDisplayMode(long handle, int mode);

    private static final native int nativeLCDTransferStream(long handle, ByteBuffer yuvData, @TransferDataFormat int format, int width, int height, int mode);

    private static final native int nativeLCDTransferStream2(long handle, ByteBuffer yuvData, int width, int height);

    private static final native int nativeSetOledCalibration(long handle, int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical);

    private static final native int nativeSetDeviceParaOledCalibration(long handle, int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical);

    private static final native int nativeSyncDeviceParaOledCalibration(long handle, ISyncOledCalibrationCallback callback);

    private static final native void nativeSetLuminanceVersion(long handle, int version);

    private static final native int nativeLCDSetDisplayPortNumber(long handle, int componentPortNum, int rawPortNum, int pipPortNum);

    /**
     * Accepts any int without synchronization. Only 4 makes isReady true.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    // 状态为4时LCD可用
    boolean isReady() {
        return status == 4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LCD lcd = (LCD) o;

        if (nativeHandle != lcd.nativeHandle)
            return false;
        if (frameCount != lcd.frameCount)
            return false;
        return lastFpsTime == lcd.lastFpsTime;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR-ing its high and low halves. For example, handle
        // 0x100000002 gives 1 ^ 2 = 3. Because the counters change as frames are counted, the hash
        // can change over the object's life.
        int result = (int) (nativeHandle ^ (nativeHandle >>> 32));
        result = 31 * result + frameCount;
        result = 31 * result + (int) (lastFpsTime ^ (lastFpsTime >>> 32));
        return result;
    }

    /**
     * Returns the cached value from setLuminanceVersion and does not query the native side.
     */
    public int getVersion(){
        return luminanceVersion;
    }
}
