/*
 * Drives external LCD devices, each known by an int device key from USBMonitor. For each device it
 * shows a logo, plays a bundled intro video with sound on a first connection, mirrors the host
 * screen or streams an overlay, and switches idle screens off. Connect broadcasts and USB detach
 * or disconnect events add or drop LCD objects in LCDManager. Remote clients use the
 * ILCDServiceAIDL stub and in-process clients use LCDBinder. Per-device state lives in
 * displayModes (-1 idle or logo, 0 screen sync, 1 overlay), in the task maps and in the capture
 * callback lists. Logo transfers and the delayed DeviceCheckTask share one HandlerThread, and that
 * task switches a device off 30 s after the logo starts unless a display mode has begun.
 */
package com.selvovel.glass3.core.lcd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.lcd.LCD;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;
import com.selvovel.glass3.library.lcd.SyncLCDInfoListener;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.BaseService;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.StringUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LCDService extends BaseService implements EventListener {

    private static final String TAG = LCDService.class.getSimpleName();

    /**
     * Monitor that queryLCDInfo holds while it polls and that the LCD info listener notifies; the
     * info itself travels through a one-slot queue.
     */
    private final Object waitLock = new Object();
    /**
     * Overlay and sync tasks per device key; stopDisplay removes an entry, so the next
     * startDisplay builds a fresh task.
     */
    private SparseArray<DisplayOverlayTask> overlayTasks = new SparseArray<>();
    private SparseArray<DisplaySyncTask> syncTasks = new SparseArray<>();
    /**
     * Raw logo pixels, 640 x 400 at 4 bytes each, so 1,024,000 bytes; LogoLoader fills it and each
     * new ScreenTransferTask copies it.
     */
    private byte[] logoBuffer;
    /**
     * Handler on logoThread; logo transfers and DeviceCheckTask both run here, and onDestroy
     * empties its queue before quitting the thread.
     */
    private Handler handler;
    private HandlerThread logoThread;

    /**
     * Current mode per device key. SparseIntArray.get without a default returns 0 for an unknown
     * key, so callers using it treat an unknown device as sync mode. showLogo and
     * getCurrentDisplayMode pass -1 as the default instead.
     */
    private SparseIntArray displayModes = new SparseIntArray();
    /**
     * Creation time of this service instance; it is handed to DeviceCheckTask so that a check
     * created by an earlier instance can tell it is stale.
     */
    private long startTime;

    private USBMonitor usbMonitor;

    /**
     * Set in onCreate and cleared in onDestroy under stateLock; startLogoTimeout and the remote
     * stopCaptureScreen do nothing once it is false.
     */
    private boolean running = false;
    /**
     * Fair lock that only guards reads and writes of running.
     */
    private ReentrantLock stateLock = new ReentrantLock(true);
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();

        stateLock.lock();
        try {
            running = true;
        } finally {
            stateLock.unlock();
        }
        LogUtil.i(TAG, "LCDService onCreate");

        // Sized for one 640 x 400 frame at 4 bytes per pixel; LogoLoader reads exactly this many
        // bytes into it.
        logoBuffer = new byte[640 * 400 * 4];

        startTime = System.currentTimeMillis();
        // The start time stamps the single DeviceCheckTask that this service reuses for every
        // delayed power-off check.
        deviceCheckTask = new DeviceCheckTask(startTime, this);

        logoThread = new HandlerThread("LogoThread");
        logoThread.start();
        handler = new Handler(logoThread.getLooper());
        // Logo decoding is posted to the same looper that later runs ScreenTransferTask, so it is
        // handled before any logo transfer posted after it.
        handler.post(new LogoLoader());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selvovel.glass3.sdk.device.connect");
        filter.addAction("com.selvovel.glass3.sdk.device.disConnect");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only the connect action triggers work (the logo start); the disconnect action is
        // received but nothing acts on it.
        localBroadcastManager.registerReceiver(connectReceiver, filter);

        EventBus.getInstance().register(this);

        // A failure to start the frame manager is only logged, and displayFrameManager may then
        // stay null, which is why its later uses check for null.
        try {
            displayFrameManager = new DisplayFrameManager(this);
            displayFrameManager.startDisplayFrameManager();

        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        // Detach and disconnect callbacks for devices matching the camera device filter arrive
        // through deviceConnectListener.
        if (usbMonitor == null) {
            usbMonitor = new USBMonitor(getApplicationContext(), deviceConnectListener);
            usbMonitor.setDeviceFilter(DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.selvovel_camera_device_filter));
            usbMonitor.register();
        }
    }


    @Override
    public synchronized void onDestroy() {
        // Clearing running first makes late startLogoTimeout and remote stopCaptureScreen calls
        // return early during teardown.
        stateLock.lock();
        try {
            running = false;
        } finally {
            stateLock.unlock();
        }

        // Interrupts any intro video and audio threads before the logo thread goes away.
        if (transferTask != null) {
            transferTask.stopThreads();
            transferTask = null;
        }

        // Drops pending logo transfers and the idle check before the looper quits.
        handler.removeCallbacksAndMessages(null);
        logoThread.quit();

        // Stops whatever each device shows. Devices not in sync mode are also marked -1 and
        // switched off, for example an overlay device at 1 or an idle one at -1; sync devices stay
        // powered.
        for (int i = 0; i < displayModes.size(); i++) {
            int deviceKey = displayModes.keyAt(i);
            stopDisplay(deviceKey, displayModes.valueAt(i));
            if (displayModes.valueAt(i) != 0) {
                displayModes.put(deviceKey, -1);
                powerOff(deviceKey);
            }
        }


        localBroadcastManager.unregisterReceiver(connectReceiver);

        SyncScreenActivity.clear();
        EventBus.getInstance().unregister(this);

        if (displayFrameManager != null) {
            displayFrameManager.stopDisplayFrameManager();
        }
        super.onDestroy();

        // The USB monitor is torn down after super.onDestroy and the reference is dropped, so a
        // new onCreate builds another one.
        if (usbMonitor != null) {
            usbMonitor.unregister();
            usbMonitor.destroy();
            usbMonitor = null;
        }
        LogUtil.w(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind whose action is the AIDL interface name gets the remote stub; any other intent,
        // including null, gets an LCDBinder for in-process calls.
        if (intent != null && ILCDServiceAIDL.class.getName().equals(intent.getAction())) {
            LogUtil.i(TAG, "LCDService#onBind()");
            return serviceBinder;
        }
        return new LCDBinder(this);
    }

    @Override
    public void handleEvent(Object event) {
        // Only LCDEvent is handled: it stops the given device in the given mode and leaves
        // displayModes unchanged.
        if (event instanceof LCDEvent) {
            LCDEvent lcdEvent = (LCDEvent) event;
            stopDisplay(lcdEvent.deviceKey, lcdEvent.displayMode);
        }
    }

    /**
     * Asks the LCD for its info and waits up to 1000 ms. Returns null on timeout or interrupt, and
     * also after the full wait when lcd is null. A null info from the listener leaves the queue
     * empty, so that case also ends as a timeout.
     */
    private LCDInfo queryLCDInfo(LCD lcd) {
        final ArrayBlockingQueue<LCDInfo> queue = new ArrayBlockingQueue<>(1);
        if (lcd != null) {
            lcd.getLCDInfo(new SyncLCDInfoListener() {
                @Override
                public void getLCDInfo(LCDInfo lcdInfo) {
                    if (lcdInfo != null) {
                        // Clearing before offer keeps only the newest answer in the one-slot
                        // queue; without the clear, a later answer would be dropped by offer.
                        queue.clear();
                        queue.offer(lcdInfo);
                    }
                    // poll waits while holding waitLock, so this block runs only after poll
                    // returns; the item is already queued by then, so the wait is not held up.
                    synchronized (waitLock) {
                        waitLock.notifyAll();
                    }
                }
            });
        }
        try {
            synchronized (waitLock) {
                return queue.poll(1000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /**
     * Waits 2 ms and then switches the screen on; the finally block switches it on even if the
     * sleep is interrupted. An unknown device key does nothing.
     */
    private void powerOn(int deviceKey) {
        LCD lcd = LCDManager.getInstance().get(deviceKey);
        if (lcd != null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // the screen is switched on anyway
            } finally {
                if (lcd != null) {
                    lcd.setSwitch(true);
                }
            }
        }
    }

    private void powerOff(int deviceKey) {
        LCD lcd = LCDManager.getInstance().get(deviceKey);
        if (lcd != null) {
            lcd.setSwitch(false);
        }
    }

    /**
     * Second step of screen sync: startDisplay in mode 0 creates the DisplaySyncTask, and this
     * starts its transfer with the MediaProjection and reports mode 0 with the returned state.
     * With no such task, only the power-on happens. A callback list must exist for the device for
     * the report.
     */
    private void startSyncScreen2(int deviceKey, MediaProjection mediaProjection) {
        powerOn(deviceKey);
        DisplaySyncTask syncTask = syncTasks.get(deviceKey);
        if (syncTask != null) {
            int state = syncTask.startTransfer(mediaProjection);
            notifyStarted(deviceKey, 0, state);
        }
    }

    /**
     * Stops a running logo transfer and cancels it if still queued, powers the screen on, reads
     * firmware info, announces onPrepare, then sets up the mode. A capture callback list must
     * already be registered for deviceKey, as startCaptureScreen does before calling this.
     */
    private void startDisplay(int deviceKey, int displayMode, LCD lcd) {
        if (transferTask != null) {
            transferTask.stopThreads();
            handler.removeCallbacks(transferTask);
            transferTask = null;
        }

        powerOn(deviceKey);

        // Firmware info is read through the command proxy when one exists; only the overlay branch
        // uses it.
        CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
        FirmwareInfo firmwareInfo = null;
        if (commandProxy != null) {
            firmwareInfo = commandProxy.syncFirmwareInfo();
        }

        notifyPrepare(deviceKey, displayMode);
        switch (displayMode) {
            // Screen sync: the 1280 x 800 task is created once per device and hooked to the frame
            // manager. SyncScreenActivity is then launched with the device key as serviceId; the
            // transfer itself starts later in startSyncScreen2.
            case 0:
                lcd.setDisplayMode(displayMode);
                DisplaySyncTask syncTask = syncTasks.get(deviceKey);
                if (syncTask == null) {
                    syncTask = new DisplaySyncTask(deviceKey, lcd, 1280, 800, 1);
                    syncTask.registerFrameCallback(displayFrameManager);
                    syncTasks.put(deviceKey, syncTask);
                }
                Intent intent = new Intent(this, SyncScreenActivity.class);
                // A service has no activity task of its own, so NEW_TASK is required to start an
                // activity from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("serviceId", deviceKey);

                startActivity(intent);
                break;

            // Overlay: the LCD mode is set to 0 for firmware whose project name contains R10 and
            // to 1 otherwise; with no firmware info it is left unchanged. A 640 x 400 overlay task
            // is created if missing, started at once, and its state is reported.
            case 1:
                if (firmwareInfo != null) {
                    if (StringUtil.isNotEmpty(firmwareInfo.projectName)
                            && firmwareInfo.projectName.contains("R10")) {
                        lcd.setDisplayMode(0);
                    } else {
                        lcd.setDisplayMode(1);
                    }
                }

                DisplayOverlayTask overlayTask = overlayTasks.get(deviceKey);
                if (overlayTask == null) {
                    overlayTask = new DisplayOverlayTask(deviceKey, lcd, 640, 400, 1);
                    overlayTask.registerFrameCallback(displayFrameManager);
                    overlayTasks.put(deviceKey, overlayTask);
                }

                int state = overlayTask.startTransfer(this);
                notifyStarted(deviceKey, displayMode, state);
                break;
        }
        // Any mode, including unrecognised values, marks the frame manager as displaying and
        // records the mode for the device.
        if (displayFrameManager != null) {
            displayFrameManager.changeDisplayStatus(true);
        }
        displayModes.put(deviceKey, displayMode);
    }

    /**
     * Marks the frame manager idle, then stops only the task of the given mode. The frame callback
     * is detached and the map entry removed before stopTransfer, so a later start builds a new
     * task. Mode -1, or any other value, only changes the frame manager status.
     */
    private void stopDisplay(int deviceKey, int displayMode) {
        if (displayFrameManager != null) {
            displayFrameManager.changeDisplayStatus(false);
        }

        switch (displayMode) {
            case 0:
                DisplaySyncTask task = syncTasks.get(deviceKey);
                if (task != null) {
                    task.registerFrameCallback(null);
                    syncTasks.remove(deviceKey);
                    int state = task.stopTransfer();
                    notifyStopped(deviceKey, displayMode, state);
                    // Sync mode also stops the ScreenRecorder service.
                    stopService(new Intent(this, ScreenRecorder.class));
                }
                break;

            case 1:
                DisplayOverlayTask overlayTask = overlayTasks.get(deviceKey);
                if (overlayTask != null) {
                    overlayTask.registerFrameCallback(null);
                    overlayTasks.remove(deviceKey);
                    int state = overlayTask.stopTransfer();
                    notifyStopped(deviceKey, displayMode, state);
                }
                break;
        }
    }

    /**
     * Current logo task; replaced on each logo start with a positive timeout and cleared by
     * startDisplay and onDestroy.
     */
    private ScreenTransferTask transferTask;
    /**
     * Single reusable idle check; each startLogoTimeout sets its device key and posts it again.
     */
    private DeviceCheckTask deviceCheckTask;
    private DisplayFrameManager displayFrameManager;

    /**
     * With a positive timeout, it powers the screen on, interrupts the previous task's intro
     * threads, and posts a new ScreenTransferTask, which marks the device -1. DeviceCheckTask then
     * runs after timeout ms; callers pass 30000, so an idle device is switched off 30 s later
     * unless a mode was started. Does nothing after onDestroy.
     */
    private void startLogoTimeout(int deviceKey, long timeout) {
        stateLock.lock();
        try {
            if (!running) {
                return;
            }
        } finally {
            stateLock.unlock();
        }

        if (timeout > 0) {
            powerOn(deviceKey);

            if (transferTask != null) {
                transferTask.stopThreads();
            }

            transferTask = new ScreenTransferTask(deviceKey, logoBuffer);
            handler.post(transferTask);
        }
        deviceCheckTask.setDeviceKey(deviceKey);
        handler.postDelayed(deviceCheckTask, timeout);
    }

    /**
     * One RemoteCallbackList per device key, holding only the callback registered most recently.
     */
    private SparseArray<RemoteCallbackList<ICaptureScreenCallbackAIDL>> captureCallbacks = new SparseArray<>();

    /**
     * Kills the previous list for the device, which drops its callbacks, and stores a fresh list
     * that holds just this callback.
     */
    private void registerCaptureCallback(int deviceKey, ICaptureScreenCallbackAIDL
            captureScreenCallback) {
        RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
        if (callbackList != null) {
            callbackList.kill();
        }
        callbackList = new RemoteCallbackList<ICaptureScreenCallbackAIDL>();
        captureCallbacks.put(deviceKey, callbackList);
        callbackList.register(captureScreenCallback);
    }

    /**
     * Kills and removes the device's list; later notifyStopped calls for that device then only
     * log.
     */
    private void unregisterCaptureCallback(int deviceKey) {
        RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
        if (callbackList != null) {
            callbackList.kill();
            captureCallbacks.remove(deviceKey);
        }
    }

    /**
     * Calls onPrepare on each callback registered for the device, which must already have a list.
     * A RemoteException from one callback ends the loop for the rest, and the inner finally still
     * closes the broadcast.
     */
    private void notifyPrepare(int deviceKey, int displayMode) {
        try {
            RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
            callbackList.beginBroadcast();
            try {
                final int N = callbackList.getRegisteredCallbackCount();
                for (int i = 0; i < N; i++) {
                    ICaptureScreenCallbackAIDL callback = callbackList.getBroadcastItem(i);
                    callback.onPrepare(deviceKey, displayMode);
                }
            } finally {
                callbackList.finishBroadcast();
            }
        } catch (RemoteException e) {
            LogUtil.w(TAG, e);
        }
    }

    /**
     * Same broadcast pattern for onStarted; it also needs an existing list for the device.
     */
    private void notifyStarted(int deviceKey, int displayMode, int state) {
        try {
            RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
            callbackList.beginBroadcast();
            try {
                final int N = callbackList.getRegisteredCallbackCount();
                for (int i = 0; i < N; i++) {
                    ICaptureScreenCallbackAIDL callback = callbackList.getBroadcastItem(i);
                    callback.onStarted(deviceKey, displayMode, state);
                }
            } finally {
                callbackList.finishBroadcast();
            }
        } catch (RemoteException e) {
            LogUtil.w(TAG, e);
        }
    }

    /**
     * Same broadcast for onStopped, but a device without a list is logged and skipped. Stops also
     * run for devices that never registered, such as on detach or in onDestroy.
     */
    private void notifyStopped(int deviceKey, int displayMode, int state) {
        try {
            RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
            if (callbackList == null) {
                LogUtil.e(TAG, "captureCallbackList is null");
                return;
            }
            callbackList.beginBroadcast();
            try {
                final int N = callbackList.getRegisteredCallbackCount();
                for (int i = 0; i < N; i++) {
                    ICaptureScreenCallbackAIDL callback = callbackList.getBroadcastItem(i);
                    callback.onStopped(deviceKey, displayMode, state);
                }
            } finally {
                callbackList.finishBroadcast();
            }
        } catch (RemoteException e) {
            LogUtil.w(TAG, e);
        }
    }

    /**
     * Collects the presentation time of every sample in the first video track of a file region, in
     * MediaExtractor's microseconds and in extractor order; the extractor is released in all
     * cases.
     */
    public static class VideoPtsScanner {

        public static List<Long> scanPts(FileDescriptor fileDescriptor, long offset, long length) throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(fileDescriptor, offset, length);
                extractor.selectTrack(findVideoTrack(extractor));
                List<Long> ptsList = new ArrayList<>();
                while (true) {
                    long sampleTime = extractor.getSampleTime();
                    // getSampleTime turns negative once no sample is left, which ends the scan.
                    if (sampleTime < 0) {
                        break;
                    }
                    ptsList.add(sampleTime);
                    extractor.advance();
                }
                return ptsList;
            } finally {
                extractor.release();
            }
        }

        private static int findVideoTrack(MediaExtractor extractor) {
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (isVideoFormat(extractor.getTrackFormat(i))) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Any MIME type that contains video, compared in lower case, counts as a video track.
         */
        private static boolean isVideoFormat(MediaFormat format) {
            return format.getString(MediaFormat.KEY_MIME).toLowerCase().contains("video");
        }
    }

    /**
     * Delayed check on the logo thread that switches a device off if it is still idle. The service
     * field is static, so each new task's constructor replaces it for all tasks. Comparing the
     * task's startTime with that service's startTime makes a task from an earlier service instance
     * do nothing.
     */
    private static class DeviceCheckTask implements Runnable {

        private int deviceKey;
        private long startTime;
        static LCDService service;

        public DeviceCheckTask(long time, LCDService lcdService) {
            startTime = time;
            service = lcdService;
        }


        public void setDeviceKey(int deviceKey) {
            this.deviceKey = deviceKey;
        }

        @Override
        public void run() {
            if (service == null) {
                return;
            }
            // Mode -1 means no sync or overlay has started since the logo; an unknown key reads 0
            // here and the screen is left on.
            int displayMode = service.displayModes.get(deviceKey);
            if (startTime == service.startTime && displayMode == -1) {
                service.powerOff(deviceKey);
            }
        }
    }

    /**
     * Decodes the connected logo, scales it to 640 pixels wide and copies its raw pixels into
     * logoBuffer.
     */
    private class LogoLoader implements Runnable {

        /**
         * Returns the bitmap itself for scale 1. Otherwise it makes a scaled copy and recycles the
         * source, unless createBitmap handed back the same object, which must not be recycled
         * because it is returned.
         */
        private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
            if (bitmap == null) {
                return null;
            }
            if (scale == 1.0F) {
                return bitmap;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            if (scaled.equals(bitmap)) {
                return scaled;
            }
            bitmap.recycle();
            return scaled;
        }

        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selvovel_connected_success);
            // Scale is 640 divided by the source width; for example, a 1280-pixel-wide image gets
            // 0.5 and ends up 640 wide.
            Bitmap scaled = scaleBitmap(bitmap, 640.0F / bitmap.getWidth());
            // Pixels go into a heap buffer sized to the bitmap's allocation; get must find at
            // least 1,024,000 bytes there or it throws.
            ByteBuffer buffer = ByteBuffer.allocate(scaled.getAllocationByteCount());
            scaled.copyPixelsToBuffer(buffer);
            // copyPixelsToBuffer leaves the position at the end, so clear moves it back to 0 and
            // get reads from the first byte.
            buffer.clear();
            buffer.get(logoBuffer);
        }
    }

    /**
     * Shows the logo on one device. On a first connection it also plays the intro video and its
     * audio on two extra threads that stopThreads can interrupt.
     */
    private class ScreenTransferTask implements Runnable {

        private int deviceKey;
        private ByteBuffer frameBuffer;

        private Thread videoThread;
        private Thread audioThread;

        /**
         * Marks the device as idle (-1) and copies the logo bytes into a direct buffer for LCD
         * transfers.
         */
        private ScreenTransferTask(int deviceKey, byte[] buffer) {
            this.deviceKey = deviceKey;
            displayModes.put(deviceKey, -1);
            if (buffer != null) {
                frameBuffer = ByteBuffer.allocateDirect(buffer.length);
                frameBuffer.put(buffer, 0, buffer.length);
            }
        }

        @Override
        public void run() {
            LCD lcd = LCDManager.getInstance().get(deviceKey);
            // The intro plays only when USBMonitor reports a first permission request and
            // logoShown is false, which the connect receiver sets for product ids of 113 or more.
            // logoShown becomes true either way, so the intro plays once per such connect.
            boolean firstConnect = USBMonitor.sFirstRequestPermission && !logoShown;
            if (firstConnect) {
                logoShown = true;
                playAudio("selvovel_connected_video.mp4");
                playVideo(lcd, "selvovel_connected_video.mp4");
            }else{
                logoShown = true;
            }

            // The logo frame is sent at once while the intro threads run on their own; the video
            // thread sends the logo again when it ends.
            if (logoShown && lcd != null) {
                lcd.transferScreen(3, 640, 400, frameBuffer);
            }
        }

        /**
         * Interrupts the intro threads; their decode loops test Thread.interrupted and exit, and
         * their finally blocks then free the codecs, with the video thread redrawing the logo.
         */
        void stopThreads() {
            if (audioThread != null && !audioThread.isInterrupted()) {
                audioThread.interrupt();
                audioThread = null;
            }
            if (videoThread != null && !videoThread.isInterrupted()) {
                videoThread.interrupt();
                videoThread = null;
            }
        }


        /**
         * Decodes the first AVC track of the asset and sends each frame to the LCD at about 25
         * frames per second. Without an AVC track the decoder stays null and the first dequeue
         * throws; that is caught and logged, and the finally block still frees resources and
         * redraws the logo.
         */
        private void playVideo(LCD lcd, String fileName) {
            videoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AssetFileDescriptor afd = null;
                    MediaExtractor extractor = null;
                    MediaCodec decoder = null;
                    ByteBuffer byteBuffer = null;

                    try {
                        afd = getAssets().openFd(fileName);
                        extractor = new MediaExtractor();

                        extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                        int avcTrack = -1;
                        for (int i = 0; i < extractor.getTrackCount(); ++i) {
                            MediaFormat mediaFormat = extractor.getTrackFormat(i);
                            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                                avcTrack = i;
                                extractor.selectTrack(avcTrack);

                                int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                                int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                                long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000000;

                                decoder = MediaCodec.createDecoderByType(mime);
                                decoder.configure(mediaFormat, null, null, 0);
                                decoder.start();
                                break;
                            }
                        }

                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        boolean endOfStream = false;
                        // Both dequeues use a zero timeout, so each pass queues at most one sample
                        // and then drains the output frames that are ready.
                        while (!Thread.interrupted()) {
                            int inIndex = decoder.dequeueInputBuffer(0);
                            if (inIndex >= 0) {
                                ByteBuffer inBuffer = decoder.getInputBuffer(inIndex);
                                if (inBuffer == null) {
                                    LogUtil.w(TAG, "MediaCodec inputBuffer is null.");
                                    break;
                                }
                                int readSampleCount = extractor.readSampleData(inBuffer, 0);
                                // At the end of the track, an empty end-of-stream buffer is queued
                                // once; endOfStream keeps later passes from sending it again.
                                if (readSampleCount < 0) {
                                    if (!endOfStream) {
                                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        extractor.unselectTrack(avcTrack);
                                        endOfStream = true;
                                    }
                                } else {
                                    // A sample the codec rejects with a CryptoException is
                                    // skipped, and the extractor still advances.
                                    try {
                                        decoder.queueInputBuffer(inIndex, 0, readSampleCount, extractor.getSampleTime(), 0);
                                    } catch (MediaCodec.CryptoException e) {
                                        // the sample is skipped
                                    }
                                    extractor.advance();
                                }
                            }

                            int outIndex = decoder.dequeueOutputBuffer(info, 0);
                            while (outIndex >= 0) {
                                long startTime1 = System.currentTimeMillis();
                                ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                                // An output whose flags equal the end-of-stream flag sets this
                                // thread's interrupt flag, so the outer loop ends.
                                if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                    Thread.currentThread().interrupt();
                                    break;
                                }

                                // The direct buffer is allocated once, with the first frame's
                                // size, and reused; frames are always passed to the LCD as 640 x
                                // 400.
                                byte[] output = new byte[info.size];
                                buffer.get(output);
                                if (byteBuffer == null) {
                                    byteBuffer = ByteBuffer.allocateDirect(info.size);
                                }
                                if (lcd != null) {
                                    byteBuffer.clear();
                                    byteBuffer.put(output, 0, output.length);
                                    lcd.transferScreen(3, 640, 400, byteBuffer, 3);
                                }
                                decoder.releaseOutputBuffer(outIndex, true);
                                outIndex = decoder.dequeueOutputBuffer(info, 0);

                                long endTime1 = System.currentTimeMillis();
                                long duration = endTime1 - startTime1;

                                // keep the frames at 25 per second
                                long sleepDuration = 1000 / 25 - duration;
                                // For example, a frame that took 15 ms to hand over sleeps 1000 /
                                // 25 - 15 = 25 ms, while a frame that took over 40 ms gets no
                                // sleep.
                                if (sleepDuration > 0) {
                                    try {
                                        Thread.sleep(sleepDuration);
                                    } catch (InterruptedException e) {
                                        // The interrupt is restored so the outer loop sees it, and
                                        // the drain loop stops.
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                }
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.w(TAG, e);
                    } finally {
                        LogUtil.i(TAG, "end video");

                        // Each release step swallows its own failure, so the remaining resources
                        // are still freed.
                        if (extractor != null) {
                            try {
                                extractor.release();
                            } catch (Exception e) {

                            }
                        }

                        if (decoder != null) {
                            try {
                                decoder.stop();
                                decoder.release();
                            } catch (Exception e) {

                            }
                        }

                        if (afd != null) {
                            try {
                                afd.close();
                            } catch (IOException e) {

                            }
                        }

                        // show the logo again once the video is over
                        try {
                            if (lcd != null) {
                                // clear only resets the position to 0, so the whole logo is sent
                                // again.
                                frameBuffer.clear();
                                lcd.transferScreen(3, 640, 400, frameBuffer);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }, "VideoThread");
            videoThread.start();
        }

        /**
         * Decodes the first AAC track of the asset and writes the decoded output to an AudioTrack,
         * which is created and started once the track's channel count and sample rate are known.
         * It uses the same zero-timeout feed and drain loop as the video thread.
         */
        private void playAudio(String fileName) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AssetFileDescriptor afd = null;
                    MediaExtractor extractor = null;
                    MediaCodec decoder = null;

                    AudioTrack audioTrack = null;
                    try {
                        afd = getAssets().openFd(fileName);
                        extractor = new MediaExtractor();

                        extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                        int avcTrack = -1;
                        for (int i = 0; i < extractor.getTrackCount(); ++i) {
                            MediaFormat mediaFormat = extractor.getTrackFormat(i);
                            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                            if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
                                avcTrack = i;
                                extractor.selectTrack(avcTrack);

                                int channel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                                // A single channel picks one channel configuration constant and
                                // any other count picks the other; the buffer is the minimum size
                                // AudioTrack reports for that rate and configuration.
                                int channelConfig = (channel == 1 ? 16 : 12);
                                int bufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, 2);
                                audioTrack = new AudioTrack(3, sampleRate,
                                        channelConfig, 2, bufSize, 1);
                                audioTrack.play();

                                decoder = MediaCodec.createDecoderByType(mime);
                                decoder.configure(mediaFormat, null, null, 0);
                                decoder.start();
                                break;
                            }
                        }

                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        boolean endOfStream = false;
                        while (!Thread.interrupted()) {
                            int inIndex = decoder.dequeueInputBuffer(0);
                            if (inIndex >= 0) {
                                ByteBuffer inBuffer = decoder.getInputBuffer(inIndex);
                                if (inBuffer == null) {
                                    break;
                                }
                                int readSampleCount = extractor.readSampleData(inBuffer, 0);
                                if (readSampleCount < 0) {
                                    if (!endOfStream) {
                                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        extractor.unselectTrack(avcTrack);
                                        endOfStream = true;
                                    }
                                } else {
                                    try {
                                        decoder.queueInputBuffer(inIndex, 0, readSampleCount, extractor.getSampleTime(), 0);
                                    } catch (MediaCodec.CryptoException e) {
                                        // the sample is skipped
                                    }
                                    extractor.advance();
                                }
                            }

                            int outIndex = decoder.dequeueOutputBuffer(info, 0);
                            while (outIndex >= 0) {
                                // Here the end-of-stream check comes before the output is read, so
                                // that buffer is never written to the track.
                                if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                                ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                                byte[] output = new byte[info.size];
                                buffer.get(output);
                                if (audioTrack != null) {
                                    audioTrack.write(output, 0, output.length);
                                }
                                decoder.releaseOutputBuffer(outIndex, true);
                                outIndex = decoder.dequeueOutputBuffer(info, 0);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, e);
                    } finally {
                        // An IllegalStateException while stopping the track is ignored, so the
                        // extractor, codec and asset are still released.
                        if (audioTrack != null) {
                            try {
                                audioTrack.stop();
                                audioTrack.release();
                            } catch (IllegalStateException e) {

                            }
                        }


                        if (extractor != null) {
                            try {
                                extractor.release();
                            } catch (Exception e) {

                            }
                        }

                        if (decoder != null) {
                            try {
                                decoder.stop();
                                decoder.release();
                            } catch (Exception e) {

                            }
                        }

                        if (afd != null) {
                            try {
                                afd.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                }
            }, "AudioThread");
            audioThread.start();
        }
    }

    /**
     * Only detach and disconnect act, and both hand their work to queueEvent.
     */
    private final USBMonitor.OnDeviceConnectListener deviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {

        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {

        }

        // Stops the device in its recorded mode if an LCD is registered, then removes the key from
        // LCDManager in any case.
        @Override
        public void onDisconnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    int deviceKey = USBMonitor.getDeviceKey(device);
                    if (LCDManager.getInstance().get(deviceKey) != null) {
                        int displayMode = displayModes.get(deviceKey);
                        stopDisplay(deviceKey, displayMode);
                    }
                    LCDManager.getInstance().remove(deviceKey);
                }
            }, 0);

        }

        // Sets LCD status 8, drops a queued logo transfer, stops the display in its recorded mode
        // and removes the LCD, as the remote release call does.
        @Override
        public void onDettach(final UsbDevice device) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    LogUtil.w(TAG, "3333-release:");
                    int deviceKey = USBMonitor.getDeviceKey(device);
                    LCD lcd = LCDManager.getInstance().get(deviceKey);
                    if (lcd != null) {
                        lcd.setStatus(8);
                    }

                    // removeCallbacks only drops a transfer that has not run yet; intro threads
                    // already playing keep going.
                    if (handler != null && transferTask != null) {
                        handler.removeCallbacks(transferTask);
                    }
                    if (lcd != null) {
                        int displayMode = displayModes.get(deviceKey);
                        stopDisplay(deviceKey, displayMode);
                        LCDManager.getInstance().remove(deviceKey);
                    }
                    LogUtil.w(TAG, "3333-release:end");
                }
            }, 0);
        }

        @Override
        public void onCancel(UsbDevice device) {

        }
    };

    /**
     * True by default, so the intro plays only after the connect receiver clears it for product
     * ids of 113 or more.
     */
    private boolean logoShown = true;

    /**
     * On the connect action, it cancels a pending idle check, registers the LCD, and flags the
     * intro with luminance version 2 for product ids from 113. It then starts the 30 s logo
     * timeout. The disconnect action and intents without a device extra are ignored.
     */
    BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "action = " + action);
            final UsbDevice device = intent.getParcelableExtra("device");
            if (device == null) {
                return;
            }
            final int deviceKey = USBMonitor.getDeviceKey(device);
            if ("com.selvovel.glass3.sdk.device.connect".equals(action)) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(deviceCheckTask);
                        LCDManager.getInstance().add(deviceKey);

                        LCD lcd = LCDManager.getInstance().get(deviceKey);
                        if (device.getProductId() >= 113) {
                            logoShown = false;
                            lcd.setLuminanceVersion(2);
                        }
                        startLogoTimeout(deviceKey, 30000);
                    }
                }, 0);
            } else if ("com.selvovel.glass3.sdk.device.disConnect".equals(action)) {

            }
        }
    };

    /**
     * In-process binder; each method does nothing when it has no service.
     */
    public static class LCDBinder extends Binder {
        LCDService parent;

        LCDBinder(LCDService lcdService) {
            parent = lcdService;
        }

        /**
         * Starts the sync transfer prepared by an earlier startDisplay in mode 0.
         */
        public void startSyncScreen(int deviceKey, MediaProjection mediaProjection) {
            if (parent != null) {
                parent.startSyncScreen2(deviceKey, mediaProjection);
            }
        }

        /**
         * Unlike the remote stopCaptureScreen, this switches the screen off at once instead of
         * going back to the logo, and it does not check running.
         */
        public void stopCaptureScreen(int deviceKey) {
            LogUtil.i(TAG, " LcdService#stopCaptureScreen ");
            if (parent == null) {
                return;
            }
            parent.stopDisplay(deviceKey, parent.displayModes.get(deviceKey));
            parent.displayModes.put(deviceKey, -1);
            parent.powerOff(deviceKey);
            parent.unregisterCaptureCallback(deviceKey);

        }

        /**
         * Shows the logo only when the device has no recorded mode or is idle (-1); an active sync
         * or overlay is left alone.
         */
        public void showLogo(int deviceKey) {
            LogUtil.i(TAG, " LcdService#showLogo ");
            if (parent == null) {
                return;
            }
            if (parent.displayModes.get(deviceKey, -1) == -1) {
                parent.powerOn(deviceKey);
                parent.startLogoTimeout(deviceKey, 30000);
            }
        }
    }

    /**
     * Remote interface. mPid holds the product id of the most recently opened device and is shared
     * by all device keys, so the product checks below follow the last open call.
     */
    private ILCDServiceAIDL.Stub serviceBinder = new ILCDServiceAIDL.Stub() {

        private int mPid = 0;

        // Registers the LCD for the device and returns its key, or 0 when no LCD was obtained or a
        // SecurityException occurred; product ids of 113 or more get luminance version 2.
        @Override
        public int open(UsbDevice device) throws RemoteException {
            int deviceKey = USBMonitor.getDeviceKey(device);
            int ret = 0;
            try {
                mPid = device.getProductId();
                LCDManager.getInstance().add(deviceKey);

                LCD lcd = LCDManager.getInstance().get(deviceKey);
                if (lcd != null) {
                    if (device.getProductId() >= 113) {
                        lcd.setLuminanceVersion(2);
                    }
                    ret = deviceKey;
                }

            } catch (SecurityException e) {
                LogUtil.w(TAG,e);
                return ret;
            }
            return ret;
        }

        @Override
        public void releaseAll() throws RemoteException {
        }

        // Runs through queueEvent: it sets status 8, drops a queued logo transfer, stops the
        // display in its recorded mode and removes the LCD.
        @Override
        public void release(final int deviceKey) throws RemoteException {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    LCD lcd = LCDManager.getInstance().get(deviceKey);
                    if (lcd != null) {
                        lcd.setStatus(8);
                    }

                    if (handler != null && transferTask != null) {
                        handler.removeCallbacks(transferTask);
                    }
                    if (lcd != null) {
                        int displayMode = displayModes.get(deviceKey);
                        stopDisplay(deviceKey, displayMode);
                        LCDManager.getInstance().remove(deviceKey);
                    }
                }
            }, 0);
        }

        // Returns -104 when no LCD is registered for the id, and otherwise the LCD's own result;
        // setSwitch follows the same rule.
        @Override
        public int setLuminance(int deviceId, int luminance) throws RemoteException {
            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.setLuminance(luminance);
            }
            return -104;
        }

        @Override
        public int setSwitch(int deviceId, boolean on) throws RemoteException {
            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.setSwitch(on);
            }
            return -104;
        }

        // Refused with -2 when the last opened product id is above 112.
        @Override
        public int setBackLightAuto(int deviceId, boolean autoOn) throws RemoteException {
            if(mPid > 112){
                return -2;
            }

            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.setBackLightAuto(autoOn);
            }
            return -104;
        }

        @Override
        public int getCurrentDisplayMode(int deviceId) throws RemoteException {
            // -1 for a device with no recorded mode.
            int mode = displayModes.get(deviceId, -1);
            return mode;
        }

        @Override
        public LCDInfo getLCDInfo(int deviceId) throws RemoteException {
            LCD lcd = LCDManager.getInstance().get(deviceId);
            LCDInfo lcdInfo = queryLCDInfo(lcd);
            return lcdInfo;
        }

        // Cancels the pending idle check, stops the current mode (an unknown device reads 0,
        // sync), replaces the capture callback and starts the new mode. A missing LCD ends the
        // call after the check is cancelled, with no callback.
        @Override
        public void startCaptureScreen(int deviceId, int mode, ICaptureScreenCallbackAIDL callback) throws RemoteException {
            handler.removeCallbacks(deviceCheckTask);

            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd == null) {
                LogUtil.e(TAG, "startCaptureScreen lcd is null. displayMode = " + mode);
                return;
            }
            int oldMode = displayModes.get(deviceId);
            stopDisplay(deviceId, oldMode);

            // Registration must come before startDisplay because notifyPrepare and notifyStarted
            // use this device's list.
            registerCaptureCallback(deviceId, callback);
            startDisplay(deviceId, mode, lcd);
        }

        // Stops the current mode, marks the device idle and restarts the logo with a 30 s idle
        // timeout; callbacks are dropped last so that notifyStopped still reaches them.
        @Override
        public void stopCaptureScreen(int deviceId) throws RemoteException {
            stateLock.lock();
            try {
                if (!running) {
                    LogUtil.w(TAG, "LcdService has already destroyed!!!");
                    return;
                }
            } finally {
                stateLock.unlock();
            }

            int oldMode = displayModes.get(deviceId);
            stopDisplay(deviceId, oldMode);

            displayModes.put(deviceId, -1);

            startLogoTimeout(deviceId, 30000);

            unregisterCaptureCallback(deviceId);
        }

        // Needs an initialised command proxy (else -4) and a last opened product id of at least
        // 112 (else -2); for example, 113 passes here but makes setBackLightAuto return -2.
        @Override
        public int setOledCalibration(int deviceId, int leftX, int leftY, int rightX, int rightY) {
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceId);
            if (commandProxy == null || !commandProxy.isInit()) {
                LogUtil.e("not init commandProxy");
                return -4;
            }
            if (mPid < 112) {
                return -2;
            }

            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.setOledCalibration(leftX, leftY, rightX, rightY);
            }
            return -104;
        }

        // Same product-id check, without the command proxy check.
        @Override
        public int setDeviceParaOledCalibration(int deviceId, int leftX, int leftY, int rightX, int rightY) {
            if (mPid < 112) {
                return -2;
            }

            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.setDeviceParaOledCalibration(leftX, leftY, rightX, rightY);
            }
            return -104;
        }

        // null when the last opened product id is below 112 or no LCD is registered.
        @Override
        public OledInfo getDeviceParaOledCalibration(int deviceId) {
            if (mPid < 112) {
                return null;
            }

            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.syncDeviceParaOledCalibration();
            }
            return null;
        }

        // Always passes 1 as the first argument; index and portNumber go through unchanged.
        @Override
        public int setDisplayPortNumber(int deviceId, int index, int portNumber)
                throws RemoteException {
            LCD lcd = LCDManager.getInstance().get(deviceId);
            if (lcd != null) {
                return lcd.setDisplayPortNumber(1, index, portNumber);
            }
            return -104;
        }

        // deviceId is not used: one callback is set on the shared frame manager, and nothing
        // happens if that manager failed to start.
        @Override
        public void registerDisplayFrameCallback(int deviceId, IDisplayFrameAvailable callback) throws RemoteException {
            if (displayFrameManager != null) {
                displayFrameManager.setDisplayFrameCallback(callback);
            }
        }
    };
}
