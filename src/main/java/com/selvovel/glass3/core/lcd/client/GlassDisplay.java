/*
 * Client-side handle on one display session of a remote LCD service, identified by serviceId.
 * Settings calls forward to ILCDServiceAIDL and map failures to false, null or negative codes.
 * Mirroring onto the glasses goes through DisplayViewHelper, whose binder callback places an
 * overlay view or fragment on the virtual display the service reports. Frames flow the other way:
 * CaptureDisplayFrame copies each frame from shared memory into a two-slot queue, and the
 * dispatcher thread passes it to the user's callback. release() tears all of this down and zeroes
 * serviceId, after which service-backed calls fail.
 */
package com.selvovel.glass3.core.lcd.client;

import android.app.Presentation;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;

import com.selvovel.glass3.core.lcd.ICaptureScreenCallbackAIDL;
import com.selvovel.glass3.core.lcd.IDisplayFrameAvailable;
import com.selvovel.glass3.core.lcd.ILCDServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;
import com.selvovel.glxss.common.memory.SharedMemoryController;
import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;
import com.selvovel.glxss.common.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class GlassDisplay implements IGlassDisplay, Runnable {

    private final static String TAG = GlassDisplay.class.getSimpleName();

    private ILCDServiceAIDL service;
    private int serviceId;
    private CaptureDisplayFrame captureFrame = null;

    private DisplayViewHelper viewHelper;
    /**
     * Capacity 2 limits memory to two frames. When the consumer falls behind, offer drops the
     * newer frames rather than blocking the binder thread.
     */
    private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(2);
    private ICaptureDisplayFrameCallback callback;
    private Thread thread;

    public GlassDisplay(int serviceId, ILCDServiceAIDL service) {
        this.serviceId = serviceId;
        this.service = service;
        viewHelper = new DisplayViewHelper(serviceId, service);
        // The dispatcher starts at once and blocks on frameQueue until a frame or the stop marker
        // arrives.
        thread = new Thread(this, "DispatcherFrameToUser");
        thread.start();
    }

    public GlassDisplay(int serviceId, ILCDServiceAIDL service, DisplayStatusListener listener) {
        this.serviceId = serviceId;
        this.service = service;
        viewHelper = new DisplayViewHelper(serviceId, service);
        thread = new Thread(this, "DispatcherFrameToUser");
        thread.start();
    }


    @Override
    public int getServiceId() {
        return this.serviceId;
    }

    @Override
    public boolean setLuminance(@LumValueDef int luminance) {
        if (!isServiceAlive()) {
            return false;
        }
        try {
            int ret = service.setLuminance(serviceId, luminance);
            // Any nonzero service result counts as failure; the code itself is not passed on.
            if (ret == 0) {
                return true;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setSwitch(boolean on) {
        if (!isServiceAlive()) {
            return false;
        }
        try {
            int ret = service.setSwitch(serviceId, on);
            if (ret == 0) {
                return true;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setBackLightAuto(boolean auto) {
        if (!isServiceAlive()) {
            return false;
        }
        try {
            int ret = service.setBackLightAuto(serviceId, auto);
            if (ret == 0) {
                return true;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public LCDInfo getLCDInfo() {
        LCDInfo lcdInfo = null;
        if (!isServiceAlive()) {
            return null;
        }
        try {
            lcdInfo = service.getLCDInfo(serviceId);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return lcdInfo;
    }

    @Override
    public int setOledCalibration(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical) {
        // Returns -105 when the service is not usable and -1 when the remote call throws;
        // otherwise it returns whatever the service returns.
        int errorCode = -105;
        if (!isServiceAlive()) {
            return errorCode;
        }

        try {
            errorCode = service.setOledCalibration(serviceId, leftHorzinal, leftVertical, rightHorzinal, rightVertical);

        } catch (RemoteException ex) {
            LogUtil.e(ex.getMessage());
            errorCode = -1;
        }

        return errorCode;
    }

    @Override
    public int setDeviceParaOledCalibration(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical) {
        int errorCode = -105;
        if (!isServiceAlive()) {
            return errorCode;
        }

        try {
         errorCode = service.setDeviceParaOledCalibration(serviceId, leftHorzinal, leftVertical, rightHorzinal, rightVertical);
        } catch (RemoteException ex) {
            LogUtil.e(ex.getMessage());
            errorCode = -1;
        }

        return errorCode;
    }

    @Override
    public OledInfo getDeviceParaOledCalibration() {
        OledInfo oledInfo = null;
        if (!isServiceAlive()) {
            return null;
        }

        try {
            oledInfo = service.getDeviceParaOledCalibration(serviceId);
            if (oledInfo == null) {
                LogUtil.e("Get OledInfo object is null.");
            }
        } catch (RemoteException ex) {
            LogUtil.e(ex.getMessage());
        }

        return oledInfo;
    }

    @Override
    public int setDisplayPortNumber(int eyePort, int portNum) {
        // Unlike the calibration setters, a RemoteException here leaves the -105 default in place.
        int errorCode = -105;
        if (!isServiceAlive()) {
            return errorCode;
        }

        try {
            errorCode = service.setDisplayPortNumber(serviceId, eyePort, portNum);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    private boolean isServiceAlive() {
        // serviceId 0 marks a released or never-assigned session, so after release() every call
        // guarded here is refused.
        if (serviceId == 0 || service == null) {
            return false;
        }

        // A dead binder means the service process has gone, and any remote call would throw.
        if (!service.asBinder().isBinderAlive()) {
            return false;
        }

        return true;
    }

    @Override
    public synchronized void createCaptureScreen(Context context, View overlayView) {
        if (viewHelper != null) {
            viewHelper.startOverlayCapture(context, overlayView);
        }
    }

    @Override
    public synchronized void createCaptureScreen(Context context, Fragment fragment, FragmentManager fragmentManager) {
        if (viewHelper != null) {
            viewHelper.startFragmentCapture(context, fragment, fragmentManager);
        }
    }

    @Override
    public synchronized void createCaptureScreen(Context context) {
        if (viewHelper != null) {
            viewHelper.startCapture(context);
        }
    }

    @Override
    public synchronized void stopCaptureScreen() {
        if (viewHelper != null) {
            viewHelper.stopCapture();
        }
    }

    @Override
    public int getCurrentDisplayMode() {
        // Checks only for a null service, not binder liveness or serviceId. A dead binder lands in
        // the catch and yields -1.
        if (service == null) {
            return -1;
        }
        try {
            return service.getCurrentDisplayMode(serviceId);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public synchronized void release() {
        // Emptying the queue first leaves room for the zero-length stop marker. The loop retries
        // if a binder thread refills the queue in the meantime.
        frameQueue.clear();
        //clear all blocking io call on this queue
        while (!frameQueue.offer(new byte[0])) ;
        if (thread != null && !thread.isInterrupted()) {
            // The interrupt also ends take() in case captureFrame.stop() below clears the marker
            // again before the dispatcher reads it.
            thread.interrupt();
            thread = null;
        }
        if (captureFrame != null) {
            captureFrame.stop();
            captureFrame = null;
        }
        if (viewHelper != null) {
            // Tears down any presentation or fragment shown on the glasses display.
            viewHelper.release2();
            viewHelper = null;
        }
        // Must run before serviceId is zeroed, because isServiceAlive rejects id 0.
        if (isServiceAlive()) {
            try {
                service.release(serviceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "release:", ex);
            }
        }
        serviceId = 0;
    }

    @Override
    public void registerCaptureDisplayFrameCallback(ICaptureDisplayFrameCallback callback) {
        // Stale frames from the previous callback are discarded, even when the same callback is
        // passed again.
        frameQueue.clear();
        if (this.callback == callback) {
            return;
        }
        if (callback == null) {
            this.callback = null;
            try {
                // Errors while unregistering remotely are ignored, so the local teardown in
                // finally always runs.
                if (isServiceAlive())
                    service.registerDisplayFrameCallback(serviceId, null);
            } catch (Exception ex) {
            }
            finally {
                if (captureFrame != null) {
                    captureFrame.stop();
                    captureFrame = null;
                }
            }
            return;
        }
        // With the service gone, the new callback is not stored and no frames will be delivered.
        if (!isServiceAlive()) {
            return;
        }
        this.callback = callback;
        if (this.callback != null) {
            if (captureFrame != null) {
                captureFrame.stop();
            }
            // Each registration gets a fresh receiver. The old one is stopped first, so its shared
            // memory is closed and it ignores further notifications.
            captureFrame = new CaptureDisplayFrame(frameQueue);
        }
        try {
            // The service sends onFrameCreated with the shared-memory descriptor to this stub,
            // then onFrameAvailable for each frame.
            service.registerDisplayFrameCallback(serviceId, captureFrame);
        } catch (RemoteException ex) {
            LogUtil.e(TAG, ex);
        }
    }

    @Override
    public void unRegisterCaptureDisplayFrameCallback() {
        // Nulled first, so the dispatcher stops calling it even before the service acknowledges.
        this.callback = null;
        try {
            if (isServiceAlive()) {
                service.registerDisplayFrameCallback(serviceId, null);
            }
        } catch (Exception ex) {
        }
        finally {
            try {
                frameQueue.clear();
            } catch (Exception ex) {
            }
            if (captureFrame != null) {
                captureFrame.stop();
                captureFrame = null;
            }
        }
    }

    /**
     * Drives the service's capture-to-LCD mode and owns the local UI placed on the glasses
     * display. It holds at most one CaptureScreenCallback at a time.
     */
    private final class DisplayViewHelper {

        private ILCDServiceAIDL service;
        private int serviceId;
        private CaptureScreenCallback callback;

        private DisplayViewHelper(int serviceId, ILCDServiceAIDL service) {
            this.serviceId = serviceId;
            this.service = service;
        }

        private void startCapture(Context context) {
            // onStarted later needs an application Context to look up the virtual display, so one
            // is stored here if none is set.
            if (GodApplicationHolder.sContext == null) {
                GodApplicationHolder.sContext = context.getApplicationContext();
            }
            try {
                if (service == null || !service.asBinder().isBinderAlive()) {
                    return;
                }
                callback = new CaptureScreenCallback();
                // Mode 0: onStarted acts only for mode 1, so this path places no local view.
                service.startCaptureScreen(serviceId, 0, callback);
            } catch (RemoteException ex) {
                LogUtil.w(TAG, ex);
            }
        }

        private void startOverlayCapture(Context context, View overlayView) {
            if (context == null || overlayView == null) {
                return;
            }
            if (GodApplicationHolder.sContext == null) {
                GodApplicationHolder.sContext = context.getApplicationContext();
            }

            if (service == null || !service.asBinder().isBinderAlive()) {
                return;
            }
            startOverlayCaptureView(overlayView);
        }

        private void startOverlayCaptureView(View overlayView) {
            // Drops any earlier presentation or fragment before starting a new session, so two
            // never overlap.
            this.releaseCallback();
            if (service == null || !service.asBinder().isBinderAlive()) {
                return;
            }
            try {
                callback = new CaptureScreenCallback();
                callback.setOverlayView(overlayView);
                // Mode 1 makes onStarted attach the overlay view to the reported virtual display.
                service.startCaptureScreen(serviceId, 1, callback);
            } catch (RemoteException ex) {
                LogUtil.w(TAG, ex);
            }
        }

        private void startFragmentCapture(Context context, Fragment fragment, FragmentManager fragmentManager) {
            if (context == null || fragment == null) {
                return;
            }
            if (GodApplicationHolder.sContext == null) {
                GodApplicationHolder.sContext = context.getApplicationContext();
            }

            if (service == null || !service.asBinder().isBinderAlive()) {
                return;
            }

            startFragmentCaptureInternal(fragment, fragmentManager);
        }

        private void startFragmentCaptureInternal(Fragment fragment, FragmentManager fragmentManager) {
            this.releaseCallback();
            if (service == null || !service.asBinder().isBinderAlive()) {
                return;
            }
            try {
                callback = new CaptureScreenCallback();
                // Only wraps the fragment now; it is shown in onStarted once the display exists.
                callback.createLCDFragment(fragment, fragmentManager);
                service.startCaptureScreen(serviceId, 1, callback);
            } catch (Exception ex) {
                LogUtil.w(TAG, ex);
            }
        }

        private void stopCapture() {
            if (service != null && service.asBinder().isBinderAlive()) {
                try {
                    service.stopCaptureScreen(serviceId);
                } catch (RemoteException ex) {
                    LogUtil.w(TAG, ex);
                }
            }
            // Local resources are released even when the service is unreachable.
            this.releaseCallback();
        }

        private void releaseCallback() {
            if (callback != null) {
                callback.releaseDisplayResource();
                callback = null;
            }
        }

        public void release2() {
            releaseCallback();
            callback = null;
        }

        /**
         * Binder stub: the service calls these methods, so they run on a binder thread of this
         * process, not the main thread.
         */
        private class CaptureScreenCallback extends ICaptureScreenCallbackAIDL.Stub {

            /**
             * Set once a fragment is wrapped. It makes onStarted show the fragment instead of an
             * overlay, and turns createLCDFragment into a no-op until release.
             */
            private boolean mCreateLCDFragment = false;
            private Presentation mOverlayPresentation;
            private GlxssPresentationFragment mFragment;
            private FragmentManager mFragmentManager;

            private View mOverlayView;

            public void setOverlayView(View overlayView) {
                mOverlayView = overlayView;
            }

            public void createLCDFragment(Fragment fragment, FragmentManager fragmentManager) {
                if (mCreateLCDFragment) {
                    return;
                }
                mFragment = new LCDFragment().setFragment(fragment);
                mFragmentManager = fragmentManager;
                mCreateLCDFragment = true;
            }

            public void releaseDisplayResource() {
                DisplayUtils.destroyPresentation(mOverlayPresentation);
                mOverlayPresentation = null;

                if (null != mFragment && null != mFragment) {
                    mFragment.dismissAllowingStateLoss();
                }

                if (null != mFragmentManager && null != mFragment) {
                    // commit() is scheduled rather than immediate. The references are cleared
                    // right away so a second release does nothing.
                    mFragmentManager.beginTransaction().remove(mFragment).commit();
                    mFragmentManager = null;
                    mFragment = null;
                }

                mCreateLCDFragment = false;
            }

            @Override
            public void onPrepare(int serviceId, int displayMode) throws RemoteException {
                LogUtil.d(TAG, "onPrepare serviceId = " + serviceId + " displayMode = " + displayMode);
            }

            @Override
            public void onStarted(int serviceId, int displayMode, int displayId) throws RemoteException {
                LogUtil.d(TAG, "onStarted serviceId = " + serviceId + " displayMode = " + displayMode
                        + " displayId = " + displayId);
                // Only display mode 1 has a local view to place; other modes are just logged.
                if (displayMode == 1) {
                    Display display = DisplayUtils.getVirtualDisplay(GodApplicationHolder.sContext, displayId);
                    if (display != null) {
                        if (!mCreateLCDFragment) {
                            // The overlay is laid out at 640x400 on the virtual display, and the
                            // view reference is dropped since the presentation now holds it.
                            mOverlayPresentation = DisplayUtils.createPresentation(
                                    GodApplicationHolder.sContext, mOverlayView, display, 640, 400);
                            mOverlayView = null;
                            mOverlayPresentation.show();
                        } else {
                            if (mFragment != null && mFragmentManager != null) {
                                mFragment.setDisplay(GodApplicationHolder.sContext, display, 640, 400);
                                mFragment.show(mFragmentManager, "LCDFragment");
                            }
                        }
                    }
                }
            }

            @Override
            public void onStopped(int serviceId, int displayMode, int displayId) throws RemoteException {
                LogUtil.d(TAG, "onStopped serviceId = " + serviceId + " displayMode = " + displayMode
                        + " displayId = " + displayId);
                releaseDisplayResource();
            }

            @Override
            public void onError(int serviceId, int displayMode, int code) throws RemoteException {
                LogUtil.e(TAG, "onError serviceId = " + serviceId + " displayMode = " + displayMode + " code = " + code);
                // Only the overlay presentation is destroyed; a shown fragment stays until stop or
                // release.
                DisplayUtils.destroyPresentation(mOverlayPresentation);
                mOverlayPresentation = null;
            }

            @Override
            protected void finalize() throws Throwable {
                DisplayUtils.destroyPresentation(mOverlayPresentation);
                super.finalize();
            }
        }
    }

    @Override
    public void run() {
        // Drops anything queued before the loop starts.
        frameQueue.clear();
        while (true) {
            byte[] nv21Byte = null;
            try {
                // Blocks until a frame, the stop marker or an interrupt arrives.
                nv21Byte = frameQueue.take();
            } catch (InterruptedException e) {
                break;
            }
            // an empty frame is the stop signal posted by release()
            if (nv21Byte.length == 0) {
                break;
            }
            // Read once into a local, so an unregister between the check and the call cannot cause
            // a null call.
            ICaptureDisplayFrameCallback callback = this.callback;
            if (callback != null) {
                callback.onFrameAvailable(nv21Byte, 0, nv21Byte.length);
            }
        }
        frameQueue.clear();
    }


    /**
     * The service notifies this receiver once per frame. It reads the frame from shared memory and
     * queues it for the dispatcher.
     */
    static class CaptureDisplayFrame extends IDisplayFrameAvailable.Stub {
        ArrayBlockingQueue<byte[]> mQueueRef;
        boolean mStopped = false;
        SharedMemoryController sharedMemoryController;
        CaptureDisplayFrame(ArrayBlockingQueue<byte[]> queue) {
            queue.clear();
            this.mQueueRef = queue;
        }

        @Override
        public void onFrameAvailable() throws RemoteException {
            if (this.mStopped) {
                return;
            }
            // 1280*800 = 1,024,000 bytes. A new array is made for each frame because the queued
            // array is handed on to the user callback.
            byte[] nv21Byte = new byte[1280*800];
            try {
                // Relies on onFrameCreated having opened sharedMemoryController first. A failed
                // read is swallowed below, dropping that frame.
                sharedMemoryController.read(nv21Byte, 0, 0, 1280*800);
                if (mQueueRef == null) {
                    return;
                }
                // Returns false and drops this frame if two frames are already waiting.
                mQueueRef.offer(nv21Byte);
            } catch (IOException ex) {
            }
        }

        void stop() {
            // Idempotent, since release and re-registration may both call stop.
            if (this.mStopped) {
                return;
            }
            this.mStopped = true;
            if( sharedMemoryController != null) {
                sharedMemoryController.close();
            }
            // The queue is shared with the dispatcher, so frames still waiting for the user are
            // discarded too.
            mQueueRef.clear();
        }

        @Override
        public void onFrameCreated(SharedMemoryDescriptor descriptor,int frame_length) throws RemoteException {
            // Opens the mapping with the application context stored by DisplayViewHelper or
            // elsewhere in GodApplicationHolder.
            sharedMemoryController = SharedMemoryController.openShareMemory(GodApplicationHolder.sContext, descriptor);
        }
    }


}
