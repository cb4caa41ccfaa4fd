package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.entity.CountryMap;
import com.jaltatix.server.PocServer;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, choose the server, log out / cancel / exit, as a person does on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private PocServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static String info(MainView mainView) {
        TextView info = mainView.findViewById(R.id.TextView_Info);
        return info == null || !info.isShown() ? null : info.getText().toString();
    }

    static boolean loginScreenShown(MainView mainView) {
        View button = mainView.findViewById(R.id.LoginBtn);
        return button != null && button.isShown();
    }

    static boolean online(MainView mainView) {
        View main = mainView.findViewById(R.id.RelativeLayout_main);
        return PocService.Self.GetCurrentState() == 2 && main != null && main.isShown();
    }

    /** The title of the app's status notification (id 1). */
    static String notificationTitle() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return String.valueOf(shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
    }

    static void fillAndLogin(MainView mainView, String account, String password) {
        ((EditText) mainView.findViewById(R.id.EditText_account)).setText(account);
        ((EditText) mainView.findViewById(R.id.EditText_password)).setText(password);
        mainView.findViewById(R.id.LoginBtn).performClick();
    }

    /** The welcome view shows first; then PocService is started and bound, the login screen shows and the wake-up alarm is armed. */
    @Test
    public void startShowsWelcomeThenLoginScreenWithServiceBoundAndKeepAlive() {
        AppHost.dropSingletons();
        AppHost.bindable(PocService.class);
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        assertNotNull(mainView.findViewById(R.id.ImageView_welcome));
        assertFalse(loginScreenShown(mainView));

        AppHost.run(2000);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PocService.class.getName(), started.getComponent().getClassName());
        assertTrue(PocService.Self.getMainView() == mainView);
        assertTrue(loginScreenShown(mainView));
        assertEquals(mainView.getString(R.string.currentStatus) + mainView.getString(R.string.offline), notificationTitle());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals("com.jaltatix.wakeup", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The alarm's broadcast reaches the keep-alive receiver, which arms the next wake-up.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        AppHost.run(200);
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.getTriggerAtMs() > alarm.getTriggerAtMs());
    }

    /** Empty fields, unknown account and wrong password keep the login screen with the code's text; the right password goes online. */
    @Test
    public void loginShowsErrorTextOrGoesOnline() {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "x");
        assertTrue(AppHost.until(() -> "Wrong password".equals(info(mainView)), 10000));
        mainView.findViewById(R.id.ImageButton_clearPassword).performClick();
        mainView.findViewById(R.id.LoginBtn).performClick();
        assertEquals("Please enter account and password", info(mainView));
        assertEquals(0, PocService.Self.GetCurrentState());

        fillAndLogin(mainView, "nobody", "x");
        assertTrue(AppHost.until(() -> "No such account".equals(info(mainView)), 10000));
        assertTrue(loginScreenShown(mainView));

        ((EditText) mainView.findViewById(R.id.EditText_country)).setText("300.1.2");
        fillAndLogin(mainView, "alice", "alice1");
        AppHost.run(300);
        assertEquals(mainView.getString(R.string.IPError), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PocService.Self.GetCurrentState());

        ((EditText) mainView.findViewById(R.id.EditText_country)).setText("127.0.0.1");
        fillAndLogin(mainView, "alice", "alice1");
        assertTrue(AppHost.until(() -> online(mainView), 10000));
        assertEquals("alice", PocService.Self.GetAccount());
        assertTrue(AppHost.until(() -> AppHost.texts(mainView.getWindow().getDecorView()).contains("Operations"), 3000));
        String online = mainView.getString(R.string.currentStatus) + mainView.getString(R.string.online);
        assertTrue(notificationTitle(), AppHost.until(() -> online.equals(notificationTitle()), 3000));
    }

    /** An empty login on a device whose IMEI the server knows gets the device's account, and logs in with it. */
    @Test
    public void emptyLoginGetsTheAccountOfThisDevicesImei() {
        MainView mainView = AppHost.start();
        shadowOf(mainView.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE); // the person allows it
        EditText account = mainView.findViewById(R.id.EditText_account);
        AppHost.login(mainView, "127.0.0.1", "", "");
        assertTrue(AppHost.until(() -> "bob".equals(account.getText().toString()), 5000));
        assertTrue(AppHost.until(() -> online(mainView), 10000));
        assertEquals("bob", PocService.Self.GetAccount());
    }

    /** A listed region is saved and used for the next login; the custom entry brings back the typed IP. */
    @Test
    public void regionOrCustomIpChoosesTheServer() {
        MainView mainView = AppHost.start();
        Spinner spinner = mainView.findViewById(R.id.Spinner_country);
        EditText area = mainView.findViewById(R.id.EditText_country);
        int custom = CountryMap.getCountry().getCustom();
        int region = custom == 0 ? 1 : 0;

        spinner.setSelection(custom);
        AppHost.run(300);
        area.setText("127.0.0.1");

        spinner.setSelection(region);
        AppHost.run(300);
        assertEquals(PocService.getCountryNames(mainView)[region], area.getText().toString());
        assertEquals(1, (int) AndroidUtil.loadSharedPreferences(mainView, "LoginMode", 0));
        assertEquals(region, PocService.getCountryIndex(mainView));
        assertEquals(PocService.getCountryUrls(mainView)[region], PocService.LoginUrl);
        // The region's server is not reachable from here: the login ends with the connection error.
        fillAndLogin(mainView, "alice", "alice1");
        assertTrue(AppHost.until(() -> "Cannot connect to the server".equals(info(mainView)), 60000));

        spinner.setSelection(custom);
        AppHost.run(300);
        assertEquals("127.0.0.1", area.getText().toString());
        fillAndLogin(mainView, "alice", "alice1");
        assertTrue(AppHost.until(() -> online(mainView), 10000));
    }

    /** Logout in settings goes back to the login screen; Back while logging in cancels; Exit logs out and stops. */
    @Test
    public void logoutCancelAndExit() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertTrue(AppHost.until(() -> online(mainView), 10000));

        mainView.findViewById(R.id.LinearLayout_tab4).performClick();
        AppHost.run(500);
        mainView.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppHost.until(() -> PocService.Self.GetCurrentState() == 0 && loginScreenShown(mainView), 10000));
        assertEquals(mainView.getString(R.string.currentStatus) + mainView.getString(R.string.offline), notificationTitle());

        // A server that takes the connection but never answers keeps the app logging in.
        server.stop();
        server = null;
        try (java.net.ServerSocket silent = silentServer()) {
            fillAndLogin(mainView, "alice", "alice1");
            assertTrue(AppHost.until(() -> PocService.Self.GetCurrentState() == 1, 10000));
            Thread.sleep(1000);   // Back within a second of resuming is ignored
            back(mainView);
            assertTrue(AppHost.until(() -> PocService.Self.GetCurrentState() == 0 && loginScreenShown(mainView), 10000));
        }

        server = serverAgain();
        fillAndLogin(mainView, "alice", "alice1");
        assertTrue(AppHost.until(() -> online(mainView), 10000));
        mainView.findViewById(R.id.RelativeLayout_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppHost.until(mainView::isFinishing, 6000));
        assertEquals(0, PocService.Self.GetCurrentState());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PocService.class.getName(), stopped.getComponent().getClassName());
    }

    /** Back on the login screen asks to press again; a second Back within 2 s exits. */
    @Test
    public void backTwiceOnLoginScreenExits() throws Exception {
        MainView mainView = AppHost.start();
        Thread.sleep(1000);   // Back within a second of resuming is ignored
        back(mainView);
        AppHost.run(300);
        assertEquals(mainView.getString(R.string.pressAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(mainView.isFinishing());
        Thread.sleep(150);   // Back keys less than 100 ms apart count once
        back(mainView);
        assertTrue(mainView.isFinishing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PocService.class.getName(), stopped.getComponent().getClassName());
    }

    /** Takes connections on the PoC port and never answers; the stopped server's port may take a moment to be free. */
    static java.net.ServerSocket silentServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new java.net.ServerSocket(PocEngine.DEFAULT_PORT, 50, java.net.InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Starts the stand-in server again after a stop, once its ports are free. */
    static PocServer serverAgain() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return AppHost.server();
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    static void back(MainView mainView) {
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
