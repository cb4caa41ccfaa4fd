/*
 * Drives the app end to end under Robolectric with one simulated pair of USB glasses. setUp
 * registers the SDK's bindable services, the USB device, AVC and AAC encoders and a device model,
 * then starts the app through AppHost. connected() waits for the manager's service binding, grants
 * USB permission by broadcast and waits for the camera to open and close, and most tests build on
 * that state. Progress is read mostly from ShadowLog lines under the SelvoVelManager tag, which
 * await polls while AppHost.run advances the main looper. tearDown destroys the manager first and
 * then each SDK service.
 */
package com.jaltatix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Presentation;
import android.app.Service;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;
import android.widget.TextView;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.selvovel.glass3.core.camera.UVCService;
import com.selvovel.glass3.core.key.KeyManager;
import com.selvovel.glass3.core.key.KeyService;
import com.selvovel.glass3.core.lcd.LCDService;
import com.selvovel.glass3.core.sensor.SensorService;
import com.selvovel.glass3.library.key.KeyInfo;
import com.selvovel.glass3.library.lcd.ShadowLCD;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glass3.platform.service.SelvoVelPlatformService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/** The app's glasses jobs, from the USB glasses through the SelvoVel SDK to SelvoVelManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SelvoVelManagerTest.EncoderInputSurface.class})
public class SelvoVelManagerTest {
    /** The phone's video encoder takes its input from a surface, as the recorder asks, and marks its key frames. */
    @Implements(MediaCodec.class)
    public static class EncoderInputSurface extends VideoSessionManagerTest.KeyFrameEncoder {
        /**
         * Replaces MediaCodec's input-surface creation for every test in this class, on top of the
         * key-frame marking inherited from KeyFrameEncoder.
         */
        @Implementation
        protected Surface createInputSurface() {
            // A Surface backed by a fresh SurfaceTexture gives the recorder a real surface object
            // to hand its frames to.
            return new Surface(new SurfaceTexture(0));
        }
    }

    // The single USB device registered in setUp; connected() grants permission for it, and the
    // unplug test removes this same object.
    private UsbDevice glasses;
    private MainView mainView;
    // Each SDK service created in setUp, kept so tearDown can call onDestroy on every one.
    private final List<Service> sdkServices = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the app starts, so the app finds both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // The string is the AIDL interface name the service is bound under; one entry per SDK
        // service, five in all.
        sdkServices.add(AppHost.bindable(SelvoVelPlatformService.class, "com.selvovel.glass3.platform.IPlatformServiceAIDL"));
        sdkServices.add(AppHost.bindable(UVCService.class, "com.selvovel.glass3.core.camera.IUVCService"));
        sdkServices.add(AppHost.bindable(LCDService.class, "com.selvovel.glass3.core.lcd.ILCDServiceAIDL"));
        sdkServices.add(AppHost.bindable(SensorService.class, "com.selvovel.glass3.core.sensor.ISensorServiceAIDL"));
        sdkServices.add(AppHost.bindable(KeyService.class, "com.selvovel.glass3.core.key.IKeyServiceAIDL"));
        // Builder order: device path, vendor ID, product ID, class, subclass, protocol, maker,
        // product, version, configurations, serial. Product ID 81 is the value connectsGlasses
        // asserts.
        glasses = new UsbDevice.Builder("/dev/bus/usb/001/002", 11785, 81, 0, 0, 0, "SelvoVel", "Glass3", "1.0",
                new UsbConfiguration[0], "G3", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "G3";
                    }
                });
        // Added without permission (false), so the app has to ask; connected() grants it later,
        // and the refusal test depends on it still being missing.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(glasses, false);
        // Input and output buffers are 1 << 20 = 1048576 bytes for AVC and 1 << 16 = 65536 bytes
        // for AAC; each coding step copies input to output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        ShadowBuild.setModel("dsj_p2"); // a body-cam with a video key
        // Started last, so the app sees the devices, codecs and model from its first step.
        mainView = AppHost.start();
    }

    /** The SDK's part of the app's own teardown (PocService.onDestroy), then its services go, as the process ends. */
    @After
    public void tearDown() {
        // The null checks cover a test that failed before the service created its manager.
        if (mainView != null && mainView.getService().getSelvoVelManager() != null) {
            mainView.getService().getSelvoVelManager().destroy();
        }
        for (Service service : sdkServices) service.onDestroy();
    }

    /** The person allows the app to use the glasses when asked; polls until they are connected, at most 10 s. */
    private SelvoVelManager connected() {
        // Waits for the binding first, so the permission broadcast reaches a manager that is
        // already listening.
        await(() -> logged("SelvoVelManager", "onServiceConnected"), 10);
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The shadow UsbManager now reports permission, and the broadcast delivers the grant
        // through the permission action, with the package set so only this app receives it.
        usbManager.grantPermission(glasses);
        app.sendBroadcast(new Intent("com.selvovel.glass3.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, glasses).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // on connect the app opens the glasses camera once and closes it again
        await(() -> logged("SelvoVelManager", "onCameraClosed"), 15);
        // The manager is read through the service each time, so the test gets the instance the app
        // is actually using.
        assertNotNull(mainView.getService().getSelvoVelManager());
        return mainView.getService().getSelvoVelManager();
    }

    /** Runs the app, the main looper's clock going with the SDK's threads, until the condition holds or the seconds pass. */
    private static void await(BooleanSupplier condition, int seconds) {
        // Wall-clock deadline, e.g. 10 seconds gives now + 10000 ms; the 1000L multiplier keeps
        // the product a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the app by 100 ms of looper time, then sleeps 90 ms of real time
            // for the SDK's own threads. An interrupt ends the wait early without failing.
            AppHost.run(100);
            try { Thread.sleep(90); } catch (InterruptedException e) { return; }
        }
    }

    private static boolean logged(String tag, String text) {
        // A substring match, so "onError" also finds the longer refusal message; null messages are
        // skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg != null && item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void connectsGlasses() {
        SelvoVelManager manager = connected();
        assertNotNull(manager.getGlass3Device());
        assertEquals(81, manager.getGlass3Device().getUsbDeviceProductId());
    }

    @Test
    public void glassesKeyReachesApp() {
        connected();
        // Feeds a key event into the KeyManager entry for the glasses' device key, as if the
        // glasses sent it. The log line asserted below shows KeyInfo(1, 3) arriving as keyCode 3
        // with keyStatus 1.
        KeyManager.getInstance().get(USBMonitor.getDeviceKey(glasses)).deliver(new KeyInfo(1, 3));
        // Waits on the shorter text, then asserts the full line so that the key status is checked
        // too.
        await(() -> logged("SelvoVelManager", "KeyEventListener,keyCode:3"), 3);
        assertTrue(logged("SelvoVelManager", "KeyEventListener,keyCode:3,keyStatus:1"));
    }

    @Test
    public void theVideoKeyRecordsTheGlassesCameraIntoAVideo() {
        connected();
        String videoDir = com.jaltatix.common.Config.getVideoPath(mainView);
        // On this model the broadcast is the video key; the first press starts recording from the
        // glasses' camera.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PRESS_VIDEO_KEY"));
        AppHost.run(300);
        // Waits for encoded frames to reach the recorder, then a condition that never holds runs
        // the app one more second, so more frames are written before the stop.
        await(() -> logged("VideoRecoderManager", "handleAVCData"), 20);
        await(() -> false, 1);
        // the glasses show the capture screen over their display, with the recording's size
        assertEquals(1, ShadowLCD.getLastDisplay().displayMode);
        assertTrue(ShadowLCD.getLastDisplay().frameCount > 0);
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen instanceof Presentation && screen.isShowing());
        assertEquals("1280x720", ((TextView) screen.findViewById(com.jaltatix.R.id.tv_glass_resolution)).getText().toString());
        // The second press stops the recording, and the file only appears after that, hence the
        // polling.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PRESS_VIDEO_KEY"));
        await(() -> VideoSessionManagerTest.sizeOfFiles(videoDir) > 0, 5);
        assertTrue("a video with the glasses' frames was written (one with sound only is deleted): " + VideoSessionManagerTest.sizeOfFiles(videoDir),
                VideoSessionManagerTest.sizeOfFiles(videoDir) > 0);
        // The glasses' own recording goes to the app's external Movies directory, apart from the
        // app's video path.
        File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        assertTrue("the glasses record too", VideoSessionManagerTest.sizeOfFiles(movies.getPath()) > 0);
        // The capture screen is dismissed after the stop, not at once, so its state is polled.
        await(() -> !screen.isShowing(), 3);
        assertTrue("the capture screen goes", !screen.isShowing());
    }

    /** Glasses the person refuses, or unplugs, are not the app's: no device, so video falls back to the phone's camera. */
    @Test
    public void refusedOrUnpluggedGlassesAreNotUsed() {
        Application app = RuntimeEnvironment.getApplication();
        // No grantPermission here: the shadow manager still reports no permission, and the
        // broadcast says refused.
        await(() -> logged("SelvoVelManager", "onServiceConnected"), 10);
        app.sendBroadcast(new Intent("com.selvovel.glass3.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, glasses).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        await(() -> logged("SelvoVelManager", "onError"), 5);
        assertTrue(logged("SelvoVelManager", "onError"));
        assertTrue("the error names the refused device", logged("SelvoVelManager", "onError:device not permission deviceName=/dev/bus/usb/001/002"));
        // After a refusal the manager exists but holds no glasses device.
        assertNull(mainView.getService().getSelvoVelManager().getGlass3Device());

        // The same device is accepted once connected() grants it, even after the earlier refusal.
        SelvoVelManager manager = connected();
        assertNotNull(manager.getGlass3Device());
        // Removed from the shadow manager before the detach broadcast, so the app no longer finds
        // it listed.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(glasses);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, glasses));
        await(() -> logged("SelvoVelManager", "onDeviceDisconnect"), 5);
        assertTrue(logged("SelvoVelManager", "unregisterListener"));
        assertNull(manager.getGlass3Device());
    }
}
