/*
 * Drives the logged-in app under Robolectric against a loopback PoC server and a second wire
 * client, bob, to check SOS in both directions. A held SOS key or a held floating SOS button must
 * reach bob as a group chat message. An SOS that bob sends must raise a dialog, a looping alarm
 * and the map page. Each test first calls loggedIn, which logs alice in and only then connects
 * bob; tearDown closes bob before stopping the server that setUp started. Time moves only through
 * AppHost.run, so hold thresholds and server round trips happen inside those calls.
 */
package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Locale;

/** Raise SOS by holding the SOS key or the floating SOS button, receive another member's SOS. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    /**
     * The key code the key tests store under the CustomSOSKeyCode preference, so the app takes it
     * as the SOS key; key() sends events with it.
     */
    private static final int SOS_KEY = KeyEvent.KEYCODE_F9;
    private PocServer server;
    /**
     * Set only inside loggedIn, so it is still null if a test fails before login; tearDown checks
     * for that before closing it.
     */
    private WireClient bob;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, stopped again in tearDown.
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        if (bob != null) bob.close();
        server.stop();
    }

    private MainView loggedIn() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertEquals(2, mainView.getService().GetCurrentState());
        bob = new WireClient("bob", "bob1");
        return mainView;
    }

    /**
     * Sends one SOS_KEY event with repeat count 0 and does not advance time; callers run the clock
     * themselves between the down and up events.
     */
    private static void key(MainView mainView, int action) {
        mainView.dispatchKeyEvent(new KeyEvent(action, SOS_KEY));
    }

    @Test
    public void holdingTheSosKeySendsSosToTheGroup() throws Exception {
        MainView mainView = loggedIn();
        // The key the person bound as SOS key (Settings, customise SOS button).
        AndroidUtil.saveSharedPreferences(mainView, "CustomSOSKeyCode", SOS_KEY);
        // The fix the app keeps and later puts into the SOS text as "SOS:lat,lon".
        AppHost.fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);

        // The 1500 ms between down and up is what makes this press an SOS; the next test shows
        // that 300 ms sends nothing.
        key(mainView, KeyEvent.ACTION_DOWN);
        AppHost.run(1500);
        key(mainView, KeyEvent.ACTION_UP);
        // Waits up to 5 s for bob's next incoming chat; null means none came.
        Object[] chat = bob.await(PocWire.CHAT_IN, 5000);
        assertNotNull("bob gets alice's SOS", chat);
        assertEquals(1, chat[1]);                  // sent to a group,
        assertEquals(1L, chat[2]);                 // alice's active group Operations,
        assertEquals(1002L, chat[3]);              // by alice,
        assertEquals(1002, chat[5]);               // as an SOS chat
        // with alice's last fix, which the app keeps as floats
        assertEquals(String.format(Locale.ENGLISH, "SOS:%.6f,%.6f", 31.2304f, 121.4737f), chat[6]);
    }

    @Test
    public void releasingBeforeTheHoldTimeCancelsAndRepeatsDoNotRestartIt() throws Exception {
        MainView mainView = loggedIn();
        AndroidUtil.saveSharedPreferences(mainView, "CustomSOSKeyCode", SOS_KEY);

        // A short press sends nothing.
        key(mainView, KeyEvent.ACTION_DOWN);
        // A 300 ms press followed by 1500 ms idle: the hold never reaches its threshold, so bob
        // sees no chat within 500 ms.
        AppHost.run(300);
        key(mainView, KeyEvent.ACTION_UP);
        AppHost.run(1500);
        assertNull(bob.await(PocWire.CHAT_IN, 500));

        // Held with key repeats: the hold counts from the first press, and one SOS goes out.
        key(mainView, KeyEvent.ACTION_DOWN);
        // The count from the first ACTION_DOWN reaches 1200 ms at release, but only 600 ms if the
        // repeat event had restarted it.
        AppHost.run(600);
        // A KeyEvent with repeat count 1, the form Android gives a key that is still held.
        mainView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, SOS_KEY, 1));
        AppHost.run(600);
        key(mainView, KeyEvent.ACTION_UP);
        assertNotNull(bob.await(PocWire.CHAT_IN, 2000));
        // Another 1500 ms with no second chat shows the single hold produced exactly one SOS.
        AppHost.run(1500);
        assertNull(bob.await(PocWire.CHAT_IN, 500));
    }

    @Test
    public void holdingTheFloatingSosButtonSendsSos() throws Exception {
        MainView mainView = loggedIn();
        // The person allows drawing over other apps and turns on the floating SOS button.
        ShadowSettings.setCanDrawOverlays(true);
        // Opens the fourth tab, where Switch_displaySOS lives.
        mainView.findViewById(R.id.LinearLayout_tab4).performClick();
        AppHost.run(300);
        CompoundButton display = mainView.findViewById(R.id.Switch_displaySOS);
        // Turns the switch off if it was saved on, then clicks once, so it always ends on and the
        // turn-on path runs whatever the stored state.
        if (display.isChecked()) display.performClick();
        display.performClick();
        AppHost.run(300);
        WindowManager wm = (WindowManager) mainView.getService().getSystemService(Context.WINDOW_SERVICE);
        View sos = null;
        // Robolectric's window manager shadow lists the views added as windows; the floating
        // button is the TextView reading SOS.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView && "SOS".contentEquals(((TextView) v).getText())) sos = v;
        }
        assertNotNull("floating SOS button", sos);

        // Touch down at (5,5), 1500 ms of clock, then touch up: the same hold as the key test,
        // applied to the overlay view.
        sos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHost.run(1500);
        sos.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        Object[] chat = bob.await(PocWire.CHAT_IN, 5000);
        assertNotNull("bob gets alice's SOS", chat);
        assertEquals(1002, chat[5]);
    }

    /** The floating SOS button turned on before the overlay permission is granted floats once the person grants it and comes back. */
    @Test
    public void theFloatingSosButtonFloatsOnceTheOverlayPermissionIsGranted() throws Exception {
        MainView mainView = loggedIn();
        mainView.findViewById(R.id.LinearLayout_tab4).performClick();
        AppHost.run(300);
        CompoundButton display = mainView.findViewById(R.id.Switch_displaySOS);
        // Switched on while overlay permission is still off, so the app has no window to add yet.
        if (!display.isChecked()) display.performClick();
        AppHost.run(300);
        assertFalse("no permission yet, nothing floats", sosFloats(mainView));

        // The person allows drawing over other apps in Android's settings and comes back.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(mainView);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(mainView);
        AppHost.run(300);
        assertTrue("floating SOS button", sosFloats(mainView));
    }

    /**
     * The same window scan as the floating button test, reduced to a yes or no, looked up through
     * the service's WINDOW_SERVICE.
     */
    private static boolean sosFloats(MainView mainView) {
        WindowManager wm = (WindowManager) mainView.getService().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView && "SOS".contentEquals(((TextView) v).getText())) return true;
        }
        return false;
    }

    @Test
    public void anotherMembersSosIsShownAndSounded() throws Exception {
        MainView mainView = loggedIn();
        PocService service = mainView.getService();
        // bob sends group 1 a chat with code 1002 and text SOS, the shape alice's own SOS takes in
        // the key test.
        bob.chat(1L, true, 1002, "SOS");
        // Polls up to 5 s until the service has recorded any SOS sender.
        AppHost.until(() -> !service.getSOSUserIds().isEmpty(), 5000);
        assertTrue(service.getSOSUserIds().contains(bob.userId));
        // An extra 300 ms lets the dialog show before the shown dialogs are read.
        AppHost.run(300);
        String shown = "";
        // Joins the texts of every dialog still showing, so a failed assertion prints what was on
        // screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown += AppHost.texts(d.getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains("SOS") && shown.contains("Bob"));
        assertNotNull("alarm loops", service.getSoundPlayManager().getLoopPlayFag(6));
        assertTrue("map page opened on the sender", mainView.isShowingMap());
    }
}
