// Stands in for the native PoC engine's wire protocol: the frames PocEngine and the stand-in
// PocServer exchange over TCP. A frame is: int type, short field count, then each field as a tag
// byte and its value (DataOutputStream encoding).
package com.jaltatix.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PocWire {
    // client -> server
    public static final int LOGIN = 1;        // account, password
    public static final int LOGOUT = 2;
    public static final int ENTER = 3;        // groupId
    public static final int LEAVE = 4;
    public static final int INVITE = 5;       // long[] userIds
    public static final int LEAVE_TMP = 6;
    public static final int TALK_START = 7;
    public static final int TALK_END = 8;
    public static final int CHAT = 9;         // recvId, isGroup, chatType, text
    public static final int FILE = 10;        // recvId, isGroup, name, data
    public static final int GPS = 11;         // lat, lng
    public static final int PING = 12;
    public static final int VIDEO_CTRL = 13;  // toUserId, type, byte[] data
    public static final int VIDEO_DATA = 14;  // long[] toUserIds, byte[] data
    public static final int MONITOR = 15;     // groupId, on: hear that group's talks besides the active group's
    public static final int PULL = 16;        // long[] userIds: moved into the sender's active group
    public static final int AUTO_PATROL = 17; // on: the server checks in at the patrol sites the GPS fixes reach
    public static final int PATROL_CANCEL = 18; // ruleId: no more reminders of that rule
    // both ways
    public static final int AUDIO = 20;       // byte[] pcm
    // server -> client
    public static final int LOGIN_RESULT = 30; // code, userId, account, name, privileges, video restrictions
    public static final int GROUPS = 31;       // long[] ids, String[] names
    public static final int USERS = 32;        // groupId, long[] ids, String[] names, int[] status
    public static final int ENTERED = 33;      // groupId, name
    public static final int TALK_RESULT = 34;  // granted, code
    public static final int TALKER_START = 35; // userId, name, groupId
    public static final int TALKER_END = 36;   // userId
    public static final int CHAT_IN = 37;      // type, groupId, senderId, timeSec, chatType, text
    public static final int SEND_RESULT = 38;  // code
    public static final int TMP_GROUP = 39;    // groupId, entered
    public static final int BYE = 40;          // code
    public static final int VIDEO_CTRL_IN = 41; // fromUserId, type, byte[] data
    public static final int VIDEO_DATA_IN = 42; // fromUserId, byte[] data
    public static final int FILE_IN = 43;      // type, groupId, senderId, name, data
    public static final int PATROL_NOTIFY = 44; // ruleId, site name: time to patrol
    public static final int PATROL_POINT = 45;  // site JSON: checked in there by AUTO_PATROL

    // error codes (indexes into PocService.getPocStrings())
    public static final int ERR_NO_ACCOUNT = 1;
    public static final int ERR_WRONG_PASSWORD = 2;
    public static final int ERR_LOGGED_IN_ELSEWHERE = 3;
    public static final int ERR_CONNECTION = 4;
    public static final int ERR_FLOOR_BUSY = 5;
    public static final int ERR_NOT_IN_GROUP = 6;
    public static final int ERR_NO_RECEIVER = 7;

    public static void write(DataOutputStream out, int type, Object... fields) throws IOException {
        synchronized (out) {
            out.writeInt(type);
            out.writeShort(fields.length);
            for (Object f : fields) {
                if (f instanceof Long) {
                    out.writeByte('J');
                    out.writeLong((Long) f);
                } else if (f instanceof Integer) {
                    out.writeByte('I');
                    out.writeInt((Integer) f);
                } else if (f instanceof Boolean) {
                    out.writeByte('Z');
                    out.writeBoolean((Boolean) f);
                } else if (f instanceof Double) {
                    out.writeByte('D');
                    out.writeDouble((Double) f);
                } else if (f instanceof String) {
                    out.writeByte('S');
                    writeString(out, (String) f);
                } else if (f instanceof byte[]) {
                    out.writeByte('B');
                    out.writeInt(((byte[]) f).length);
                    out.write((byte[]) f);
                } else if (f instanceof long[]) {
                    out.writeByte('L');
                    out.writeInt(((long[]) f).length);
                    for (long v : (long[]) f) out.writeLong(v);
                } else if (f instanceof int[]) {
                    out.writeByte('N');
                    out.writeInt(((int[]) f).length);
                    for (int v : (int[]) f) out.writeInt(v);
                } else if (f instanceof String[]) {
                    out.writeByte('T');
                    out.writeInt(((String[]) f).length);
                    for (String v : (String[]) f) writeString(out, v);
                } else {
                    throw new IOException("bad field " + f);
                }
            }
            out.flush();
        }
    }

    // Returns {Integer type, field...}.
    public static Object[] read(DataInputStream in) throws IOException {
        int type = in.readInt();
        Object[] frame = new Object[in.readShort() + 1];
        frame[0] = type;
        for (int i = 1; i < frame.length; i++) {
            int tag = in.readByte();
            int n;
            switch (tag) {
                case 'J': frame[i] = in.readLong(); break;
                case 'I': frame[i] = in.readInt(); break;
                case 'Z': frame[i] = in.readBoolean(); break;
                case 'D': frame[i] = in.readDouble(); break;
                case 'S': frame[i] = readString(in); break;
                case 'B':
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    frame[i] = b;
                    break;
                case 'L':
                    long[] l = new long[in.readInt()];
                    for (n = 0; n < l.length; n++) l[n] = in.readLong();
                    frame[i] = l;
                    break;
                case 'N':
                    int[] a = new int[in.readInt()];
                    for (n = 0; n < a.length; n++) a[n] = in.readInt();
                    frame[i] = a;
                    break;
                case 'T':
                    String[] s = new String[in.readInt()];
                    for (n = 0; n < s.length; n++) s[n] = readString(in);
                    frame[i] = s;
                    break;
                default:
                    throw new IOException("bad tag " + tag);
            }
        }
        return frame;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s == null ? new byte[0] : s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }
}
