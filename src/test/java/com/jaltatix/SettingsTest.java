package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltatix.common.Constant;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J26 change settings, J27 assign hardware keys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PocServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The view showing the text, or null. */
    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text where a person would: its nearest clickable row. */
    public static void tap(MainView mainView, String text) {
        View v = withText(mainView.getWindow().getDecorView(), text);
        assertNotNull(text + " shown", v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppHost.run(300);
    }

    public static MainView settingsPage(String group) {
        MainView mainView = AppHost.start();
        View login = mainView.findViewById(R.id.LoginBtn);
        if (login != null && login.isShown()) AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        tap(mainView, mainView.getString(R.string.setting));
        tap(mainView, group);
        return mainView;
    }

    /** J26: a switch turned on the Settings page shows the same way after the app starts again. */
    @Test
    public void aSettingChangedIsKeptAcrossARestart() {
        MainView mainView = settingsPage("Voice");
        CompoundButton busyAlert = mainView.findViewById(R.id.Switch_busyAlert);
        boolean before = busyAlert.isChecked();
        tap(mainView, "Busy alert");
        assertEquals(!before, busyAlert.isChecked());
        mainView.finish();
        AppHost.run(300);

        MainView again = settingsPage("Voice");
        assertTrue(((View) again.findViewById(R.id.Switch_busyAlert)).isShown());
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.Switch_busyAlert)).isChecked());
    }

    /** J27: a key pressed in the "Customize PTT button" dialog becomes the PTT key. */
    @Test
    public void aCustomizedKeyTalks() throws Exception {
        WireClient bob = new WireClient("bob", "bob1");
        try {
            MainView mainView = settingsPage("Other");
            tap(mainView, "Customize PTT button");
            Dialog dialog = ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
            AppHost.run(300);
            assertFalse("the dialog closes on the key", dialog.isShowing());

            mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
            Object[] talker = bob.await(PocWire.TALKER_START, 5000);
            assertNotNull("the new key talks", talker);
            assertEquals("Alice", talker[2]);
            mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
            assertNotNull("its release ends the talk", bob.await(PocWire.TALKER_END, 5000));
        } finally {
            bob.close();
        }
    }

    /** J26 Map = Google, then the Map tab: Play services' renderer is absent here, and the page says so as on such a device. */
    @Test
    public void googleMapWithoutPlayServicesSaysSo() {
        MainView mainView = settingsPage("Display");
        Spinner maps = mainView.findViewById(R.id.Spinner_map);
        for (int i = 0; i < maps.getCount(); i++) if ("Google".equals(maps.getItemAtPosition(i))) maps.setSelection(i);
        AppHost.run(300);
        mainView.findViewById(R.id.LinearLayout_tab2).performClick();
        AppHost.run(500);
        assertTrue(mainView.isShowingMap());
        String page = AppHost.texts(mainView.getWindow().getDecorView());
        assertTrue(page, page.contains("won't run without Google Play services"));
    }

    /** J26: the QR code icon (shown where provisioning enables it) shows a code that reads as the account. */
    @Test
    public void myQRCodeReadsAsTheAccount() throws Exception {
        AndroidUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), Constant.EnableQRCode, true);
        MainView mainView = settingsPage("Other");
        mainView.findViewById(R.id.ImageView_qrcode).performClick();
        mainView.onWindowFocusChanged(true); // the app in front shows the dialog it queued
        AppHost.run(300);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        Bitmap qr = ((BitmapDrawable) ((ImageView) custom.getChildAt(0)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("alice", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
    }
}
