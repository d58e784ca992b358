/*
 * Stand-in for the drone app's update server (ServerConfig.baseUrl): answers GET /Apps/version
 * (upobject=3: drone OS packages) with the newest package it holds for the drone module named in the
 * fifth field of the "v" header (0 TAKE, 4 HESPER, 5 MARK, 6 MARK 2.4G), and serves the package files
 * it names as storeurl under /Apps/file/. A plain HTTP server on 127.0.0.1 with an ephemeral port; it
 * keeps the published packages and the queries it was asked.
 */
package com.zennevio.drone.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DroneUpdateServer {

    public static class Package {
        public final int otypeId;
        public final long versionCode;
        public final String versionName;
        public final String fileName;
        public final byte[] data;
        public final int force;
        public final String records;

        public Package(int otypeId, long versionCode, String versionName, String fileName, byte[] data,
                       int force, String records) {
            this.otypeId = otypeId;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.fileName = fileName;
            this.data = data;
            this.force = force;
            this.records = records;
        }
    }

    private final Map<Integer, Package> packages = new ConcurrentHashMap<>();
    /** Each /Apps/version query: its parameters plus "module" from the v header. */
    public final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();
    /** Delay before each file chunk is sent (ms), so a download takes a while. */
    public volatile long chunkDelay;
    private HttpServer server;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 16);
        server.createContext("/Apps/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                version(ex);
            }
        });
        server.createContext("/Apps/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                file(ex);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes a package for a module; it replaces an older one. */
    public void publish(Package p) {
        Package old = packages.get(p.otypeId);
        if (old == null || old.versionCode <= p.versionCode) {
            packages.put(p.otypeId, p);
        }
    }

    private void version(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String v = ex.getRequestHeaders().getFirst("v");
        String[] fields = v == null ? new String[0] : v.split("-");
        q.put("module", fields.length > 4 ? fields[4] : "");
        queries.add(q);
        Package p = null;
        if ("3".equals(q.get("upobject"))) {
            try {
                p = packages.get(Integer.parseInt(q.get("module")));
            } catch (NumberFormatException ignored) {
            }
        }
        String body;
        if (p == null) {
            body = "{\"status\":0,\"data\":null}";
        } else {
            body = "{\"status\":1,\"data\":{\"versionName\":\"" + p.versionName + "\",\"versionCode\":" + p.versionCode
                    + ",\"md5\":\"" + md5(p.data) + "\",\"storeurl\":\"" + baseUrl() + "/Apps/file/" + p.otypeId + "/"
                    + p.fileName + "\",\"filename\":\"" + p.fileName + "\",\"filesize\":" + p.data.length
                    + ",\"force\":" + p.force + ",\"records\":\"" + p.records + "\",\"otypeId\":" + p.otypeId + "}}";
        }
        send(ex, 200, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void file(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Package p = null;
        if (parts.length == 5) {
            try {
                p = packages.get(Integer.parseInt(parts[3]));
            } catch (NumberFormatException ignored) {
            }
        }
        if (p == null || !p.fileName.equals(parts[4])) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, p.data.length);
        OutputStream out = ex.getResponseBody();
        try {
            for (int off = 0; off < p.data.length; off += 1024) {
                if (chunkDelay > 0) {
                    Thread.sleep(chunkDelay);
                }
                out.write(p.data, off, Math.min(1024, p.data.length - off));
                out.flush();
            }
        } catch (InterruptedException | IOException e) {
            // the app cancelled the download
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
