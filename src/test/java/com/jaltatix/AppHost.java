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

    public static MainView start() {
        bindable(PocService.class);
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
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

    /** Lets the main looper run for the given time, and other threads with it. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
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
