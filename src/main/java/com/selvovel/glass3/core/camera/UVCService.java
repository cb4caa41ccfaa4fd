/*
 * A bound service that keeps one CameraServer per USB camera device and gives clients of the
 * IUVCService binder numbered sessions on it. Servers are created on a local connect broadcast or
 * in select, and released on a disConnect broadcast or in onDestroy; broadcast work is handed to
 * queueEvent instead of running in the receiver. select creates a session, registers the caller's
 * callback and opens the camera, then returns the session id, or 0 on failure. Every other binder
 * call passes (deviceId, serviceId) and goes through server(), which yields null unless that
 * session belongs to that device key. In that case the call does nothing and returns null, -1 or
 * false. Both maps are shared by binder threads, queued events and lifecycle calls, and are
 * touched only while holding the servers lock.
 */
package com.selvovel.glass3.core.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.BaseService;
import com.selvovel.glxss.common.utils.LogUtil;

import java.util.List;

/**
 * Camera service (client 2): runs a CameraServer for each connected glasses device and serves
 * IUVCService sessions on it. Calls carry (deviceId, serviceId); a call with an unknown session
 * does nothing and returns a default.
 */
public class UVCService extends BaseService {
    private static final String TAG = "UVCService";
    /**
     * One server per USB device key; entries are added only in obtainServer and removed in
     * removeServer and onDestroy.
     */
    private final SparseArray<CameraServer> servers = new SparseArray<>();
    /**
     * session id -> device key.
     */
    private final SparseIntArray sessions = new SparseIntArray();
    /**
     * Starts at 1 and only grows, so 0 never names a session: select returns 0 for failure and
     * server() rejects it.
     */
    private int nextSessionId = 1;
    /**
     * Opens devices for obtainServer and drops their control blocks in removeServer.
     */
    private USBMonitor usbMonitor;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        usbMonitor = new USBMonitor(getApplicationContext(), new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(UsbDevice device) {
            }

            @Override
            public void onDettach(UsbDevice device) {
            }

            @Override
            public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            }

