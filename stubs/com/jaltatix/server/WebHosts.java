// Stands in for the web servers that Api calls by fixed host names (www.cnserver.example,
// www.intlserver.example, www.downloads.example, update.intlserver.example). It is an HTTP proxy
// in name only: runs set the JVM's http.proxyHost/http.proxyPort to it, so each request arrives
// with the absolute URL and is answered here by its path and query, whatever the host. Answers
// come from the data file of PocServer: the newest app version (its version file and an APK made
// of the version alone, as no build of the app is at hand), the newest file of the file update
// (its version file and the file, whose content is its version), members' phone numbers, the account of
// a device's IMEI/SIM, dealer passwords, which it keeps in memory and changes on request, and the
// accounts that have an app password (asked for by their own password). Crash reports it receives
// are printed and kept in memory.
package com.jaltatix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebHosts implements HttpHandler {
    public static final int PORT = 29990;
    private static final String DOWNLOADS = "/DownloadServer/download/AndroidPoc/";
    private static final String FILES = "/DownloadServer/download/AndroidFile/";

    private final Map<String, String[]> users = new HashMap<String, String[]>(); // id -> account, password, name
    private final Map<String, String> tels = new HashMap<String, String>();     // user id -> phone number
    private final Map<String, String> imeis = new HashMap<String, String>();    // IMEI/SIM -> user id
    private final Map<String, String> dealers = new HashMap<String, String>();  // device sign -> SHA-1 of the dealer password
    private final Set<String> appPwds = new HashSet<String>();                   // accounts that have an app password
    final List<String> exceptions = Collections.synchronizedList(new ArrayList<String>()); // crash reports received
    private String version, apkName, fileVersion, fileName;
    private HttpServer http;

    static WebHosts start(String dataPath, InetAddress bind) throws IOException {
        WebHosts web = new WebHosts();
        for (String line : Files.readAllLines(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f[0].equals("user") && f.length >= 6) {
                web.users.put(f[1].trim(), new String[]{f[2].trim(), f[3].trim(), f[4].trim()});
            } else if (f[0].equals("tel") && f.length >= 3) {
                web.tels.put(f[1].trim(), f[2].trim());
            } else if (f[0].equals("imei") && f.length >= 3) {
                web.imeis.put(f[1].trim(), f[2].trim());
            } else if (f[0].equals("dealer") && f.length >= 3) {
                web.dealers.put(f[1].trim(), sha1(f[2].trim()));
            } else if (f[0].equals("apppwd") && f.length >= 2) {
                web.appPwds.add(f[1].trim());
            } else if (f[0].equals("version") && f.length >= 3) {
                web.version = f[1].trim();
                web.apkName = f[2].trim();
            } else if (f[0].equals("file") && f.length >= 3) {
                web.fileVersion = f[1].trim();
                web.fileName = f[2].trim();
            }
        }
        web.http = HttpServer.create(new InetSocketAddress(bind, PORT), 0);
        web.http.createContext("/", web);
        web.http.start();
        return web;
    }

    void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        q.putAll(query(new String(PocServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8))); // a form's fields
        byte[] reply;
        try {
            synchronized (this) {
                reply = answer(ex.getRequestURI().getRawPath(), q, ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (RuntimeException e) {
            reply = null;
        }
        PocServer.send(ex, reply);
    }

    private byte[] answer(String path, Map<String, String> q, String host) throws IOException {
        String operation = q.get("operation");
        if (version != null && path.startsWith(DOWNLOADS + "AndroidPocVersion-") && path.endsWith(".xml")) {
            return text("<update>\n  <version>" + version + "</version>\n  <name>" + apkName + "</name>\n  <url>http://" + host + DOWNLOADS + apkName + "</url>\n</update>\n");
        } else if (version != null && path.equals(DOWNLOADS + apkName)) {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(apk);
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(text(version));
            zip.close();
            return apk.toByteArray();
        } else if (fileVersion != null && path.startsWith(FILES + "AndroidFileVersion-") && path.endsWith(".xml")) {
            return text("<update>\n  <version>" + fileVersion + "</version>\n  <name>" + fileName + "</name>\n  <url>http://" + host + FILES + fileName + "</url>\n</update>\n");
        } else if (fileVersion != null && path.equals(FILES + fileName)) {
            return text(fileVersion);
        } else if ("getTellById".equals(operation)) {
            String tel = tels.get(q.get("id"));
            return text(tel == null ? "-1" : tel);
        } else if ("getUserBySim".equals(operation)) {
            String id = imeis.get(q.get("sim"));
            String[] u = id == null ? null : users.get(id);
            return text(u == null ? "0" : "{\"id\":" + id + ",\"account\":\"" + u[0] + "\",\"password\":\"" + u[1] + "\",\"name\":\"" + u[2] + "\"}");
        } else if ("getDealearPassword".equals(operation)) {
            String pwd = dealers.get(q.get("imei"));
            return text(pwd == null ? "" : pwd);
        } else if ("setDealearPassword".equals(operation)) {
            // type 1: checks the given password, which is kept when none is set yet ("2"; "4" when
            // it is right); type 2: changes it from the old one to the new one ("2"). "1": wrong.
            String sign = q.get("imei"), old = q.get("oldPwd"), set = dealers.get(sign);
            if (set != null && !set.isEmpty() && !set.equals(old)) {
                return text("1");
            } else if ("2".equals(q.get("type"))) {
                dealers.put(sign, q.get("newPwd"));
                return text("2");
            } else if ((set == null || set.isEmpty()) && !old.isEmpty()) {
                dealers.put(sign, old);
                return text("2");
            }
            return text("4");
        } else if ("isSetAppPwd".equals(operation)) {
            return text("{\"Code\":" + (appPwds.contains(q.get("account")) ? 1 : 0) + "}");
        } else if ("GetAuth".equals(operation)) {
            // the SHA-1 of the password that unlocks the account's fields: its own, where it has an app password
            for (String[] u : users.values()) {
                if (u[0].equals(q.get("account")) && appPwds.contains(u[0])) {
                    return text(sha1(u[1]));
                }
            }
            return text("");
        } else if ("sendException".equals(operation)) {
            exceptions.add(q.get("exception"));
            System.out.println("exception report:\n" + q.get("exception"));
            return text("1");
        }
        return null;
    }

    // The query's fields, decoded.
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int eq = p.indexOf('=');
            q.put(eq < 0 ? p : p.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text(s))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
