package com.jaltatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltatix.entity.CountryMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** The Android host's part, as Robolectric leaves it to the caller: services are created when bound. */
public final class AppHost {
    private AppHost() {}

    /** Creates the service on first bind, as Android does, and hands its binder to the binder. */
    public static <T extends Service> T bindable(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        return service;
    }

    /** Like bindable(cls), for a service its caller binds by action within this package. */
    public static <T extends Service> T bindable(Class<T> cls, String action) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, cls), service.onBind(new Intent(action)));
        return service;
    }

    /**
     * Android starts every run of the app in a new process; Robolectric keeps the app's classes
     * loaded from test to test, so their singletons (static fields of the class's own type: instance,
     * Self) would carry the last test's service, settings and database. They are dropped here.
     */
    public static void dropSingletons() {
        PocService.Status_Current = 0; // the last test's online state: a new process starts offline
        try {
            java.lang.reflect.Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            u.setAccessible(true);
            Object unsafe = u.get(null);
            java.lang.reflect.Method shouldBeInitialized = unsafe.getClass().getMethod("shouldBeInitialized", Class.class);
            File root = new File(AppHost.class.getClassLoader().getResource("com/jaltatix/MainView.class").toURI()).getParentFile();
            dropSingletons(root, "com.jaltatix", unsafe, shouldBeInitialized);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dropSingletons(File dir, String pkg, Object unsafe, java.lang.reflect.Method shouldBeInitialized) throws Exception {
        for (File f : dir.listFiles()) {
            String name = f.getName();
            if (f.isDirectory()) {
                dropSingletons(f, pkg + "." + name, unsafe, shouldBeInitialized);
                continue;
            }
            String cls = pkg + "." + name.replace(".class", "");
            // Only classes that name their own type (a cheap look at the class file before loading it).
            if (!name.endsWith(".class") || !new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1")
                    .contains("L" + cls.replace('.', '/') + ";")) continue;
            Class<?> c = Class.forName(cls, false, AppHost.class.getClassLoader());
            if ((Boolean) shouldBeInitialized.invoke(unsafe, c)) continue;
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The stand-in PoC server on loopback, on the ports the app uses, with the accounts of stubs/.
     * Api's fixed web hosts are reached through it as this JVM's HTTP proxy; loopback stays direct.
     */
    public static com.jaltatix.server.PocServer server() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(com.jaltatix.server.WebHosts.PORT));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return com.jaltatix.server.PocServer.start("stubs/pocserver-accounts.txt", null, PocEngine.DEFAULT_PORT, 29997, 29996, 7777);
    }

    private static final java.util.Set<View> withSurface = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<View, Boolean>());

    public static MainView start() {
        dropSingletons();
        PocService.ShowType = 1; // a static the last test may have left on a member list
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setImei(0, "860000000000017"); // the device's IMEI
        // The host has a device's back camera, listing the preview and video sizes a device's camera has (Robolectric's lists no video sizes).
        if (android.hardware.Camera.getNumberOfCameras() == 0) org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        for (int id = 0; id < android.hardware.Camera.getNumberOfCameras(); id++) {
            android.hardware.Camera camera = android.hardware.Camera.open(id);
            camera.getParameters().set("preview-size-values", "1280x720,640x480,320x240");
            camera.getParameters().set("video-size-values", "1280x720,640x480,320x240");
            camera.release();
        }
        bindable(PocService.class);
        // Android's TTS service reports the engine ready to the TextToSpeech the service has made.
        shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        final View decor = mainView.getWindow().getDecorView();
        // The window of the activity in front has the focus, as Android gives it (Robolectric does not).
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "windowFocusChanged",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> surfaces(decor));
        run(2000);
        return mainView;
    }

    /** Fills the login screen in the custom-IP mode and presses Login, as a person does. */
    public static void login(MainView mainView, String ip, String account, String password) {
        ((Spinner) mainView.findViewById(R.id.Spinner_country)).setSelection(CountryMap.getCountry().getCustom());
        run(300);
        ((EditText) mainView.findViewById(R.id.EditText_country)).setText(ip);
        ((EditText) mainView.findViewById(R.id.EditText_account)).setText(account);
        ((EditText) mainView.findViewById(R.id.EditText_password)).setText(password);
        mainView.findViewById(R.id.LoginBtn).performClick();
        run(3000);
    }

    /** Draws the view as the screen shows it into a PNG file. */
    public static void png(View v, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The display gives each shown SurfaceView its surface, as Android does once it is laid out, and
     * takes it back when the view is hidden: the host's (Robolectric's) holder has no Surface, so the
     * view's own holder, which has one, is handed over.
     */
    private static void surfaces(View v) {
        if (v instanceof android.view.SurfaceView && v.isShown() != withSurface.contains(v)) {
            android.view.SurfaceHolder holder = org.robolectric.util.ReflectionHelpers.getField(v, "mSurfaceHolder");
            boolean create = withSurface.add(v) || !withSurface.remove(v);
            for (android.view.SurfaceHolder.Callback c : shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                if (create) c.surfaceCreated(holder); else c.surfaceDestroyed(holder);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }

    /** Lets the main looper run for the given time, and other threads with it. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    /** The text of the service's floating speaker view (talker, "logging in"...) as the overlay shows it, null when not shown. */
    public static String speakerView() {
        try {
            java.lang.reflect.Field f = com.jaltatix.manager.FloatWindowManager.class.getDeclaredField("speakerView");
            f.setAccessible(true);
            TextView v = (TextView) f.get(PocService.Self.getFloatWindowManager());
            android.view.WindowManager wm = (android.view.WindowManager) PocService.Self.getSystemService(android.content.Context.WINDOW_SERVICE);
            return v != null && ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(v)
                    ? v.getText().toString() : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the other client gets a frame of the type (5 s of the app's time, and up to 10 s more on a slow machine); the frame, or null. */
    public static Object[] await(com.jaltatix.server.WireClient client, int type) {
        for (int t = 0; t < 50; t++) {
            Object[] f = client.await(type, 10);
            if (f != null) return f;
            run(100);
        }
        // A slow machine: wait in real time (at most 10 s more) without moving the clock.
        for (int t = 0; t < 100; t++) {
            Object[] f = client.await(type, 100);
            if (f != null) return f;
            ShadowLooper.idleMainLooper();
        }
        return null;
    }

    /** Runs the app (see run) until the condition holds, at most ms; returns whether it holds. */
    public static boolean until(java.util.function.BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) run(100);
        // On a slow machine the app's threads may still be on their way: wait for them in real time
        // (at most 10 s) without moving the clock further.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return condition.getAsBoolean();
    }

    /** A fix as this machine's location provider (GPS_PROVIDER / NETWORK_PROVIDER) gives it. */
    public static void fix(String provider, double lat, double lng) {
        android.location.Location fix = new android.location.Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The texts a person sees on the screen, in order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
