package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
}
