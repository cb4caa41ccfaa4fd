/*
 * Replaces LocalSocket through a Robolectric shadow, so the app's serial bridge reads from a pipe
 * the test writes to and writes into a byte buffer the test inspects. Each test plays the
 * provisioning tool's side: a command pair (0x59, then 0x03 to write or 0x02 to read), a wait for
 * the app's 33-byte reply, the byte 'O', and for a write a 4-byte big-endian length followed by
 * key=value lines. The app is then run until a stored preference, a file or screen text shows the
 * result. Every socket instance shares the static streams, which are rebuilt before each test.
 */
package com.jaltatix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.SettingsTest;
import com.jaltatix.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** A provisioning tool on the T3801's serial port writes the dealer account, the server address and the account; the app logs in there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UartDeviceTest.SerialPort.class)
public class UartDeviceTest {

    /** The host's serial bridge socket "uartparadown" (the firmware's), with the tool at its other end. */
    @Implements(LocalSocket.class)
    public static class SerialPort {
        /**
         * Static because Robolectric makes a shadow for each LocalSocket, and every instance the
         * app opens must reach these same streams.
         */
        static PipedOutputStream tool;
        static PipedInputStream app;
        static ByteArrayOutputStream fromApp;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            // Any other socket name fails, so only the bridge gets the pipes.
            if (!"uartparadown".equals(endpoint.getName())) throw new IOException("no socket " + endpoint.getName());
        }

        @Implementation
        protected InputStream getInputStream() { return app; }

        @Implementation
        protected OutputStream getOutputStream() { return fromApp; }

