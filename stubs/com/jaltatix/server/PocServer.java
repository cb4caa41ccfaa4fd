// Stands in for the PoC server and its picture (:29997), patrol (:29996) and GPS (:7777) HTTP
// servers. Plain Java, runs outside Android: java -cp target/classes com.jaltatix.server.PocServer
// [data file (default stubs/pocserver-accounts.txt)] [PoC port (default 29999)] [bind address
// (default loopback)]. Accounts, groups, patrol sites and rules come from the data file; all else is kept
// in memory.
package com.jaltatix.server;

import com.jaltatix.PocEngine;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PocServer {
    private static final int PICTURE = 0, PATROL = 1, GPS = 2;

    static class Account {
        long id;
        String account, password, name;
        int privileges, videoPrivileges;
        Socket socket;
        DataOutputStream out;
        long activeGroup, prevGroup;
        List<double[]> fixes = new ArrayList<double[]>(); // lat, lng, time ms
        Set<Long> monitored = new HashSet<Long>();
        boolean autoPatrol;
        String patrolSite; // the site of the last fix while auto patrol is on
        Set<Integer> patrolCancelled = new HashSet<Integer>(); // rule ids not to remind of
    }

    static class Group {
        long id;
        String name;
        List<Long> members = new ArrayList<Long>();
        boolean tmp;
        long talker;
    }

    static class Record {
        long id, senderId, recvId;
        int sendType, msgType;
        String name;
        byte[] data;
        Set<Long> fetched = new HashSet<Long>();
    }

    private final Map<Long, Account> users = new LinkedHashMap<Long, Account>();
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private final List<String[]> sites = new ArrayList<String[]>();
    private final List<String[]> rules = new ArrayList<String[]>();
    private final List<Record> records = new ArrayList<Record>();
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
    private final List<HttpServer> httpServers = new ArrayList<HttpServer>();
    private WebHosts web;
    private ServerSocket serverSocket;
    private long nextTmpGroupId = 900000000L;
    private long nextRecordId = 1;
    // uploads to the server (the app's video upload, mode 17, to this id), what each user sent last
    static final long UPLOAD_ID = 4294967295L;
    private final Map<Long, List<byte[]>> uploads = new LinkedHashMap<Long, List<byte[]>>();

    public static void main(String[] args) throws IOException {
        String data = args.length > 0 ? args[0] : "stubs/pocserver-accounts.txt";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PocEngine.DEFAULT_PORT;
        String bind = args.length > 2 ? args[2] : null;
        PocServer server = start(data, bind, port, 29997, 29996, 7777);
        System.out.println("PocServer on " + server.serverSocket.getLocalSocketAddress() + ", " + server.users.size() + " accounts");
    }

    // bindHost null = loopback; a port of 0 picks a free one (see getPort for the PoC port).
    public static PocServer start(String dataPath, String bindHost, int pocPort, int picturePort, int patrolPort, int gpsPort) throws IOException {
        final PocServer server = new PocServer();
        server.load(dataPath);
        InetAddress bind = bindHost == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bindHost);
        server.serverSocket = new ServerSocket(pocPort, 50, bind);
        int[] ports = {picturePort, patrolPort, gpsPort};
        for (int kind = 0; kind < ports.length; kind++) {
            HttpServer http = HttpServer.create(new InetSocketAddress(bind, ports[kind]), 0);
            http.createContext("/", server.new Http(kind));
            http.start();
            server.httpServers.add(http);
        }
        server.web = WebHosts.start(dataPath, bind); // Api's fixed web hosts, reached as an HTTP proxy
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "PocServer");
        accept.setDaemon(true);
        accept.start();
        Thread remind = new Thread(new Runnable() {
            @Override
            public void run() {
                server.remindLoop();
            }
        }, "PocServerPatrol");
        remind.setDaemon(true);
        remind.start();
        return server;
    }

    /** The media packets of the user's last upload to the server, as received; null if none. */
    public synchronized List<byte[]> upload(long userId) {
        return uploads.containsKey(userId) ? new ArrayList<byte[]>(uploads.get(userId)) : null;
    }

    /** The crash reports the app has sent (Api.sendException). */
    public List<String> exceptions() {
        return web.exceptions;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        for (HttpServer http : httpServers) {
            http.stop(0);
        }
        web.stop();
        synchronized (sockets) {
            for (Socket s : sockets) {
                close(s);
            }
        }
    }

    private void load(String path) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f[0].equals("user") && f.length >= 6) {
                Account a = new Account();
                a.id = Long.parseLong(f[1].trim());
                a.account = f[2].trim();
                a.password = f[3].trim();
                a.name = f[4].trim();
                a.privileges = Integer.parseInt(f[5].trim());
                a.videoPrivileges = f.length > 6 ? Integer.parseInt(f[6].trim()) : 0;
                users.put(a.id, a);
            } else if (f[0].equals("group") && f.length >= 4) {
                Group g = new Group();
                g.id = Long.parseLong(f[1].trim());
                g.name = f[2].trim();
                for (String m : f[3].trim().split("\\s+")) {
                    g.members.add(Long.parseLong(m));
                }
                groups.put(g.id, g);
            } else if (f[0].equals("site") && f.length >= 6) {
                sites.add(new String[]{f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim()});
            } else if (f[0].equals("rule") && f.length >= 4) {
                rules.add(new String[]{f[1].trim(), f[2].trim(), f[3].trim(), f.length > 4 ? f[4].trim() : ""});
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                sockets.add(s);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        session(s);
                    }
                }, "PocSession");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void session(Socket s) {
        Account a = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            Object[] f = PocWire.read(in);
            if ((Integer) f[0] != PocWire.LOGIN) {
                return;
            }
            synchronized (this) {
                a = login(s, out, (String) f[1], (String) f[2]);
            }
            while (a != null) {
                f = PocWire.read(in);
                if ((Integer) f[0] == PocWire.LOGOUT) {
                    break;
                }
                synchronized (this) {
                    if (a.socket != s) {
                        break;
                    }
                    handle(a, f);
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            synchronized (this) {
                if (a != null && a.socket == s) {
                    logout(a);
                }
            }
            close(s);
            sockets.remove(s);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Account login(Socket s, DataOutputStream out, String account, String password) throws IOException {
        Account a = null;
        for (Account u : users.values()) {
            if (u.account.equals(account)) {
                a = u;
            }
        }
        // The app sends the password as is, or as its SHA-1 in lower-case hex when it encrypts passwords.
        int code = a == null ? PocWire.ERR_NO_ACCOUNT
                : !a.password.equals(password) && !sha1(a.password).equals(password) ? PocWire.ERR_WRONG_PASSWORD : 0;
        if (code != 0) {
            PocWire.write(out, PocWire.LOGIN_RESULT, code, 0L, account, "", 0, 0);
            return null;
        }
        if (a.socket != null) {
            send(a, PocWire.BYE, PocWire.ERR_LOGGED_IN_ELSEWHERE);
            Socket old = a.socket;
            logout(a);
            close(old);
        }
        a.socket = s;
        a.out = out;
        send(a, PocWire.LOGIN_RESULT, 0, a.id, a.account, a.name, a.privileges, a.videoPrivileges);
        List<Group> mine = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (!g.tmp && g.members.contains(a.id)) {
                mine.add(g);
            }
        }
        long[] ids = new long[mine.size()];
        String[] names = new String[mine.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mine.get(i).id;
            names[i] = mine.get(i).name;
        }
        send(a, PocWire.GROUPS, ids, names);
        enter(a, ids.length > 0 ? ids[0] : 0);
        return a;
    }

    private void logout(Account a) {
        releaseFloor(a);
        leaveTmp(a, false);
        a.socket = null;
        a.out = null;
        a.activeGroup = 0;
        a.monitored.clear();
        a.autoPatrol = false;
        sendUserLists();
    }

    private void handle(Account a, Object[] f) {
        Group g = groups.get(a.activeGroup);
        switch ((Integer) f[0]) {
            case PocWire.ENTER:
                Group to = groups.get((Long) f[1]);
                if (to != null && !to.tmp && to.members.contains(a.id)) {
                    leaveTmp(a, false);
                    enter(a, to.id);
                }
                break;
            case PocWire.LEAVE:
                if (g != null && g.tmp) {
                    leaveTmp(a, true);
                } else {
                    enter(a, 0);
                }
                break;
            case PocWire.INVITE:
                invite(a, (long[]) f[1]);
                break;
            case PocWire.LEAVE_TMP:
                leaveTmp(a, true);
                break;
            case PocWire.TALK_START:
                if (g == null) {
                    send(a, PocWire.TALK_RESULT, false, PocWire.ERR_NOT_IN_GROUP);
                } else if (g.talker != 0 && g.talker != a.id) {
                    send(a, PocWire.TALK_RESULT, false, PocWire.ERR_FLOOR_BUSY);
                } else {
                    g.talker = a.id;
                    send(a, PocWire.TALK_RESULT, true, 0);
                    sendToListeners(g, a, PocWire.TALKER_START, a.id, a.name, g.id);
                }
                break;
            case PocWire.TALK_END:
                releaseFloor(a);
                break;
            case PocWire.AUDIO:
                if (g != null && g.talker == a.id) {
                    sendToListeners(g, a, PocWire.AUDIO, f[1]);
                }
                break;
            case PocWire.CHAT:
                chat(a, (Long) f[1], (Boolean) f[2], (Integer) f[3], (String) f[4]);
                break;
            case PocWire.FILE:
                if (receiverExists(a, (Long) f[1], (Boolean) f[2])) {
                    addRecord(a.id, (Long) f[1], (Boolean) f[2] ? 1 : 0, 2, (String) f[3], (byte[]) f[4]);
                    // the recipients' engines get it, as CHAT_IN (the app's NotifyPhotoMsg/NotifyFileMsg)
                    for (Long id : (Boolean) f[2] ? groups.get((Long) f[1]).members : Collections.singletonList((Long) f[1])) {
                        if (id != a.id) send(users.get(id), PocWire.FILE_IN, (Boolean) f[2] ? 1 : 0, (Boolean) f[2] ? f[1] : 0L, a.id, f[3], f[4]);
                    }
                    send(a, PocWire.SEND_RESULT, 0);
                } else {
                    send(a, PocWire.SEND_RESULT, PocWire.ERR_NO_RECEIVER);
                }
                break;
            case PocWire.GPS:
                a.fixes.add(new double[]{(Double) f[1], (Double) f[2], System.currentTimeMillis()});
                String[] site = a.autoPatrol ? siteAt((Double) f[1], (Double) f[2]) : null;
                if (site != null && !site[0].equals(a.patrolSite)) {
                    System.out.println("patrol check-in: user " + a.id + " site " + site[0]);
                    send(a, PocWire.PATROL_POINT, siteJson(site));
                }
                a.patrolSite = site == null ? null : site[0];
                break;
            case PocWire.MONITOR:
                Group m = groups.get((Long) f[1]);
                if (!(Boolean) f[2]) {
                    a.monitored.remove((Long) f[1]);
                } else if (m != null && m.members.contains(a.id)) {
                    a.monitored.add(m.id);
                }
                break;
            case PocWire.PULL:
                pull(g, (long[]) f[1]);
                break;
            case PocWire.AUTO_PATROL:
                a.autoPatrol = (Boolean) f[1];
                a.patrolSite = null;
                break;
            case PocWire.PATROL_CANCEL:
                a.patrolCancelled.add((Integer) f[1]);
                System.out.println("patrol reminders off: user " + a.id + " rule " + f[1]);
                break;
            case PocWire.VIDEO_CTRL:
                if ((Long) f[1] == UPLOAD_ID) {
                    // an upload to the server: an invitation is accepted, and what comes is kept
                    if ((Integer) f[2] == 2) {
                        uploads.put(a.id, new ArrayList<byte[]>());
                        send(a, PocWire.VIDEO_CTRL_IN, UPLOAD_ID, 3, new byte[]{1});
                    }
                    break;
                }
                send(users.get((Long) f[1]), PocWire.VIDEO_CTRL_IN, a.id, f[2], f[3]);
                break;
            case PocWire.VIDEO_DATA:
                for (long id : (long[]) f[1]) {
                    if (id == UPLOAD_ID && uploads.containsKey(a.id)) {
                        uploads.get(a.id).add((byte[]) f[2]);
                    }
                    send(users.get(id), PocWire.VIDEO_DATA_IN, a.id, f[2]);
                }
                break;
        }
    }

    private void enter(Account a, long groupId) {
        Group old = groups.get(a.activeGroup);
        releaseFloor(a);
        if (old != null && old.talker != 0) {
            send(a, PocWire.TALKER_END, old.talker);
        }
        a.activeGroup = groupId;
        Group g = groups.get(groupId);
        send(a, PocWire.ENTERED, groupId, g == null ? "" : g.name);
        if (g != null && g.talker != 0) {
            Account talker = users.get(g.talker);
            send(a, PocWire.TALKER_START, talker.id, talker.name, g.id);
        }
        sendUserLists();
    }

    private void releaseFloor(Account a) {
        Group g = groups.get(a.activeGroup);
        if (g != null && g.talker == a.id) {
            g.talker = 0;
            sendToListeners(g, a, PocWire.TALKER_END, a.id);
        }
    }

    private void invite(Account a, long[] userIds) {
        List<Account> members = new ArrayList<Account>();
        members.add(a);
        for (long id : userIds) {
            Account u = users.get(id);
            if (u != null && u.socket != null && !members.contains(u)) {
                members.add(u);
            }
        }
        if (members.size() < 2) {
            return;
        }
        Group t = new Group();
        t.id = nextTmpGroupId++;
        t.name = "Tmp-" + a.name;
        t.tmp = true;
        groups.put(t.id, t);
        for (Account m : members) {
            Group cur = groups.get(m.activeGroup);
            if (cur != null && cur.tmp) {
                leaveTmp(m, false);
            } else {
                m.prevGroup = m.activeGroup;
            }
            t.members.add(m.id);
            send(m, PocWire.TMP_GROUP, t.id, true);
            enter(m, t.id);
        }
    }

    // The online members move into the group (not a temporary one).
    private void pull(Group g, long[] userIds) {
        for (long id : userIds) {
            Account u = users.get(id);
            if (g != null && !g.tmp && g.members.contains(id) && u.socket != null && u.activeGroup != g.id) {
                leaveTmp(u, false);
                enter(u, g.id);
            }
        }
    }

    private void leaveTmp(Account a, boolean reenter) {
        Group t = groups.get(a.activeGroup);
        if (t == null || !t.tmp) {
            return;
        }
        t.members.remove(a.id);
        send(a, PocWire.TMP_GROUP, t.id, false);
        if (reenter) {
            enter(a, a.prevGroup);
        } else {
            releaseFloor(a);
            if (t.talker != 0) {
                send(a, PocWire.TALKER_END, t.talker);
            }
            a.activeGroup = 0;
        }
        if (t.members.size() < 2) {
            for (Long id : new ArrayList<Long>(t.members)) {
                Account m = users.get(id);
                t.members.remove(id);
                send(m, PocWire.TMP_GROUP, t.id, false);
                enter(m, m.prevGroup);
            }
            groups.remove(t.id);
        }
        sendUserLists();
    }

    private void chat(Account a, long recvId, boolean isGroup, int chatType, String text) {
        if (!receiverExists(a, recvId, isGroup) || (!isGroup && users.get(recvId).socket == null)) {
            send(a, PocWire.SEND_RESULT, PocWire.ERR_NO_RECEIVER);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        if (isGroup) {
            for (Long id : groups.get(recvId).members) {
                if (id != a.id) {
                    send(users.get(id), PocWire.CHAT_IN, 1, recvId, a.id, now, chatType, text);
                }
            }
        } else {
            send(users.get(recvId), PocWire.CHAT_IN, 0, 0L, a.id, now, chatType, text);
        }
        send(a, PocWire.SEND_RESULT, 0);
    }

    private boolean receiverExists(Account a, long recvId, boolean isGroup) {
        if (isGroup) {
            Group g = groups.get(recvId);
            return g != null && g.members.contains(a.id);
        }
        return users.containsKey(recvId);
    }

    // Each online user gets the member list (with each member's state) of every group it is in.
    private void sendUserLists() {
        for (Account u : users.values()) {
            if (u.socket == null) {
                continue;
            }
            for (Group g : groups.values()) {
                if (!g.members.contains(u.id)) {
                    continue;
                }
                long[] ids = new long[g.members.size()];
                String[] names = new String[ids.length];
                int[] status = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    Account m = users.get(g.members.get(i));
                    ids[i] = m.id;
                    names[i] = m.name;
                    status[i] = m.socket == null ? 1 : m.activeGroup == g.id ? 3 : 2;
                }
                send(u, PocWire.USERS, g.id, ids, names, status);
            }
        }
    }

    private void sendToListeners(Group g, Account from, int type, Object... fields) {
        for (Long id : g.members) {
            Account m = users.get(id);
            if (m != from && (m.activeGroup == g.id || m.monitored.contains(g.id))) {
                send(m, type, fields);
            }
        }
    }

    private void send(Account a, int type, Object... fields) {
        if (a == null || a.out == null) {
            return;
        }
        try {
            PocWire.write(a.out, type, fields);
        } catch (IOException e) {
            close(a.socket);
        }
    }

    private Record addRecord(long senderId, long recvId, int sendType, int msgType, String name, byte[] data) {
        Record r = new Record();
        r.id = nextRecordId++;
        r.senderId = senderId;
        r.recvId = recvId;
        r.sendType = sendType;
        r.msgType = msgType;
        r.name = name;
        r.data = data;
        records.add(r);
        return r;
    }

    private class Http implements HttpHandler {
        private final int kind;

        Http(int kind) {
            this.kind = kind;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            byte[] body = readAll(ex.getRequestBody());
            byte[] reply;
            try {
                synchronized (PocServer.this) {
                    reply = answer(kind, ex, ex.getRequestHeaders(), body);
                }
            } catch (RuntimeException e) {
                reply = null;
            }
            send(ex, reply);
        }
    }

    /** Sends the reply, or 404 where there is none, and ends the exchange. */
    static void send(HttpExchange ex, byte[] reply) throws IOException {
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        }
        ex.close();
    }

    private byte[] answer(int kind, HttpExchange ex, Headers h, byte[] body) {
        String method = h.getFirst("Method");
        if (method == null) {
            // address query: IPv4 + port of the server that answered (the picture or patrol server)
            InetAddress local = ex.getLocalAddress().getAddress();
            if (kind == GPS || !(local instanceof Inet4Address)) {
                return null;
            }
            byte[] ip = local.getAddress();
            int port = ex.getLocalAddress().getPort();
            return new byte[]{ip[0], ip[1], ip[2], ip[3], (byte) (port >> 8), (byte) port};
        }
        long userId = h.containsKey("UserId") ? Long.parseLong(h.getFirst("UserId")) : 0;
        if (kind == PICTURE && method.equals("Upload")) {
            return text(String.valueOf(addRecord(userId, Long.parseLong(h.getFirst("RecvId")), Integer.parseInt(h.getFirst("SendType")),
                    Integer.parseInt(h.getFirst("MsgType")), h.getFirst("Name"), body).id));
        } else if (kind == PICTURE && method.equals("UploadText")) {
            return text(String.valueOf(addRecord(userId, Long.parseLong(h.getFirst("RecvId")), Integer.parseInt(h.getFirst("SendType")), 1, null, body).id));
        } else if (kind == PICTURE && method.equals("DownloadImage")) {
            long picId = Long.parseLong(h.getFirst("PicId"));
            for (Record r : records) {
                if (r.id == picId) {
                    return r.data;
                }
            }
        } else if (kind == PICTURE && (method.equals("GetNewRecord") || method.equals("GetNewRecord2"))) {
            return text(newRecords(userId));
        } else if (kind == PATROL && method.equals("CheckNFC")) {
            for (String[] site : sites) {
                if (site[1].equals(h.getFirst("CardId"))) {
                    return text(siteJson(site));
                }
            }
            return text("-2");
        } else if (kind == PATROL && method.equals("CheckGPS")) {
            String[] site = siteAt(Double.parseDouble(h.getFirst("Lat")), Double.parseDouble(h.getFirst("Lng")));
            return text(site == null ? "-3" : siteJson(site));
        } else if (kind == PATROL && method.equals("GetPatrolList")) {
            return text(rulesJson());
        } else if (kind == PATROL && method.equals("UpdateEvent")) {
            System.out.println("patrol event: user " + userId + " time " + h.getFirst("Time") + " result " + h.getFirst("Result"));
            return text("0");
        } else if (kind == GPS && method.equals("GetLatLngV2")) {
            return text(positions(userId));
        } else if (kind == GPS && (method.equals("GetTrack") || method.equals("GetTrackV2"))) {
            return text(track(h.getFirst("param")));
        }
        return null;
    }

    // Lines "Id:..,SenderId:..,Path:..,Size:..,SendType:..,MsgType:..,RecvId:.." of the records
    // addressed to the user (or a group of the user) it has not fetched yet.
    private String newRecords(long userId) {
        StringBuilder sb = new StringBuilder();
        for (Record r : records) {
            Group g = groups.get(r.recvId);
            boolean toUser = r.sendType == 0 ? r.recvId == userId : g != null && g.members.contains(userId);
            if (r.senderId == userId || !toUser || !r.fetched.add(userId)) {
                continue;
            }
            String path = r.msgType == 1 ? new String(r.data, StandardCharsets.UTF_8) : "/file/" + r.id + "/" + r.name;
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("Id:").append(r.id).append(",SenderId:").append(r.senderId).append(",Path:").append(path)
                    .append(",Size:").append(r.data.length).append(",SendType:").append(r.sendType)
                    .append(",MsgType:").append(r.msgType).append(",RecvId:").append(r.recvId);
        }
        return sb.toString();
    }

    // Lines "userId:lat,lng,time" with the last fix of every user sharing a group with userId.
    private String positions(long userId) {
        StringBuilder sb = new StringBuilder();
        for (Account u : users.values()) {
            if (u.fixes.isEmpty() || !shareGroup(userId, u.id)) {
                continue;
            }
            double[] fix = u.fixes.get(u.fixes.size() - 1);
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(u.id).append(':').append(fix[0]).append(',').append(fix[1]).append(',').append(gps("yyyy-MM-dd HH:mm:ss").format(new Date((long) fix[2])));
        }
        return sb.toString();
    }

    // param "id&start=yyyy/MM/dd HH:mm:ss[&end=...]" -> "lat,lng,time;" per fix, newest first.
    private String track(String param) {
        String[] p = param.split("&");
        Account u = users.get(Long.parseLong(p[0]));
        long start = 0, end = Long.MAX_VALUE;
        SimpleDateFormat format = gps("yyyy/MM/dd HH:mm:ss");
        try {
            for (int i = 1; i < p.length; i++) {
                if (p[i].startsWith("start=")) {
                    start = format.parse(p[i].substring(6)).getTime();
                } else if (p[i].startsWith("end=")) {
                    end = format.parse(p[i].substring(4)).getTime();
                }
            }
        } catch (java.text.ParseException e) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = u == null ? -1 : u.fixes.size() - 1; i >= 0; i--) {
            double[] fix = u.fixes.get(i);
            if (fix[2] >= start && fix[2] <= end) {
                sb.append(fix[0]).append(',').append(fix[1]).append(',').append(gps("yyyy-MM-dd HH:mm:ss").format(new Date((long) fix[2]))).append(';');
            }
        }
        return sb.toString();
    }

    // The patrol site within 100 m of the point, or null.
    private String[] siteAt(double lat, double lng) {
        for (String[] site : sites) {
            double dy = (lat - Double.parseDouble(site[2])) * 111320;
            double dx = (lng - Double.parseDouble(site[3])) * 111320 * Math.cos(Math.toRadians(lat));
            if (Math.sqrt(dx * dx + dy * dy) <= 100) {
                return site;
            }
        }
        return null;
    }

    // Each second: a rule whose time (HH:mm or HH:mm:ss) has just come reminds the online patrol
    // users (privilege 32) of its site, save those who asked not to be reminded of it.
    private void remindLoop() {
        LocalTime last = LocalTime.now();
        while (!serverSocket.isClosed()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            LocalTime now = LocalTime.now();
            synchronized (this) {
                for (int i = 0; i < rules.size(); i++) {
                    for (String time : rules.get(i)[3].isEmpty() ? new String[0] : rules.get(i)[3].split("\\s+")) {
                        LocalTime t = LocalTime.parse(time);
                        if (last.isBefore(now) ? t.isAfter(last) && !t.isAfter(now) : t.isAfter(last) || !t.isAfter(now)) {
                            remind(i + 1, rules.get(i)[0]);
                        }
                    }
                }
            }
            last = now;
        }
    }

    private void remind(int ruleId, String siteId) {
        String name = "";
        for (String[] site : sites) {
            if (site[0].equals(siteId)) {
                name = site[4];
            }
        }
        for (Account u : users.values()) {
            if (u.socket != null && (u.privileges & 32) != 0 && !u.patrolCancelled.contains(ruleId)) {
                send(u, PocWire.PATROL_NOTIFY, ruleId, name);
            }
        }
    }

    private boolean shareGroup(long a, long b) {
        for (Group g : groups.values()) {
            if (g.members.contains(a) && g.members.contains(b)) {
                return true;
            }
        }
        return false;
    }

    private static String siteJson(String[] site) {
        return "{\"site_id\":" + site[0] + ",\"name\":\"" + site[4].replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"time\":\"" + time(System.currentTimeMillis()) + "\"}";
    }

    // [{"site_id":1,"rule_name":..,"site_name":..,"event_json":"[{\"event\":..,\"result\":[{\"content\":..}]}]"}]
    private String rulesJson() {
        StringBuilder sb = new StringBuilder();
        for (String[] rule : rules) {
            StringBuilder events = new StringBuilder();
            for (String event : rule[2].split(";")) {
                String[] e = event.split(":", 2);
                StringBuilder results = new StringBuilder();
                for (String r : e.length > 1 ? e[1].split("\\|") : new String[0]) {
                    results.append(results.length() == 0 ? "" : ",").append("{\"content\":").append(quote(r.trim())).append('}');
                }
                events.append(events.length() == 0 ? "" : ",").append("{\"event\":").append(quote(e[0].trim())).append(",\"result\":[").append(results).append("]}");
            }
            String siteName = "";
            for (String[] site : sites) {
                if (site[0].equals(rule[0])) {
                    siteName = site[4];
                }
            }
            sb.append(sb.length() == 0 ? "" : ",").append("{\"site_id\":").append(rule[0]).append(",\"rule_name\":").append(quote(rule[1]))
                    .append(",\"site_name\":").append(quote(siteName)).append(",\"event_json\":").append(quote("[" + events + "]")).append('}');
        }
        return "[" + sb + "]";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // Times of the GPS server, in the zone the app reads them in (GMT-7, Constant's ServerTimeZoneEn default).
    private static SimpleDateFormat gps(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT-07:00"));
        return format;
    }

    private static String time(double millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) millis));
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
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
