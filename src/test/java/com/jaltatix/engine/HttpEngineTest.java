/*
 * Starts a fresh HttpServer on a loopback port before each test, with three contexts that answer
 * 200, 500 and 404, and stops it afterwards. The tests call the HttpEngine singleton against that
 * server. They check the exact text the /echo context builds from the request method, the UserId
 * header and the body bytes it received. The 200 echo shows what was sent. The 500 and 404
 * contexts, plus a port with nothing listening, show which failures the engine turns into null and
 * which it still returns.
 */
package com.jaltatix.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpEngine, the transport of Api, against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    /**
     * Recreated before every test, so each test gets its own listener and port.
     */
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // base is built afterwards from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers 200 with "<method> <UserId header> <body>" and an Echo header.
        server.createContext("/echo", ex -> reply(ex, 200,
                ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("UserId") + " " + new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        server.createContext("/fail", ex -> reply(ex, 500, "down"));
        server.createContext("/missing", ex -> reply(ex, 404, "no such picture"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for exchanges still open.
        server.stop(0);
    }

    @Test
    public void headersAndBodyGoBothWays() throws Exception {
        HttpEngine engine = HttpEngine.getInstance();
        Map<String, String> header = new HashMap<>();
        header.put("UserId", "42");
        header.put("Name", null); // a null value is left out, not sent as "null"
        byte[] body = "hello world, not this".getBytes(StandardCharsets.UTF_8);
        // Only the first length bytes are the body (Api.sendException sends data, data.length).
        assertEquals("POST 42 hello world", engine.requestHttp(base + "/echo", "POST", header, body, 11));
        // With a null body and length 0 nothing follows the second space, so the bytes are "POST
        // 42 " with its trailing space; the Name entry with a null value is still absent.
        assertArrayEquals("POST 42 ".getBytes(StandardCharsets.UTF_8),
                engine.requestHttpReturnBytes(base + "/echo", "POST", header, null, 0));

        // uploadFile sends the first length bytes of the file (Api.uploadFile / uploadPicture).
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("photo-bytes-and-more".getBytes(StandardCharsets.UTF_8));
        }
        // The file holds 20 bytes and the first 11 are "photo-bytes", so only those reach the
        // server and come back in the echo.
        assertEquals("POST 42 photo-bytes", engine.uploadFile(base + "/echo", "POST", header, file, 11));
        assertNull("a file shorter than length is an error", engine.uploadFile(base + "/echo", "POST", header, file, 100));
        // A 500 answer gives null from uploadFile too.
        assertNull(engine.uploadFile(base + "/fail", "POST", header, file, 5));
    }

    @Test
    public void urlListFallsBackUntilOneAnswers200() throws Exception {
        HttpEngine engine = HttpEngine.getInstance();
        String refused = "http://127.0.0.1:" + freePort() + "/echo";
        // Api.getPictureAddr / login address: main server, then backups; a refused or non-200 one is skipped.
        assertEquals("POST null ", engine.requestHttp(new String[]{refused, null, base + "/fail", base + "/echo"}, "POST", null, null, 0, 3000));
        // Entries are tried in order: above, the refused port, the null entry and the 500 are
        // passed over, and here a 404 is passed over as well. With no header map the echo reads
        // "POST null ", because the absent UserId header is printed as null.
        assertArrayEquals("POST null ".getBytes(StandardCharsets.UTF_8),
                engine.requestHttpReturnBytes(new String[]{base + "/missing", base + "/echo"}, "POST", null, null, 0));
        // When no entry answers 200 the result is null, whether the last failure is a refused
        // connection, a 500 or a 404.
        assertNull(engine.requestHttp(new String[]{refused, base + "/fail", base + "/missing"}, "POST", null, null, 0));
        // A single URL answering 500 also gives null.
        assertNull(engine.requestHttp(base + "/fail", "POST", null, null, 0));
    }

    @Test
    public void pairOverloadReturnsHeadersAndBodyWhateverTheCode() throws Exception {
        HttpEngine engine = HttpEngine.getInstance();
        Map<String, String> header = new HashMap<>();
        header.put("UserId", "7");
        // The last argument is cast to Integer so that null can be passed; the same overload takes
        // 3000 at the /missing call below.
        Pair<Map<String, List<String>>, byte[]> ok = engine.requestHttp(base + "/echo", "POST", header, "abc".getBytes(StandardCharsets.UTF_8), 3, (Integer) null);
        assertEquals("POST 7 abc", new String(ok.second, StandardCharsets.UTF_8));
        // Response headers come back in the map, keyed by name; reply sets Echo to the context
        // path without its leading slash.
        assertEquals("echo", ok.first.get("Echo").get(0));
        Pair<Map<String, List<String>>, byte[]> missing = engine.requestHttp(base + "/missing", "POST", null, null, 0, 3000);
        // Unlike the String-returning overloads, a 404 still yields its body and headers.
        assertEquals("no such picture", new String(missing.second, StandardCharsets.UTF_8));
        assertEquals("missing", missing.first.get("Echo").get(0));
        // Only when no response arrives, as with the freshly closed port, is the Pair itself null.
        assertNull("no response at all", engine.requestHttp("http://127.0.0.1:" + freePort() + "/", "POST", null, null, 0, 3000));
    }

    /**
     * Builds every answer in a fixed order: the Echo header, then status and fixed length, then
     * the body. sendResponseHeaders must come before the body is written, and closing the body
     * stream ends the exchange. For /missing the header is "missing" and the length is 15.
     */
    private static void reply(HttpExchange ex, int code, String text) throws java.io.IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Echo", ex.getHttpContext().getPath().substring(1));
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * Reads the request body to end of stream in 1024-byte chunks and returns all of it.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    /**
     * Binds port 0 to learn a free port, then closes the socket, so a connection to that port is
     * normally refused.
     */
    private static int freePort() throws java.io.IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
