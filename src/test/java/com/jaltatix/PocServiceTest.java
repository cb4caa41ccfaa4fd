package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/** PocService's session rules as MainView shows them: auto-login, a lost connection, a login from elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PocServiceTest {
    private PocServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static String settingsName(MainView mainView) {
        return ((TextView) mainView.getSettingManager().getView().findViewById(R.id.TextView_name)).getText().toString();
    }

    /** Saved credentials log in at start; a lost connection keeps the main view and logs in again once the server is back. */
    @Test
    public void autoLoginAndLoginAgainAfterLostConnection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AndroidUtil.saveSharedPreferences(app, "Account", "alice");
        AndroidUtil.saveSharedPreferences(app, "Password", AndroidUtil.getSha1("alice1"));
        AndroidUtil.saveSharedPreferences(app, "LoginMode", 2);
        AndroidUtil.saveSharedPreferences(app, "Ip", "127.0.0.1");
        MainView mainView = AppHost.start();
        assertTrue(AppHost.until(() -> SessionTest.online(mainView), 10000));

        server.stop();
        server = null;
        assertTrue(AppHost.until(() -> "Cannot connect to the server".equals(settingsName(mainView)), 10000));
        assertTrue(PocService.Self.GetCurrentState() != 2);
        assertTrue(mainView.findViewById(R.id.RelativeLayout_main).isShown());
        assertEquals(mainView.getString(R.string.currentStatus) + mainView.getString(R.string.offline), SessionTest.notificationTitle());

        server = SessionTest.serverAgain();
        assertTrue(AppHost.until(() -> SessionTest.online(mainView), 15000));
    }

    /** A connection lost while Alice talks lets the screen, lit for the call, go dark. */
    @Test
    public void aConnectionLostWhileTalkingLetsTheScreenGoDark() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertTrue(AppHost.until(() -> SessionTest.online(mainView), 10000));
        TalkTest.touch(mainView.findViewById(R.id.Button_SpkBtn), MotionEvent.ACTION_DOWN);
        assertTrue("granted", AppHost.until(PocService::isRecording, 3000));
        assertTrue("the screen is lit while calling", SettingsTest.screenHeld());

        server.stop();
        server = null;
        assertTrue(AppHost.until(() -> PocService.Self.GetCurrentState() == 0, 10000));
        AppHost.run(300);
        assertFalse("the screen goes dark", SettingsTest.screenHeld());
    }

    /** The same account logging in on another device ends this session with the code's text. */
    @Test
    public void loginElsewhereEndsTheSession() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertTrue(AppHost.until(() -> SessionTest.online(mainView), 10000));

        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), PocEngine.DEFAULT_PORT)) {
            PocWire.write(new DataOutputStream(other.getOutputStream()), PocWire.LOGIN, "alice", "alice1");
            assertEquals(PocWire.LOGIN_RESULT, PocWire.read(new DataInputStream(other.getInputStream()))[0]);
            assertTrue(AppHost.until(() -> "Logged in elsewhere".equals(settingsName(mainView)), 10000));
            assertEquals(0, PocService.Self.GetCurrentState());
        }
    }

    /**
     * I. The float text: against a server that does not answer, Login floats "Logging in" over the screen (the overlay
     * permission granted) until the connection drops; without the permission nothing floats, as with the other float views.
     */
    @Test
    public void loggingInFloatsWhileTheServerIsSilent() throws Exception {
        server.stop();
        server = null;
        try (java.net.ServerSocket silent = new java.net.ServerSocket(PocEngine.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            assertEquals(mainView.getString(R.string.logining), AppHost.speakerView());
            silent.accept().close();
            assertTrue(AppHost.until(() -> AppHost.speakerView() == null, 5000));

            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            assertEquals(1, PocService.Self.GetCurrentState());
            assertEquals(null, AppHost.speakerView());
        }
    }
}
