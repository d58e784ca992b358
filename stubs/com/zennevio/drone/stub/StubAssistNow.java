/*
 * Answers GetOnlineData requests on a local socket, one connection at a time on a single daemon
 * thread. Unlike the u-blox service, whose ephemerides hold real broadcast orbits, each message
 * here has UBX framing, svId, issue of data and checksum, but its orbit words are only
 * pseudo-random bytes seeded from the two-hour epoch, the satellite and the message id. Only
 * datatype eph yields data; alm, aux or pos alone get an empty 200 body, where the real service
 * returns almanac, time and position aid.
 */
package com.zennevio.drone.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the u-blox AssistNow Online server (utils/OnlineGpsManager downloads from it through
 * AppConfig.agpsUrl): HTTP on 127.0.0.1, GET /GetOnlineData.ashx?token=T;gnss=gps,glo,qzss;datatype=eph.
 * It keeps an ephemeris per satellite (GPS 1-32, GLONASS 1-24, QZSS 1-5) that it renews every 2 hours
 * (issue of data and reference time follow the clock) and answers with UBX-MGA-*-EPH messages
 * (B5 62, class 0x13, id, length, payload, checksum) of the systems asked for. No token: 403.
 */
public class StubAssistNow implements AutoCloseable {
    private static final long EPOCH_MS = 2 * 60 * 60 * 1000L;
    private final ServerSocket server;
    private volatile int requests;

    public StubAssistNow() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        s.setSoTimeout(5000);
                        serve(s);
                    } catch (Exception e) {
                        // closed, or one bad request
                    }
                }
            }
        }, "stub-assistnow");
        t.setDaemon(true);
        t.start();
    }

    /** The base URL the app's setting takes (AppConfig.agpsUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/GetOnlineData.ashx?";
    }

    public int getRequests() {
        return requests;
    }

    @Override
    public void close() throws Exception {
        server.close();
    }

    private void serve(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        String line = in.readLine();
        while (true) {
            String h = in.readLine();
            if (h == null || h.isEmpty()) break;
        }
        OutputStream out = s.getOutputStream();
        String[] parts = line == null ? new String[0] : line.split(" ");
        if (parts.length < 2 || !parts[0].equals("GET") || !parts[1].startsWith("/GetOnlineData.ashx")) {
            respond(out, "404 Not Found", new byte[0]);
            return;
        }
        requests++;
        String query = parts[1].contains("?") ? parts[1].substring(parts[1].indexOf('?') + 1) : "";
        String token = "", gnss = "gps", datatype = "";
        for (String kv : query.split("[;&]")) {
            int eq = kv.indexOf('=');
            if (eq < 0) continue;
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            if (k.equals("token")) token = v;
            else if (k.equals("gnss")) gnss = v;
            else if (k.equals("datatype")) datatype = v;
        }
        if (token.isEmpty()) {
            respond(out, "403 Forbidden", "Token missing".getBytes(Charset.forName("UTF-8")));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<String> systems = Arrays.asList(gnss.split(","));
        if (Arrays.asList(datatype.split(",")).contains("eph")) {
            long epoch = System.currentTimeMillis() / EPOCH_MS;
            if (systems.contains("gps")) for (int sv = 1; sv <= 32; sv++) body.write(ephemeris(0x00, 68, sv, epoch));
            if (systems.contains("glo")) for (int sv = 1; sv <= 24; sv++) body.write(ephemeris(0x06, 48, sv, epoch));
            if (systems.contains("qzss")) for (int sv = 1; sv <= 5; sv++) body.write(ephemeris(0x05, 68, sv, epoch));
        }
        respond(out, "200 OK", body.toByteArray());
    }

    /** One UBX-MGA ephemeris message: type 1, version 0, svId, healthy, then the epoch's orbit words. */
    static byte[] ephemeris(int id, int length, int sv, long epoch) {
        byte[] m = new byte[length + 8];
        m[0] = (byte) 0xB5;
        m[1] = 0x62;
        m[2] = 0x13;
        m[3] = (byte) id;
        m[4] = (byte) length;
        m[5] = (byte) (length >> 8);
        m[6] = 1;                        // type: ephemeris
        m[8] = (byte) sv;
        m[14] = (byte) (epoch & 0xFF);   // issue of data (payload byte 8)
        long seed = epoch * 131 + sv * 7919L + id;
        for (int k = 16; k < 6 + length; k++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            m[k] = (byte) (seed >>> 56);
        }
        int a = 0, b = 0;
        for (int k = 2; k < 6 + length; k++) {
            a = (a + (m[k] & 0xFF)) & 0xFF;
            b = (b + a) & 0xFF;
        }
        m[6 + length] = (byte) a;
        m[7 + length] = (byte) b;
        return m;
    }

    private static void respond(OutputStream out, String status, byte[] body) throws Exception {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/ubx\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(Charset.forName("ISO-8859-1")));
        out.write(body);
        out.flush();
    }
}
