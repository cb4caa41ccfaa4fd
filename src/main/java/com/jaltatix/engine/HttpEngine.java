/*
 * Every request opens a fresh connection through openConnection, writes the body with writeBody,
 * reads the reply with readAll and disconnects in finally, so the singleton holds no state between
 * calls. The String overloads decode the bytes of the first url that answers 200. The Pair
 * overload instead returns headers and body for any status of one url. uploadFile streams part of
 * a file rather than an in-memory array.
 */
package com.jaltatix.engine;

import android.util.Pair;

import com.jaltatix.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP transport of Api over HttpURLConnection. The map holds request header fields, the body
 * is sent as its first length bytes. With several urls they are tried in order (main server,
 * then backups) until one answers with HTTP 200; null means no url did.
 */
public class HttpEngine {
    private static final String TAG = HttpEngine.class.getSimpleName();
    /**
     * Milliseconds, used for both the connect and the read timeout of each attempt, so each
     * unreachable url can cost up to its own timeout before the next one is tried.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    private static HttpEngine instance = null;

    private HttpEngine() {
    }

    public static synchronized HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    public String requestHttp(String[] urls, String method, Map<String, String> header, byte[] body, int length) {
        return requestHttp(urls, method, header, body, length, DEFAULT_TIMEOUT);
    }

    public String requestHttp(String[] urls, String method, Map<String, String> header, byte[] body, int length, int timeout) {
        byte[] data = requestHttpReturnBytes(urls, method, header, body, length, timeout);
        // Decoded as UTF-8; an empty 200 body gives "" rather than null, so callers can tell an
        // empty reply from a failure.
        return data == null ? null : toString(data);
    }

    public String requestHttp(String url, String method, Map<String, String> header, byte[] body, int length) {
        return requestHttp(new String[]{url}, method, header, body, length, DEFAULT_TIMEOUT);
    }

    /**
     * Returns the response header fields and body whatever the status code, null when no
     * response arrived. A null timeout uses the default.
     */
    public Pair<Map<String, List<String>>, byte[]> requestHttp(String url, String method, Map<String, String> header, byte[] body, int length, Integer timeout) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, method, header, timeout == null ? DEFAULT_TIMEOUT : timeout);
            writeBody(connection, body, length);
            int code = connection.getResponseCode();
            Log.i(TAG, "requestHttp:" + url + " code:" + code);
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so those
            // bodies come from the error stream; a null error stream (no body) becomes an empty
            // array.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            return new Pair<Map<String, List<String>>, byte[]>(connection.getHeaderFields(), data);
        } catch (Exception e) {
            Log.e(TAG, "requestHttp:" + url + " " + e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public byte[] requestHttpReturnBytes(String[] urls, String method, Map<String, String> header, byte[] body, int length) {
        return requestHttpReturnBytes(urls, method, header, body, length, DEFAULT_TIMEOUT);
    }

    public byte[] requestHttpReturnBytes(String url, String method, Map<String, String> header, byte[] body, int length) {
        return requestHttpReturnBytes(new String[]{url}, method, header, body, length, DEFAULT_TIMEOUT);
    }

    private byte[] requestHttpReturnBytes(String[] urls, String method, Map<String, String> header, byte[] body, int length, int timeout) {
        // Each url gets its own connection and full timeout, and the body is written again for
        // every attempt; null entries are skipped.
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            HttpURLConnection connection = null;
            try {
                connection = openConnection(url, method, header, timeout);
                writeBody(connection, body, length);
                int code = connection.getResponseCode();
                // Only exactly 200 ends the loop; any other status, including 201 or 204, moves on
                // to the next url.
                if (code == HttpURLConnection.HTTP_OK) {
                    return readAll(connection.getInputStream());
                }
                Log.e(TAG, "request:" + url + " code:" + code);
            } catch (Exception e) {
                Log.e(TAG, "request:" + url + " " + e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached when the array is empty, every entry is null or every url failed.
        return null;
    }

    /**
     * Sends the first length bytes of the file as the request body.
     */
    public String uploadFile(String url, String method, Map<String, String> header, File file, long length) {
        HttpURLConnection connection = null;
        InputStream fileIn = null;
        try {
            connection = openConnection(url, method, header, DEFAULT_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the body without buffering it and sets Content-Length
            // to length; writing fewer or more bytes than that makes the request fail.
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            fileIn = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long remain = length;
            while (remain > 0) {
                // Reads at most 8192 bytes and never past length; length 20000 is sent as 8192,
                // 8192 and 3616 bytes, and a file longer than length is cut off there.
                int read = fileIn.read(buffer, 0, (int) Math.min(buffer.length, remain));
                // A file shorter than length would leave the fixed-length stream short, so it
                // becomes an IOException and the method returns null.
                if (read < 0) {
                    throw new IOException("file shorter than " + length + ": " + file);
                }
                out.write(buffer, 0, read);
                remain -= read;
            }
            out.flush();
            out.close();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return toString(readAll(connection.getInputStream()));
            }
            Log.e(TAG, "uploadFile:" + url + " code:" + code);
        } catch (Exception e) {
            Log.e(TAG, "uploadFile:" + url + " " + e.toString());
        } finally {
            // Closed in finally because a failed write or response read skips the normal path.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    Log.e(TAG, "uploadFile:" + e.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private HttpURLConnection openConnection(String url, String method, Map<String, String> header, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        // A null map adds no fields, and entries with null values are skipped.
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getValue() != null) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return connection;
    }

    private void writeBody(HttpURLConnection connection, byte[] body, int length) throws IOException {
        // Only POST sends a body; a body given with any other method is ignored. The length must
        // not exceed body.length, or write throws and the attempt counts as failed.
        if (body == null || !"POST".equals(connection.getRequestMethod())) {
            return;
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(length);
        OutputStream out = connection.getOutputStream();
        out.write(body, 0, length);
        out.flush();
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            // The stream is closed even when a read throws; the caller disconnects the connection
            // afterwards.
            in.close();
        }
        return bytes.toByteArray();
    }

    private static String toString(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }
}