        /**
         * A close leaves the pipes usable for the rest of the test.
         */
        @Implementation
        protected void close() {}
    }

    private com.jaltatix.server.PocServer server;

    @Before
    public void setUp() throws IOException {
        server = AppHost.server();
        SerialPort.tool = new PipedOutputStream();
        // The 4096-byte buffer is well above any write here, so the tool's write does not wait on
        // the app's reader.
        SerialPort.app = new PipedInputStream(SerialPort.tool, 4096);
        SerialPort.fromApp = new ByteArrayOutputStream();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The tool sends the bytes; the app, which polls the port once a second, runs until the condition holds (at most 10 s). */
    static void tool(byte[] bytes, BooleanSupplier until) throws IOException {
        SerialPort.tool.write(bytes);
        SerialPort.tool.flush();
        long end = System.currentTimeMillis() + 10000;
        // Each step advances the app's clock 100 ms and sleeps 50 ms of real time so the app's own
        // threads can read the pipe. After 10 s it gives up silently and the caller's assertions
        // report the failure.
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(100);
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
        // One more step, so that work queued as the condition became true gets to run.
        AppHost.run(100);
    }

    /** The tool's write: the "write" handshake, verified, then the content; the app runs until the condition holds. */
    static void write(String content, BooleanSupplier until) throws IOException {
        // Only reply bytes written after this mark count toward the 33.
        int answered = SerialPort.fromApp.size();
        tool(new byte[] {0x59, 0x03}, () -> SerialPort.fromApp.size() >= answered + 33);
        // Waits until the app has drained the pipe, that is, has read the 'O'.
        tool(new byte[] {'O'}, UartDeviceTest::consumed);
        AppHost.run(300);
        byte[] bytes = content.getBytes();
        tool(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array(), until);
    }

    static boolean consumed() {
        // An IOException counts as drained so the wait does not run to its 10 s limit.
        try { return SerialPort.app.available() == 0; } catch (IOException e) { return true; }
    }

    @Test
    public void theToolWritesDealerAccountServerAddressAndAccount() throws Exception {
        // Set before start so the app comes up as the model the serial tool serves.
        ShadowBuild.setModel("T3801");
        MainView mainView = AppHost.start();
        // The instance created during start, kept so the test can read what was spoken.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The first byte the app writes, before any tool input, is the baud request.
        assertEquals("9600 baud asked for", 2, SerialPort.fromApp.toByteArray()[0]);
        write("dis_user=dealer7\ndis_pwd=secret7\nurl=127.0.0.1\nuser=carol\npwd=carol1\n",
                () -> "127.0.0.1".equals(AndroidUtil.loadSharedPreferences(mainView, Constant.URL, "")));
        byte[] answer = SerialPort.fromApp.toByteArray();
        assertEquals("handshake accepted", 0x4B, answer[1]);
        // 34 is the baud byte, the 0x4B acceptance and 32 bytes of dealer account and password.
        assertEquals("then the 32-byte dealer account and password", 1 + 1 + 32, answer.length);
        assertEquals("dealer7", AndroidUtil.loadSharedPreferences(mainView, Constant.DisUser, ""));
        assertEquals("127.0.0.1", AndroidUtil.loadSharedPreferences(mainView, Constant.URL, ""));
        assertEquals("carol", AndroidUtil.loadSharedPreferences(mainView, "Account", ""));
        String spoken = String.valueOf(shadowOf(tts).getSpokenTextList());
        assertTrue(spoken, spoken.contains(mainView.getString(R.string.WritedDealerAccountSuccessfully)));
        assertTrue(spoken, spoken.contains(mainView.getString(R.string.WritedDealerPasswordSuccessfully)));
        assertTrue(spoken, spoken.contains(mainView.getString(R.string.WritedServerAddressSuccessfully)));
        // The Operations text shows that the login at the written address succeeded.
        assertTrue("Carol logs in at the written address", AppHost.until(() -> AppHost.texts(mainView.getWindow().getDecorView()).contains("Operations"), 5000));
    }

    /** The serial link may hand the tool's write over in pieces, here its first three bytes alone; the app takes it whole. */
    @Test
    public void aWriteThatArrivesInPiecesIsTakenWhole() throws Exception {
        ShadowBuild.setModel("T3801");
        MainView mainView = AppHost.start();
        byte[] bytes = "dis_user=dealer7\nurl=127.0.0.1\n".getBytes();
        byte[] packet = ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array();
        int answered = SerialPort.fromApp.size();
        tool(new byte[] {0x59, 0x03}, () -> SerialPort.fromApp.size() >= answered + 33);
        tool(new byte[] {'O'}, UartDeviceTest::consumed);
        AppHost.run(300);
        // The 31-byte content gives the prefix 00 00 00 1F. This piece holds only 00 00 00, and
        // the pipe is drained and the app run 300 ms more before the 1F and the content follow.
        tool(Arrays.copyOfRange(packet, 0, 3), UartDeviceTest::consumed);
        AppHost.run(300);
        tool(Arrays.copyOfRange(packet, 3, packet.length),
                () -> "127.0.0.1".equals(AndroidUtil.loadSharedPreferences(mainView, Constant.URL, "")));
        assertEquals("dealer7", AndroidUtil.loadSharedPreferences(mainView, Constant.DisUser, ""));
        assertEquals("127.0.0.1", AndroidUtil.loadSharedPreferences(mainView, Constant.URL, ""));
    }

    /** The Wi-Fi that the tool writes is what it reads back, kept in the app's own storage, not on shared storage. */
    @Test
    public void theToolReadsBackTheWifiItWroteFromTheAppsOwnStorage() throws Exception {
        ShadowBuild.setModel("T3801");
        MainView mainView = AppHost.start();
        // The file wifi0.txt appearing in the app's files directory is the sign the write was
        // stored.
        write("ssid0=Lab\nwifipwd0=labpass1\nwificipther0=1\n", () -> new File(mainView.getFilesDir(), "wifi0.txt").exists());
        int answered = SerialPort.fromApp.size();
        tool(new byte[] {0x59, 0x02}, () -> SerialPort.fromApp.size() >= answered + 33);
        // The text starts after the 33-byte reply and 4 more bytes, so at least one text byte must
        // arrive.
        tool(new byte[] {'O'}, () -> SerialPort.fromApp.size() > answered + 37);
        String read = new String(SerialPort.fromApp.toByteArray(), answered + 37, SerialPort.fromApp.size() - answered - 37);
        assertTrue(read, read.contains("ssid0=Lab") && read.contains("wifipwd0=labpass1"));
        // Nothing with that name lands on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "wifi0.txt").exists());
    }

    /** Outside China in the country-list mode (here at a provisioned address), a setting group asks for the password of an account that has an app password; it opens directly for one that has none. */
    @Test
    public void aSettingGroupAsksForTheAppPasswordOfAnAccountThatHasOne() throws Exception {
        ShadowBuild.setModel("T3801");
        MainView mainView = AppHost.start();
        // Only the server and the account are written; the wait ends when the main screen shows.
        write("url=127.0.0.1\nuser=carol\npwd=carol1\n", () -> AppHost.texts(mainView.getWindow().getDecorView()).contains("Operations"));
        SettingsTest.tap(mainView, mainView.getString(R.string.setting));
        // the page has all its groups (the privileges' Patrol group comes last) before one is opened
        assertTrue("with carol's Patrol group", AppHost.until(() -> AppHost.texts(mainView.getWindow().getDecorView()).contains("Patrol"), 5000));
        SettingsTest.tap(mainView, "Voice");
        assertTrue("carol's password asked for", AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText_auth)).setText("alice1");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.run(300);
        // A wrong password only shows a toast; the Voice group's busy-alert switch stays hidden.
        assertEquals(mainView.getString(R.string.IncorrectPassword), ShadowToast.getTextOfLatestToast());
        assertFalse(mainView.findViewById(R.id.Switch_busyAlert).isShown());
        ((EditText) dialog.findViewById(R.id.EditText_auth)).setText("carol1");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.run(300);
        assertTrue("the right one opens the group", mainView.findViewById(R.id.Switch_busyAlert).isShown());

        // the tool writes alice while carol is online; the open group stays the one of its name
        write("user=alice\npwd=alice1\n", () -> "alice".equals(PocService.Self.GetAccount()) && PocService.Self.isOnLine());
        assertTrue(AppHost.until(() -> "alice".equals(PocService.Self.GetAccount()) && PocService.Self.isOnLine(), 10000));
        SettingsTest.tap(mainView, mainView.getString(R.string.setting));
        assertTrue("with alice's Patrol group", AppHost.until(() -> AppHost.texts(mainView.getWindow().getDecorView()).contains("Patrol"), 5000));
        assertTrue("Voice still open", mainView.findViewById(R.id.Switch_busyAlert).isShown());
        // The Display group is still closed before it is tapped.
        assertFalse(mainView.findViewById(R.id.Switch_ShowOfflineUser).isShown());
        SettingsTest.tap(mainView, "Display");
        assertTrue("alice has none: the group opens", AppHost.until(() -> mainView.findViewById(R.id.Switch_ShowOfflineUser).isShown(), 3000));
        // No password dialog appears for an account without an app password.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
