/*
 * Connects a TCP socket to the loopback address on PocEngine.DEFAULT_PORT and starts a daemon
 * thread that decodes each incoming PocWire frame into a queue. It then logs in and keeps the user
 * id the server returns. Sends are written on the caller's thread. Reads take frames off the queue
 * with a timeout, and await throws away frames of other types until its deadline. The reader stops
 * at the first IOException from PocWire.read, which is how close ends it.
 */
package com.jaltatix.server;

import com.jaltatix.PocEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another PoC client for tests: speaks PocWire to the stand-in server on loopback, frames read by a thread. */
public class WireClient implements Closeable {
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Unbounded, so the reader never blocks on add, and frames nobody reads stay queued.
     */
    private final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<Object[]>();
    public final long userId;

    /** Logs in; throws if the server refuses. */
    public WireClient(String account, String password) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), PocEngine.DEFAULT_PORT);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) frames.add(PocWire.read(in));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "WireClient-" + account);
        reader.setDaemon(true);
        // The reader must be running before await, because await only looks at the queue.
        reader.start();
        PocWire.write(out, PocWire.LOGIN, account, password);
        Object[] result = await(PocWire.LOGIN_RESULT, 5000);
        // Code 0 in field 1 means success. The client closes before throwing so the socket and
        // reader do not outlive the failed constructor.
        if (result == null || (Integer) result[1] != 0) {
            close();
            throw new IOException("login " + account + ": " + (result == null ? "no answer" : result[1]));
        }
        userId = (Long) result[2];
    }

    public void send(int type, Object... fields) throws IOException {
        PocWire.write(out, type, fields);
    }

    public void enter(long groupId) throws IOException { send(PocWire.ENTER, groupId); }
    public void talkStart() throws IOException { send(PocWire.TALK_START); }
    public void audio(byte[] pcm) throws IOException { send(PocWire.AUDIO, pcm); }
    public void talkEnd() throws IOException { send(PocWire.TALK_END); }
    public void chat(long recvId, boolean isGroup, int chatType, String text) throws IOException {
        send(PocWire.CHAT, recvId, isGroup, chatType, text);
    }

    /** The next frame, or null after timeoutMs. A frame is {Integer type, field...}. */
    public Object[] read(long timeoutMs) {
        try {
            return frames.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt reads the same as a timeout.
            return null;
        }
    }

    /** Skips frames until one of the type arrives; null after timeoutMs. */
    public Object[] await(int type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The remaining time is worked out again after every skipped frame: with 5000 ms and an
        // unwanted frame at 1200 ms, the next read waits about 3800 ms.
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Object[] f = read(left);
            if (f != null && (Integer) f[0] == type) return f;
        }
        return null;
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
