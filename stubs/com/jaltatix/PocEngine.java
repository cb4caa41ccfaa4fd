// Stands in for the native PoC engine (a JNI library that is not in the tree): a plain-Java
// client of the stand-in com.jaltatix.server.PocServer over TCP, frames as in PocWire. Audio goes
// up and comes down as raw PCM; the voice codec's stream of it is handed to the listener.
package com.jaltatix;

import com.jaltatix.server.PocWire;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PocEngine {
    public static final int DEFAULT_PORT = 29999;

    public interface Listener {
        void onLoginState(int state, int code);
        void onLoginOk(long userId, String account, String name, int privileges, int videoPrivileges);
        void onGroupList(long[] groupIds, String[] groupNames);
        void onUserList(long groupId, long[] userIds, String[] userNames, int[] status);
        void onEnterGroup(long groupId, String groupName);
        void onTalkResult(boolean granted, int code);
        void onTalkerStart(long userId, String userName, long groupId);
        void onTalkerEnd(long userId);
        void onAudioReady(int len);
        // the coded stream of the audio sent (recorded) or received, in the codec format (0 Speex, 1 EVRC)
        void onAudioCoded(boolean recorded, byte[] code, int format);
        void onChat(int type, long groupId, long senderId, long timeSec, int chatType, String text);
        void onSendResult(int code);
        // a file sent by SendFile: type 0 user / 1 group
        void onFile(int type, long groupId, long senderId, String name, byte[] data);
        void onTmpGroup(long groupId, boolean entered);
        // video session signalling (type 1 event, 2 invite, 3 reply, 4 end) and media from a user
        void onVideoControl(long userId, int type, byte[] data);
        void onVideoData(long userId, byte[] data);
        // patrol: time to patrol at a rule's site; a site the auto patrol checked in at (site JSON)
        void onPatrolNotify(int ruleId, String siteName);
        void onPatrolPoint(String siteJson);
    }

    private static final int MAX_AUDIO_CHUNK = 3200;
    private static final int CODEC_FRAME = 320; // 160 samples, 8 kHz mono 16-bit

    private static volatile int audioFormat;

    private static volatile Listener listener;
    private static volatile int state;
    private static volatile Socket socket;
    private static volatile DataOutputStream out;
    private static volatile boolean talking;
    private static final LinkedList<byte[]> audioQueue = new LinkedList<byte[]>();
    private static int audioPos;
    // users in an accepted video session with this client: SendVideoData goes to them
    private static final Set<Long> videoPeers = new CopyOnWriteArraySet<Long>();

    public static void setListener(Listener l) {
        listener = l;
    }

    public static int Login(final String host, final int port, final String account, final String password) {
        final Socket s = new Socket();
        synchronized (PocEngine.class) {
            if (socket != null) {
                return -1;
            }
            socket = s;
        }
        setState(1, 0);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s, host, port, account, password);
            }
        }, "PocEngine");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    public static void CancelLogin() {
        Socket s;
        synchronized (PocEngine.class) {
            s = socket;
            socket = null;
            out = null;
            talking = false;
        }
        state = 3; // the reader ends as after a logout: it reports offline with no error
        close(s);
    }

    public static void Logout() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        setState(3, 0);
        send(PocWire.LOGOUT);
        close(s);
    }

    public static void EnterGroup(long groupId) {
        send(PocWire.ENTER, groupId);
    }

    public static void LeaveGroup() {
        send(PocWire.LEAVE);
    }

    public static void InviteTmpGroup(long[] userIds) {
        send(PocWire.INVITE, userIds);
    }

    public static void LeaveTmpGroup() {
        send(PocWire.LEAVE_TMP);
    }

    public static void MonitorGroup(long groupId, boolean on) {
        send(PocWire.MONITOR, groupId, on);
    }

    public static void PullUsers(long[] userIds) {
        send(PocWire.PULL, userIds);
    }

    public static void SetAutoPatrol(boolean on) {
        send(PocWire.AUTO_PATROL, on);
    }

    public static void PatrolAlarmCancel(int ruleId) {
        send(PocWire.PATROL_CANCEL, ruleId);
    }

    public static void StartTalk() {
        send(PocWire.TALK_START);
    }

    public static void EndTalk() {
        talking = false;
        send(PocWire.TALK_END);
    }

    public static int RecordData(byte[] pcm, int len) {
        if (!talking || !send(PocWire.AUDIO, Arrays.copyOf(pcm, len))) {
            return 0;
        }
        coded(true, pcm, len);
        return len;
    }

    public static void SetAudioFormat(int format) {
        audioFormat = format;
    }

    // The codec: a frame codes to 20 bytes (Speex) or 10 (EVRC), the high byte of every 8th or
    // 16th sample, which the stand-in decoders SpeexCodec and car.audio.Vocoder expand again.
    private static void coded(boolean recorded, byte[] pcm, int len) {
        Listener l = listener;
        int format = audioFormat;
        int step = format == 0 ? 8 : 16;
        byte[] code = new byte[len / CODEC_FRAME * (CODEC_FRAME / 2 / step)];
        for (int i = 0; i < code.length; i++) {
            code[i] = pcm[i * step * 2 + 1];
        }
        if (l != null && code.length > 0) {
            l.onAudioCoded(recorded, code, format);
        }
    }

    public static int GetAudioData(byte[] buf, int len) {
        int n = 0;
        synchronized (audioQueue) {
            while (n < len && !audioQueue.isEmpty()) {
                byte[] head = audioQueue.peek();
                int count = Math.min(len - n, head.length - audioPos);
                System.arraycopy(head, audioPos, buf, n, count);
                n += count;
                audioPos += count;
                if (audioPos == head.length) {
                    audioQueue.poll();
                    audioPos = 0;
                }
            }
        }
        return n;
    }

    public static void SendChat(long recvId, boolean isGroup, int chatType, String text) {
        send(PocWire.CHAT, recvId, isGroup, chatType, text);
    }

    public static void SendFile(long recvId, boolean isGroup, String fileName, byte[] data) {
        send(PocWire.FILE, recvId, isGroup, fileName, data);
    }

    public static void SetGps(double lat, double lng) {
        send(PocWire.GPS, lat, lng);
    }

    public static void SendVideoControl(long userId, int type, byte[] data) {
        updateVideoPeers(userId, type, data);
        send(PocWire.VIDEO_CTRL, userId, type, data);
    }

    public static void SendVideoData(byte[] data) {
        if (!videoPeers.isEmpty()) {
            long[] ids = new long[videoPeers.size()];
            int i = 0;
            for (Long id : videoPeers) {
                if (i < ids.length) ids[i++] = id;
            }
            send(PocWire.VIDEO_DATA, Arrays.copyOf(ids, i), data);
        }
    }

    // a reply that accepts (1) or distributes (2) opens the media path, a refusal or an end closes it
    private static void updateVideoPeers(long userId, int type, byte[] data) {
        if (type == 3 && data.length > 0 && data[0] != 0) {
            videoPeers.add(userId);
        } else if (type == 3 || type == 4) {
            videoPeers.remove(userId);
        }
    }

    public static void Heartbeat() {
        send(PocWire.PING);
    }

    private static void readLoop(Socket s, String host, int port, String account, String password) {
        int code = PocWire.ERR_CONNECTION;
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
            DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            synchronized (PocEngine.class) {
                if (socket == s) {
                    out = o;
                }
            }
            PocWire.write(o, PocWire.LOGIN, account, password);
            while (true) {
                Object[] f = PocWire.read(in);
                if (socket != s) {
                    break;
                }
                int type = (Integer) f[0];
                if (type == PocWire.BYE || (type == PocWire.LOGIN_RESULT && (Integer) f[1] != 0)) {
                    code = (Integer) f[1];
                    break;
                }
                dispatch(type, f);
            }
        } catch (IOException e) {
            // connection closed or lost
        } finally {
            close(s);
        }
        synchronized (PocEngine.class) {
            if (socket != s && socket != null) {
                return; // a new login has begun since this one was cancelled
            }
            socket = null;
            out = null;
            talking = false;
        }
        synchronized (audioQueue) {
            audioQueue.clear();
            audioPos = 0;
        }
        videoPeers.clear();
        setState(0, state == 3 ? 0 : code);
    }

    private static void dispatch(int type, Object[] f) {
        if (type == PocWire.TALK_RESULT) {
            talking = (Boolean) f[1];
        } else if (type == PocWire.AUDIO) {
            queueAudio((byte[]) f[1]);
            return;
        }
        Listener l = listener;
        if (type == PocWire.LOGIN_RESULT) {
            if (l != null) {
                l.onLoginOk((Long) f[2], (String) f[3], (String) f[4], (Integer) f[5], (Integer) f[6]);
            }
            setState(2, 0);
            return;
        }
        if (l == null) {
            return;
        }
        switch (type) {
            case PocWire.GROUPS:
                l.onGroupList((long[]) f[1], (String[]) f[2]);
                break;
            case PocWire.USERS:
                l.onUserList((Long) f[1], (long[]) f[2], (String[]) f[3], (int[]) f[4]);
                break;
            case PocWire.ENTERED:
                l.onEnterGroup((Long) f[1], (String) f[2]);
                break;
            case PocWire.TALK_RESULT:
                l.onTalkResult((Boolean) f[1], (Integer) f[2]);
                break;
            case PocWire.TALKER_START:
                l.onTalkerStart((Long) f[1], (String) f[2], (Long) f[3]);
                break;
            case PocWire.TALKER_END:
                l.onTalkerEnd((Long) f[1]);
                break;
            case PocWire.CHAT_IN:
                l.onChat((Integer) f[1], (Long) f[2], (Long) f[3], (Long) f[4], (Integer) f[5], (String) f[6]);
                break;
            case PocWire.FILE_IN:
                l.onFile((Integer) f[1], (Long) f[2], (Long) f[3], (String) f[4], (byte[]) f[5]);
                break;
            case PocWire.SEND_RESULT:
                l.onSendResult((Integer) f[1]);
                break;
            case PocWire.TMP_GROUP:
                l.onTmpGroup((Long) f[1], (Boolean) f[2]);
                break;
            case PocWire.VIDEO_CTRL_IN:
                updateVideoPeers((Long) f[1], (Integer) f[2], (byte[]) f[3]);
                l.onVideoControl((Long) f[1], (Integer) f[2], (byte[]) f[3]);
                break;
            case PocWire.VIDEO_DATA_IN:
                l.onVideoData((Long) f[1], (byte[]) f[2]);
                break;
            case PocWire.PATROL_NOTIFY:
                l.onPatrolNotify((Integer) f[1], (String) f[2]);
                break;
            case PocWire.PATROL_POINT:
                l.onPatrolPoint((String) f[1]);
                break;
        }
    }

    private static void queueAudio(byte[] pcm) {
        coded(false, pcm, pcm.length);
        for (int i = 0; i < pcm.length; i += MAX_AUDIO_CHUNK) {
            byte[] chunk = Arrays.copyOfRange(pcm, i, Math.min(pcm.length, i + MAX_AUDIO_CHUNK));
            synchronized (audioQueue) {
                audioQueue.add(chunk);
            }
            Listener l = listener;
            if (l != null) {
                l.onAudioReady(chunk.length);
            }
        }
    }

    private static boolean send(int type, Object... fields) {
        DataOutputStream o = out;
        if (o == null) {
            return false;
        }
        try {
            PocWire.write(o, type, fields);
            return true;
        } catch (IOException e) {
            close(socket);
            return false;
        }
    }

    private static void setState(int newState, int code) {
        state = newState;
        Listener l = listener;
        if (l != null) {
            l.onLoginState(newState, code);
        }
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
