package com.jaltatix.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * J28: the version file's rule and the apk download. Api reads the version file from fixed public
 * hosts, so the file's text is given here and the apk comes from a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void theVersionFileGivesVersionNameAndUrlAndABrokenOneGivesNothing() {
        HashMap<String, String> info = UpdateManager.parseXml(
                "\n<update>\n  <version> 125 </version>\n  <name>RadioTrunk.apk</name>\n  <url>http://h/RadioTrunk.apk</url>\n</update>\n");
        assertEquals(125, UpdateManager.parseInt(info.get("version")));
        assertEquals("RadioTrunk.apk", info.get("name"));
        assertEquals("http://h/RadioTrunk.apk", info.get("url"));

        assertTrue(UpdateManager.parseXml(null).isEmpty());
        assertEquals("no version: not newer than any", -1, UpdateManager.parseInt(UpdateManager.parseXml("<html><body>Not Found").get("version")));
        assertEquals(-1, UpdateManager.parseInt("12a"));
    }

    @Test
    public void theApkIsSavedWholeOrNotAtAll() throws Exception {
        final byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(apk); }
        });
        http.createContext("/short.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(apk, 0, 100); }
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download");
            File file = new File(dir, "app.apk");
            assertTrue(UpdateManager.download(base + "/app.apk", file, null));
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

            File missing = new File(dir, "missing.apk");
            assertFalse("404", UpdateManager.download(base + "/missing.apk", missing, null));
            assertFalse(missing.exists());
            File cut = new File(dir, "short.apk");
            assertFalse("cut short", UpdateManager.download(base + "/short.apk", cut, null));
            assertFalse(cut.exists());
            assertEquals("no temporary file is left", 1, dir.listFiles().length);
        } finally {
            http.stop(0);
        }
    }
}