            @Override
            public void onCancel(UsbDevice device) {
            }
        });
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered with LocalBroadcastManager, so only these two actions, sent inside this
        // process, reach the receiver.
        IntentFilter filter = new IntentFilter("com.selvovel.glass3.sdk.device.connect");
        filter.addAction("com.selvovel.glass3.sdk.device.disConnect");
        broadcastManager.registerReceiver(deviceReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All clients share this one binder; sessions, not bindings, tell them apart.
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no new broadcast can queue a server creation while the maps are
        // emptied.
        broadcastManager.unregisterReceiver(deviceReceiver);
        synchronized (servers) {
            for (int i = 0; i < servers.size(); i++) {
                // Each server is released while the lock is held, then both maps are emptied so no
                // session id stays valid.
                servers.valueAt(i).release();
            }
            servers.clear();
            sessions.clear();
        }
        // Destroyed only after the servers built from its control blocks have been released.
        usbMonitor.destroy();
        super.onDestroy();
    }

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final UsbDevice device = intent.getParcelableExtra("device");
            // Broadcasts without a device extra are ignored.
            if (device == null) {
                return;
            }
            if ("com.selvovel.glass3.sdk.device.connect".equals(intent.getAction())) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the device and creates its server ahead of select; the result is
                        // not used, and a failure is only logged.
                        obtainServer(device);
                    }
                }, 0);
            } else {
                // Any action other than connect is treated as disconnect; the filter admits only
                // the two.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        removeServer(device);
                    }
                }, 0);
            }
        }
    };

    /**
     * The device's camera server, created (opening the device) when there is none yet.
     */
    private CameraServer obtainServer(UsbDevice device) {
        int deviceKey = USBMonitor.getDeviceKey(device);
        synchronized (servers) {
            CameraServer server = servers.get(deviceKey);
            // The lookup, the open and the put all happen under one lock, so two concurrent calls
            // cannot create two servers for one device.
            if (server == null) {
                try {
                    USBMonitor.UsbControlBlock ctrlBlock = usbMonitor.openDevice(device);
                    server = CameraServer.createServer(getApplicationContext(), ctrlBlock, deviceKey);
                    servers.put(deviceKey, server);
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "open camera device", e);
                    return null;
                }
            }
            return server;
        }
    }

    private void removeServer(UsbDevice device) {
        int deviceKey = USBMonitor.getDeviceKey(device);
        CameraServer server;
        synchronized (servers) {
            // Read and removed together under the lock, so no other call can pick up this server
            // afterwards.
            server = servers.get(deviceKey);
            servers.remove(deviceKey);
            // Walks backwards because removeAt shifts later entries down: going forward, after
            // removing index 0 the old index 1 would become 0 and be skipped.
            for (int i = sessions.size() - 1; i >= 0; i--) {
                if (sessions.valueAt(i) == deviceKey) {
                    sessions.removeAt(i);
                }
            }
        }
        // Release happens after the lock is dropped, so binder calls waiting for the lock are not
        // held up meanwhile.
        if (server != null) {
            server.release();
        }
        // Done even when no server existed, so the monitor forgets the device's control block
        // either way.
        usbMonitor.removeUsbControlBlock(device);
    }

    private CameraServer server(int deviceId, int serviceId) {
        synchronized (servers) {
            // sessions.get returns 0 for an unknown id; with session 3 on device key 57,
            // server(57, 3) finds the server, while server(12, 3) and server(57, 9) return null.
            if (serviceId == 0 || sessions.get(serviceId, 0) != deviceId) {
                return null;
            }
            return servers.get(deviceId);
        }
    }

    private final IUVCService.Stub binder = new IUVCService.Stub() {
        @Override
        public int select(UsbDevice device, IUVCServiceCallback callback) {
            // Reuses the device's server or opens the device; null means it could not be opened.
            CameraServer server = obtainServer(device);
            if (server == null) {
                return 0;
            }
            int serviceId;
            synchronized (servers) {
                // Taken under the lock, so concurrent selects get distinct ids.
                serviceId = nextSessionId++;
                // The session maps to the device key, which callers must pass back as deviceId.
                sessions.put(serviceId, USBMonitor.getDeviceKey(device));
            }
            server.registerCallback(callback);
            // Every select registers its callback and calls open, even when the device already has
            // other sessions.
            server.open();
            // The camera thread opens it; the client reads its sizes right after selecting, so the answer waits for that (at most 1.5 s).
            for (int i = 0; i < 150 && !server.isCameraOpened(); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the id is returned whether or not the
                    // camera has opened, so a caller can check isOpened.
                    break;
                }
            }
            return serviceId;
        }

        @Override
        public boolean isOpened(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            // An unknown session reads as false here, as in the other boolean queries.
            return s != null && s.isCameraOpened();
        }

        @Override
        public boolean isConnected(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null && s.isCameraConnected();
        }

        @Override
        public boolean isRecording(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null && s.isRecording();
        }

        @Override
        public void setPreviewDisplay(int deviceId, int serviceId, Surface surface) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.setPreivewDisplay(surface);
            }
        }

        @Override
        public void setPreviewSize(int deviceId, int serviceId, int width, int height, int fps) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.setPreviewSize(width, height, fps);
            }
        }

        @Override
        public void setPreviewSize2(int deviceId, int serviceId, int width, int height, int fps, int fov) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // setPreviewSize2 uses the overload that also takes the fov.
                s.setPreviewSize(width, height, fps, fov);
            }
        }

        @Override
        public void resize(int deviceId, int serviceId, int width, int height, int fps) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.resize(width, height, fps);
            }
        }

        @Override
        public void connect(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // connect and disconnect act on the server and do not touch sessions; only release
                // removes one.
                s.connect();
            }
        }

        @Override
        public void disconnect(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.disconnect();
            }
        }

        /**
         * Ends the session; the camera is closed when its last session ends.
         */
        @Override
        public void release(int deviceId, int serviceId) {
            // A session that does not match the device is ignored, so release cannot end another
            // device's session.
            CameraServer s = server(deviceId, serviceId);
            if (s == null) {
                return;
            }
            boolean last;
            synchronized (servers) {
                sessions.delete(serviceId);
                // Checked after deleting: with sessions 1 and 2 both on key 57, releasing 1 leaves
                // 2 and keeps the camera open; releasing 2 then closes it.
                last = sessions.indexOfValue(deviceId) < 0;
            }
            if (last) {
                // Only close, not release: the server stays in servers, so a later select on the
                // same device reuses it.
                s.close();
            }
        }

        @Override
        public void addSurface(int deviceId, int serviceId, int surfaceId, Surface surface, boolean recordable) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.addSurface(surfaceId, surface, recordable);
            }
        }

        @Override
        public void removeSurface(int deviceId, int serviceId, int surfaceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.removeSurface(surfaceId);
            }
        }

        @Override
        public void setRecordParameter(int deviceId, int serviceId, RecordParameter parameter) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.setRecordParameter(parameter);
            }
        }

        @Override
        public RecordParameter getRecordParameter(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            // Object results are null for an unknown session.
            return s != null ? s.getRecordParameter() : null;
        }

        @Override
        public void pauseRecording(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.pauseRecording();
            }
        }

        @Override
        public void reStartRecording(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.reStartRecording();
            }
        }

        @Override
        public void setRecordStatusCallback(int deviceId, int serviceId, IUVCServiceRecordCallback callback) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // Registered on the device's server, which all sessions of that device share.
                s.registerRecordCallback(callback);
            }
        }

        @Override
        public void setVideoPath(int deviceId, int serviceId, String videoPath) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.setVideoPath(videoPath);
            }
        }

        @Override
        public void startRecording(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // Recording state lives in the device server, so a recording started from one
                // session also shows in isRecording for another session on the same device.
                s.startRecording();
            }
        }

        @Override
        public void stopRecording(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.stopRecording();
            }
        }

        @Override
        public void setRecordAudioCallback(int deviceId, int serviceId, IUVCServiceRecordAudioCallback callback) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.registerRecordAudioCallback(callback);
            }
        }

        @Override
        public void captureStillImage(int deviceId, int serviceId, String path) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // captureStillImage passes the path to captureStill, while takePicture hands the
                // picture callback to the server.
                s.captureStill(path);
            }
        }

        @Override
        public void takePicture(int deviceId, int serviceId, IUVCServicePictureCallback callback) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                s.takePicture(callback);
            }
        }

        @Override
        public void setFrameCallback(int deviceId, int serviceId, IUVCServiceOnFrameAvailable callback, int pixelFormat) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // Set on the shared device server together with the pixel format, so it applies to
                // every session of that device.
                s.setOnFrameCallback(callback, pixelFormat);
            }
        }

        @Override
        public Size getPreviewSize(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getPreviewSize() : null;
        }

        @Override
        public List<Size> getSupportedPreviewSizeList(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getSupportedPreviewSizeList() : null;
        }

        @Override
        public CameraCapability getCameraCapability(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getCameraCapability() : null;
        }

        @Override
        public int setAutoExposure(int deviceId, int serviceId, CameraAeData aeData) {
            CameraServer s = server(deviceId, serviceId);
            // Int results use -1 for an unknown session.
            return s != null ? s.setAutoExposure(aeData) : -1;
        }

        @Override
        public CameraAeData getAutoExposure(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getAutoExposure() : null;
        }

        @Override
        public int setConfigCaf(int deviceId, int serviceId, CameraAfData afData) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setConfigCaf(afData) : -1;
        }

        @Override
        public int startSaf(int deviceId, int serviceId, CameraAfData afData) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.startSaf(afData) : -1;
        }

        @Override
        public int startCaf(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.startCaf() : -1;
        }

        @Override
        public int stopCaf(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.stopCaf() : -1;
        }

        @Override
        public int stopAf(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.stopAf() : -1;
        }

        @Override
        public int getAntibanding(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getAntibanding() : -1;
        }

        @Override
        public int setAntibanding(int deviceId, int serviceId, int antibanding) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setAntibanding(antibanding) : -1;
        }

        @Override
        public int setRoi(int deviceId, int serviceId, CameraRoi roi) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setRoi(roi) : -1;
        }

        @Override
        public CameraRoi getRoi(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getRoi() : null;
        }

        @Override
        public int getAe(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getAe() : -1;
        }

        @Override
        public int setAe(int deviceId, int serviceId, int ae) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setAe(ae) : -1;
        }

        @Override
        public int getAeLock(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getAeLock() : -1;
        }

        @Override
        public int setAeLock(int deviceId, int serviceId, int lock) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setAeLock(lock) : -1;
        }

        @Override
        public int getAfLock(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getAfLock() : -1;
        }

        @Override
        public int setAfLock(int deviceId, int serviceId, int lock) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setAfLock(lock) : -1;
        }

        @Override
        public int getEvBias(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getEvBias() : -1;
        }

        @Override
        public int setEvBias(int deviceId, int serviceId, int evBias) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setEvBias(evBias) : -1;
        }

        @Override
        public int getEc(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getEc() : -1;
        }

        @Override
        public int setEc(int deviceId, int serviceId, int ec) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.setEc(ec) : -1;
        }

        @Override
        public int setFov(int deviceId, int serviceId, int fov) {
            CameraServer s = server(deviceId, serviceId);
            // setFov goes to the server directly; setPreviewSize2 is the other route that carries
            // a fov.
            return s != null ? s.setFov(fov) : -1;
        }

        @Override
        public CameraExif getExif(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            return s != null ? s.getExif() : null;
        }

        @Override
        public boolean setAutoFocusCallback(int deviceId, int serviceId, IUVCServicesAutoFocusCallback callback) {
            CameraServer s = server(deviceId, serviceId);
            // false for an unknown session as well as when the server returns false.
            return s != null && s.setOnAutoFocusListener(callback);
        }

        @Override
        public int getRenderDisplayId(int deviceId, int serviceId) {
            CameraServer s = server(deviceId, serviceId);
            // -1 also stands for an unknown session, so it cannot be told apart from a server
            // result of -1.
            return s != null ? s.getRenderDisplayId() : -1;
        }

        @Override
        public void setRenderSurface(int deviceId, int serviceId, Surface surface) {
            CameraServer s = server(deviceId, serviceId);
            if (s != null) {
                // As with the other setters, a stale or wrong session id makes this call do
                // nothing.
                s.setRenderSurface(surface);
            }
        }
    };
}
