package com.jaltatix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.speech.tts.TextToSpeech;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.R;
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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/** J34: a provisioning tool on the T3801's serial port writes the dealer account, the server address and the account; the app logs in there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UartDeviceTest.SerialPort.class)
public class UartDeviceTest {

    /** The host's serial bridge socket "uartparadown" (the firmware's), with the tool at its other end. */
    @Implements(LocalSocket.class)
    public static class SerialPort {
        static PipedOutputStream tool;
        static PipedInputStream app;
        static ByteArrayOutputStream fromApp;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            if (!"uartparadown".equals(endpoint.getName())) throw new IOException("no socket " + endpoint.getName());
        }

        @Implementation
        protected InputStream getInputStream() { return app; }

        @Implementation
        protected OutputStream getOutputStream() { return fromApp; }

        @Implementation
        protected void close() {}
    }

    private com.jaltatix.server.PocServer server;

    @Before
    public void setUp() throws IOException {
        server = AppHost.server();
        SerialPort.tool = new PipedOutputStream();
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
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(100);
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
        AppHost.run(100);
    }

    static boolean consumed() {
        try { return SerialPort.app.available() == 0; } catch (IOException e) { return true; }
    }

    @Test
    public void theToolWritesDealerAccountServerAddressAndAccount() throws Exception {
        ShadowBuild.setModel("T3801");
        MainView mainView = AppHost.start();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("9600 baud asked for", 2, SerialPort.fromApp.toByteArray()[0]);

        tool(new byte[] {0x59, 0x03}, () -> SerialPort.fromApp.size() >= 34); // "write" handshake
        byte[] answer = SerialPort.fromApp.toByteArray();
        assertEquals("handshake accepted", 0x4B, answer[1]);
        assertEquals("then the 32-byte dealer account and password", 1 + 1 + 32, answer.length);
        tool(new byte[] {'O'}, UartDeviceTest::consumed); // verified
        AppHost.run(300);

        byte[] content = "dis_user=dealer7\ndis_pwd=secret7\nurl=127.0.0.1\nuser=carol\npwd=carol1\n".getBytes();
        tool(ByteBuffer.allocate(4 + content.length).putInt(content.length).put(content).array(),
                () -> "127.0.0.1".equals(AndroidUtil.loadSharedPreferences(mainView, Constant.URL, "")));

        assertEquals("dealer7", AndroidUtil.loadSharedPreferences(mainView, Constant.DisUser, ""));
        assertEquals("127.0.0.1", AndroidUtil.loadSharedPreferences(mainView, Constant.URL, ""));
        assertEquals("carol", AndroidUtil.loadSharedPreferences(mainView, "Account", ""));
        String spoken = String.valueOf(shadowOf(tts).getSpokenTextList());
        assertTrue(spoken, spoken.contains(mainView.getString(R.string.WritedDealerAccountSuccessfully)));
        assertTrue(spoken, spoken.contains(mainView.getString(R.string.WritedDealerPasswordSuccessfully)));
        assertTrue(spoken, spoken.contains(mainView.getString(R.string.WritedServerAddressSuccessfully)));
        assertTrue("Carol logs in at the written address", AppHost.until(() -> AppHost.texts(mainView.getWindow().getDecorView()).contains("Operations"), 5000));
    }
}
