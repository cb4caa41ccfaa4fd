// Stand-in for the glasses' native LCD library ("lcd"): a Robolectric shadow answering LCD's
// native methods with a simulated 640x400 glasses display that keeps its settings and the frames
// sent to it. Registered for every run in src/test/resources/robolectric.properties.
package com.selvovel.glass3.library.lcd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(LCD.class)
public class ShadowLCD {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 400;

    /**
     * State of one opened glasses display.
     */
    public static class Display {
        public int luminance;
        public boolean on = true;
        public boolean backLightAuto;
        public int displayMode = -1;
        public int luminanceVersion;
        public int[] oledCalibration = new int[4];
        public int[] deviceOledCalibration = new int[4];
        public int[] portNumbers = new int[3];
        public int frameCount;
        public byte[] lastFrame;
        public int lastFrameFormat;
    }

    private static final Map<Long, Display> displays = new HashMap<>();
    private static long nextHandle = 1;

    @Resetter
    public static synchronized void reset() {
        displays.clear();
        nextHandle = 1;
    }

    public static synchronized Display getDisplay(long handle) {
        return displays.get(handle);
    }

    /**
     * The display opened last, or null.
     */
    public static synchronized Display getLastDisplay() {
        return displays.get(nextHandle - 1);
    }

    @Implementation
    protected static synchronized long nativeCreate() {
        long handle = nextHandle++;
        displays.put(handle, new Display());
        return handle;
    }

    @Implementation
    protected static synchronized void nativeLCDDestroy(long handle) {
        displays.remove(handle);
    }

    @Implementation
    protected static void nativeLCDGetInfo(long handle, SyncLCDInfoListener callback) {
        Display d = getDisplay(handle);
        if (d != null && callback != null) {
            callback.getLCDInfo(new LCDInfo(WIDTH, HEIGHT, d.luminance, d.displayMode));
        }
    }

    @Implementation
    protected static synchronized int nativeLCDSetLuminance(long handle, int level) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.luminance = level;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeLCDSetSwitch(long handle, boolean onOff) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.on = onOff;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeLCDBackLightAuto(long handle, boolean isAuto) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.backLightAuto = isAuto;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeLCDSetDisplayMode(long handle, int mode) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.displayMode = mode;
        return 0;
    }

    @Implementation
    protected static int nativeLCDTransferStream(long handle, ByteBuffer data, int format, int width, int height, int mode) {
        return receiveFrame(handle, data, format);
    }

    @Implementation
    protected static int nativeLCDTransferStream2(long handle, ByteBuffer data, int width, int height) {
        return receiveFrame(handle, data, -1);
    }

    private static synchronized int receiveFrame(long handle, ByteBuffer data, int format) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        ByteBuffer copy = data.duplicate();
        copy.rewind();
        byte[] frame = new byte[copy.remaining()];
        copy.get(frame);
        d.lastFrame = frame;
        d.lastFrameFormat = format;
        d.frameCount++;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeSetOledCalibration(long handle, int lh, int lv, int rh, int rv) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.oledCalibration = new int[]{lh, lv, rh, rv};
        return 0;
    }

    @Implementation
    protected static synchronized int nativeSetDeviceParaOledCalibration(long handle, int lh, int lv, int rh, int rv) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.deviceOledCalibration = new int[]{lh, lv, rh, rv};
        return 0;
    }

    @Implementation
    protected static int nativeSyncDeviceParaOledCalibration(long handle, ISyncOledCalibrationCallback callback) {
        Display d = getDisplay(handle);
        if (d == null) {
            return -104;
        }
        int[] c = d.deviceOledCalibration;
        callback.onOledCalibrationCallback(c[0], c[1], c[2], c[3]);
        return 0;
    }

    @Implementation
    protected static synchronized void nativeSetLuminanceVersion(long handle, int version) {
        Display d = displays.get(handle);
        if (d != null) {
            d.luminanceVersion = version;
        }
    }

    @Implementation
    protected static synchronized int nativeLCDSetDisplayPortNumber(long handle, int component, int raw, int pip) {
        Display d = displays.get(handle);
        if (d == null) {
            return -104;
        }
        d.portNumbers = new int[]{component, raw, pip};
        return 0;
    }
}
