/*
 * Stand-in for the drone app's account/share server (its address is config.ServerConfig.baseUrl, pointed at
 * baseUrl() of this server). A plain HTTP/1.1 server on 127.0.0.1 with an ephemeral port. It keeps accounts,
 * sessions, profiles, push aliases, clause agreements, notices (and which were closed), shares and their
 * reports, and answers every request from them:
 *   POST /User/login    phone,pwd        -> header "sessid"; {"status":1} | 210 unregistered | 211 wrong password
 *   GET  /User/info     (session)        -> {"status":1,"data":{"uid":..}} | 100 session invalid
 *   GET  /User/profile  uid (session)    -> {"status":1,"data":{uid,nname,avatar,bg_url,sex,mobile,address}}
 *   POST /Push/alias    alias (session)  -> {"status":1}
 *   POST /Clause/agree  type             -> {"status":1}
 *   POST /Notice/close  id               -> {"status":1} | 404 unknown notice
 *   POST /Share/report  share_id,content -> {"status":1} | 404 unknown share | 2 empty report
 *   GET  /files/<name>                   -> the stored file with its Content-Length
 * Signed requests ("sign" = MD5 hex of the other parameters sorted by name as k=v&k=v, "time") are checked;
 * a bad sign answers {"status":400}.
 */
package com.zennevio.drone.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class AccountServer {

    public static class Account {
        public final String uid;
        public final String phone;
        public String pwd;
        public String nname, avatar = "", bgUrl = "", mobile, address = "";
        public int sex;
        public String alias;
        public boolean clauseAgreed;

        Account(String uid, String phone, String pwd) {
            this.uid = uid;
            this.phone = phone;
            this.pwd = pwd;
            this.mobile = phone;
        }
    }

    public static class Report {
        public final String shareId, content, uid;

        Report(String shareId, String content, String uid) {
            this.shareId = shareId;
            this.content = content;
            this.uid = uid;
        }
    }

    private final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Set<String> notices = new HashSet<>();
    private final List<String> closedNotices = new ArrayList<>();
    private final List<String> shares = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int clauseAgreements;
    private ServerSocket server;
    private int nextUid = 1000;

    public AccountServer start() throws IOException {
        return start(0);
    }

    /** Listens on 127.0.0.1:port (0: a free port), e.g. the port of config.ServerConfig's default baseUrl. */
    public synchronized AccountServer start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "AccountServer-conn").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "AccountServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    // ---- state the server keeps (set up by the caller, read back by it) ----

    public synchronized Account addAccount(String phone, String pwd, String nickname) {
        Account a = new Account(String.valueOf(nextUid++), phone, pwd);
        a.nname = nickname;
        accountsByPhone.put(phone, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return accountsByPhone.get(phone);
    }

    public synchronized int clauseAgreements() {
        return clauseAgreements;
    }

    public synchronized void addNotice(String id) {
        notices.add(id);
    }

    public synchronized boolean isNoticeClosed(String id) {
        return closedNotices.contains(id);
    }

    public synchronized void addShare(String shareId) {
        shares.add(shareId);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** "METHOD path" of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int c = line.indexOf(':');
                if (c > 0) {
                    headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
                }
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            int off = 0;
            while (off < body.length) {
                int n = in.read(body, off, body.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            String target = parts[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> params = new HashMap<>();
            if (target.contains("?")) {
                parseForm(target.substring(target.indexOf('?') + 1), params);
            }
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            Map<String, String> respHeaders = new LinkedHashMap<>();
            byte[] resp = handle(parts[0], path, params, headers.get("sendsessid"), respHeaders);
            OutputStream out = socket.getOutputStream();
            StringBuilder head = new StringBuilder(resp == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
            if (resp == null) {
                resp = new byte[0];
            }
            if (!respHeaders.containsKey("Content-Type")) {
                respHeaders.put("Content-Type", "application/json; charset=utf-8");
            }
            respHeaders.put("Content-Length", String.valueOf(resp.length));
            respHeaders.put("Connection", "close");
            for (Map.Entry<String, String> h : respHeaders.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(resp);
            out.flush();
        } catch (Exception ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized byte[] handle(String method, String path, Map<String, String> p, String sessid,
                                       Map<String, String> respHeaders) {
        requests.add(method + " " + path);
        if (path.startsWith("/files/")) {
            byte[] data = files.get(path.substring("/files/".length()));
            if (data != null) {
                respHeaders.put("Content-Type", "application/octet-stream");
            }
            return data;
        }
        if (p.containsKey("sign") && !p.get("sign").equals(sign(p))) {
            return json(400, "bad sign", null);
        }
        Account session = sessid == null ? null : sessions.get(sessid);
        switch (path) {
            case "/User/login": {
                Account a = accountsByPhone.get(p.get("phone"));
                if (a == null) {
                    return json(210, "unregistered", null);
                }
                if (!a.pwd.equals(p.get("pwd"))) {
                    return json(211, "wrong password", null);
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, a);
                respHeaders.put("sessid", id);
                return json(1, "ok", null);
            }
            case "/User/info":
                if (session == null) {
                    return json(100, "not logged in", null);
                }
                return json(1, "ok", "{\"uid\":" + q(session.uid) + ",\"nname\":" + q(session.nname) + "}");
            case "/User/profile": {
                if (session == null) {
                    return json(100, "not logged in", null);
                }
                Account a = accountsByUid.get(p.get("uid"));
                if (a == null) {
                    return json(404, "no such user", null);
                }
                return json(1, "ok", "{\"uid\":" + q(a.uid) + ",\"nname\":" + q(a.nname) + ",\"avatar\":" + q(a.avatar)
                        + ",\"bg_url\":" + q(a.bgUrl) + ",\"sex\":" + a.sex + ",\"mobile\":" + q(a.mobile)
                        + ",\"address\":" + q(a.address) + "}");
            }
            case "/Push/alias":
                if (session == null) {
                    return json(100, "not logged in", null);
                }
                session.alias = p.get("alias");
                return json(1, "ok", null);
            case "/Clause/agree":
                clauseAgreements++;
                if (session != null) {
                    session.clauseAgreed = true;
                }
                return json(1, "ok", null);
            case "/Notice/close":
                if (!notices.contains(p.get("id"))) {
                    return json(404, "no such notice", null);
                }
                closedNotices.add(p.get("id"));
                return json(1, "ok", null);
            case "/Share/report":
                if (!shares.contains(p.get("share_id"))) {
                    return json(404, "no such share", null);
                }
                if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                    return json(2, "empty report", null);
                }
                reports.add(new Report(p.get("share_id"), p.get("content"), session == null ? null : session.uid));
                return json(1, "ok", null);
            default:
                return null;
        }
    }

    static String sign(Map<String, String> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("time")) {
                continue;
            }
            if (b.length() > 0) {
                b.append('&');
            }
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] json(int status, String msg, String data) {
        return ("{\"status\":" + status + ",\"msg\":" + q(msg) + (data == null ? "" : ",\"data\":" + data) + "}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String q(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
