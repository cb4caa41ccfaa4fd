// Stands in for the native PoC engine (placeholder; the engine helper replaces this file).
package com.jaltatix;

public class PocEngine {
    public static final int DEFAULT_PORT = 29999;

    public interface Listener {
        void onLoginState(int state, int code);
        void onLoginOk(long userId, String account, String name, int privileges);
        void onGroupList(long[] groupIds, String[] groupNames);
        void onUserList(long groupId, long[] userIds, String[] userNames, int[] status);
        void onEnterGroup(long groupId, String groupName);
        void onTalkResult(boolean granted, int code);
        void onTalkerStart(long userId, String userName, long groupId);
        void onTalkerEnd(long userId);
        void onAudioReady(int len);
        void onChat(int type, long groupId, long senderId, long timeSec, int chatType, String text);
        void onSendResult(int code);
        void onTmpGroup(long groupId, boolean entered);
    }

    public static void setListener(Listener l) {
    }

    public static int Login(String host, int port, String account, String password) {
        return 0;
    }

    public static void CancelLogin() {
    }

    public static void Logout() {
    }

    public static int GetState() {
        return 0;
    }

    public static void EnterGroup(long groupId) {
    }

    public static void LeaveGroup() {
    }

    public static void InviteTmpGroup(long[] userIds) {
    }

    public static void LeaveTmpGroup() {
    }

    public static void StartTalk() {
    }

    public static void EndTalk() {
    }

    public static int RecordData(byte[] pcm, int len) {
        return 0;
    }

    public static int GetAudioData(byte[] buf, int len) {
        return 0;
    }

    public static void SendChat(long recvId, boolean isGroup, int chatType, String text) {
    }

    public static void SendFile(long recvId, boolean isGroup, String fileName, byte[] data) {
    }

    public static void SetGps(double lat, double lng) {
    }

    public static void Heartbeat() {
    }
}
