/*
 * A test calls start first, since getPort and getWakePort read the sockets it opens, and then
 * presses the camera's buttons through the public methods. Each accepted connection runs serve on
 * its own thread, which sends RTSP request lines to rtsp and everything else to http. http runs
 * each CGI inside the object's lock, so a reply sees one consistent state. Capture commands can
 * leave a job thread (burst, timer or time-lapse) that later adds files and pushes sync lines, and
 * stopCapture or stop interrupts that thread.
 */
package com.selnelor.dv.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Wi-Fi action camera (the device itself). It listens on 127.0.0.1: one TCP port
 * (ephemeral unless given) answers the camera's HTTP CGIs under /cgi-bin/hi3510/, serves the
 * card's files under /sd/, takes the raw firmware upload (fileupload.cgi) and answers RTSP
 * DESCRIBE/PLAY for the live stream; one UDP port takes the wake packet 0A 0B 0C 0D. Every answer
 * comes from its state: work mode and work state, SD card, battery, settings and the work-mode
 * configs with the values it offers, files (.MP4 with .LRV and .THM, .JPG with .THM), Wi-Fi, sleep.
 * State changes and events are pushed as lines on pushmessage.cgi
 * ("type=sync&mode=M&state=S&event=E&time=T"). While asleep it answers nothing but the wake packet.
 * Wire form: see com.selnelor.dv.biz.DV.
 */
public class StubCamera {
    // the camera's own states, as pushed
    public static final int STATE_LOOP = 0, STATE_RECORD = 1, STATE_TIMELAPSE_PHOTO = 2, STATE_TIMER = 3,
            STATE_IDLE = 4, STATE_VIDEO_TIMELAPSE = 8, STATE_BURST_START = 9, STATE_BURST_STOP = 10;

    // error codes
    public static final int ERR_NO_SD = 0xA3018000, ERR_SD_FULL = 0xA3018001, ERR_RECORD_NO_SPACE = 0xA3018003,
            ERR_LOOP_NO_SPACE = 0xA3018004, ERR_SNAPSHOT_NO_SPACE = 0xA3018005, ERR_CHANNEL_BUSY = 0xA3018007,
            ERR_STOP_CHANNEL = 0xA3018009, ERR_PARAM = 0xA301800A;

    private static final int[] MODES = {0, 1, 2, 10, 11, 12, 20, 21, 22, 23, 24};

    // device
    public String name = "himc_dv";
    public String type = "117";
    public String softVersion = "HiCam3516_V1.0.0";
    public boolean workModeSupport = true;
    public boolean wakeSleepSupport = true;

    // state
    private int mode = 20;
    private int state = STATE_IDLE;
    private long stateSince;
    private boolean sleeping;
    private int sdState = 0;
    private int totalMB = 30720;
    private int usedMB = 2048;
    private int capacity = 80;
    private boolean charging, ac;
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> capabilities = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, CamFile> files = new LinkedHashMap<String, CamFile>();
    private int fileSeq = 0;
    private String wifiMode = "ap", wifiSsid = "himc_dv", wifiPassword = "12345678", staSsid;
    private int wifiChannel = 6;
    private String cameraTime;
    private String uploadedFirmware;
    private byte[] uploadedBytes;
    private boolean upgrading;
    private Thread job;

    // network
    private final int requestedPort;
    private ServerSocket server;
    private DatagramSocket udp;
    private final List<OutputStream> pushClients = new CopyOnWriteArrayList<OutputStream>();
    private final List<Socket> liveSessions = new CopyOnWriteArrayList<Socket>();
    private volatile boolean running;

    static class CamFile {
        String name;
        byte[] data;
        int seconds;
        Date created = new Date();
    }

    public StubCamera() {
        this(0);
    }

    /** port 0: any free port. */
    public StubCamera(int port) {
        requestedPort = port;
        restoreDefaults();
    }

    private void restoreDefaults() {
        settings.clear();
        settings.put("videoresolution", "1080P");
        settings.put("framerate", "30");
        settings.put("videomode", "NTSC");
        settings.put("fieldofview", "170");
        settings.put("bootaction", "NONE");
        settings.put("screenautosleep", "60");
        settings.put("audiocodec", "1");
        settings.put("flip", "0");
        settings.put("timeosd", "1");
        settings.put("spotmeter", "0");
        settings.put("autoshutdown", "0");
        settings.put("screenbrightness", "50");
        settings.put("poweronuimode", "0");
        settings.put("led", "1");
        settings.put("buzzer", "1");
        settings.put("bursttime", "1");
        String photoRes = "16MP,12MP,8MP,5MP", videoRes = "4K30,2.7K30,1080P60,1080P30,720P60";
        param(0, 0, "12MP", photoRes);
        param(0, 2, "AUTO", null);
        param(1, 0, "12MP", photoRes);
        param(1, 1, "10S", "3S,5S,10S,1MIN");
        param(1, 2, "AUTO", null);
        param(2, 0, "12MP", null);
        param(10, 0, "12MP", "12MP,8MP");
        param(10, 1, "3Photos", "3Photos,5Photos,10Photos");
        param(11, 0, "12MP", photoRes);
        param(11, 2, "5S", "1S,3S,5S,10S,30S,1MIN");
        param(12, 0, "8MP", null);
        param(12, 3, "3", null);
        param(20, 0, "1080P30", videoRes);
        param(21, 0, "1080P30", videoRes);
        param(21, 7, "5MIN_5", "5MIN_5,10MIN_5,25MIN_5");
        param(22, 0, "1080P30", videoRes);
        param(22, 1, "1S", "1S,2S,5S,10S,30S,60S");
        param(23, 1, "5S", null);
        param(23, 2, "LAPSE", null);
        param(23, 3, "5S", null);
        param(23, 4, "8MP", null);
        param(23, 5, "1080P30", null);
        param(23, 6, "0", null);
        param(24, 0, "720P120", "720P120,1080P60");
    }

    private void param(int w, int c, String value, String values) {
        params.put(w + "." + c, value);
        if (values != null)
            capabilities.put(w + "." + c, values);
    }

    // ---------------------------------------------------------------- control (the device's buttons)

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        running = true;
        stateSince = System.currentTimeMillis();
        Thread accept = new Thread("StubCamera-http") {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket s = server.accept();
                        new Thread("StubCamera-conn") {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        Thread wake = new Thread("StubCamera-wake") {
            @Override
            public void run() {
                byte[] buf = new byte[16];
                while (running) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        if (p.getLength() == 4 && buf[0] == 0x0A && buf[1] == 0x0B && buf[2] == 0x0C && buf[3] == 0x0D)
                            wake();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        };
        wake.setDaemon(true);
        wake.start();
    }

    public synchronized void stop() {
        running = false;
        closeChannels();
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
        }
        if (udp != null)
            udp.close();
        if (job != null)
            job.interrupt();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public int getWakePort() {
        return udp.getLocalPort();
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean isSleeping() {
        return sleeping;
    }

    public synchronized String getParam(int w, int c) {
        return params.get(w + "." + c);
    }

    public synchronized String getSetting(String key) {
        return settings.get(key);
    }

    public synchronized List<String> getFileNames() {
        return new ArrayList<String>(files.keySet());
    }

    public synchronized String getUploadedFirmware() {
        return uploadedFirmware;
    }

    public synchronized byte[] getUploadedBytes() {
        return uploadedBytes;
    }

    public synchronized boolean isUpgrading() {
        return upgrading;
    }

    /** RTSP sessions playing (the app's live player). */
    public int getLiveSessionCount() {
        return liveSessions.size();
    }

    public int getPushClientCount() {
        return pushClients.size();
    }

    /** Waits until a push client (net.MessageService) is connected; false after timeoutMs. */
    public boolean awaitPushClient(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (pushClients.isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return !pushClients.isEmpty();
    }

    public synchronized void removeSdCard() {
        sdState = 2;
        pushEvent(5);
    }

    public synchronized void insertSdCard() {
        sdState = usedMB >= totalMB ? 1 : 0;
        pushEvent(16);
    }

    public synchronized void fillSdCard() {
        usedMB = totalMB;
        sdState = 1;
    }

    public synchronized void setBattery(int capacity, boolean charging) {
        this.capacity = capacity;
        this.charging = charging;
    }

    /** Plugs the charger in or out (events 17 / 18). */
    public synchronized void setAc(boolean on) {
        ac = on;
        charging = on && capacity < 100;
        pushEvent(on ? 17 : 18);
    }

    /** An event with no state change (event numbers as in Common.aEventStringRes). */
    public synchronized void pushEvent(int event) {
        push("type=sync&event=" + event);
    }

    /** The camera's own mode button. */
    public synchronized void switchMode(int newMode) {
        mode = newMode;
        setState(STATE_IDLE);
    }

    /** Adds a file as if the camera had taken it; returns its name. */
    public synchronized String addFile(boolean video, int seconds) {
        return video ? addVideo(seconds) : addPhoto();
    }

    // ---------------------------------------------------------------- connections

    private void serve(Socket s) {
        boolean keep = false;
        try {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null)
                return;
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int i = line.indexOf(':');
                if (i > 0)
                    headers.put(line.substring(0, i).trim().toLowerCase(Locale.US), line.substring(i + 1).trim());
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 3)
                return;
            synchronized (this) {
                if (sleeping || !running)
                    return; // asleep or switched off: no answer at all
            }
            if (parts[2].startsWith("RTSP/")) {
                keep = rtsp(s, parts[0], headers, in);
                return;
            }
            keep = http(s, parts[0], parts[1], headers, in);
        } catch (IOException e) {
            // client went away
        } finally {
            if (!keep) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private boolean http(Socket s, String method, String target, Map<String, String> headers, InputStream in)
            throws IOException {
        OutputStream out = s.getOutputStream();
        String path = target, query = "";
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = target.substring(q + 1);
        }
        if (path.startsWith("/sd/")) {
            CamFile f;
            synchronized (this) {
                f = files.get(URLDecoder.decode(path.substring(4), "UTF-8"));
            }
            if (f == null) {
                answer(out, 404, "text/plain", "no such file\n".getBytes("UTF-8"), null, true);
            } else {
                String extra = f.seconds > 0 ? "X-Content-Duration: " + f.seconds + "\r\n" : null;
                answer(out, 200, contentType(f.name), f.data, extra, !"HEAD".equals(method));
            }
            return false;
        }
        if (!path.startsWith("/cgi-bin/hi3510/") || !path.endsWith(".cgi")) {
            answer(out, 404, "text/plain", "not found\n".getBytes("UTF-8"), null, true);
            return false;
        }
        String cgi = path.substring(16, path.length() - 4);
        if (cgi.equals("pushmessage")) {
            out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: keep-alive\r\n\r\n".getBytes("UTF-8"));
            out.flush();
            s.setSoTimeout(0);
            pushClients.add(out);
            return true;
        }
        if (cgi.equals("fileupload") && "POST".equals(method)) {
            String reply = upload(headers, in);
            answer(out, 200, "text/plain", reply.getBytes("UTF-8"), null, true);
            return false;
        }
        Map<String, String> args = new HashMap<String, String>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                args.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String reply;
        synchronized (this) {
            reply = cgi(cgi, args);
        }
        if (reply == null)
            answer(out, 404, "text/plain", "unknown cgi\n".getBytes("UTF-8"), null, true);
        else
            answer(out, 200, "text/plain", reply.getBytes("UTF-8"), null, true);
        return false;
    }

    private static void answer(OutputStream out, int code, String type, byte[] body, String extra, boolean withBody)
            throws IOException {
        String reason = code == 200 ? "OK" : "Not Found";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\n" + (extra == null ? "" : extra) + "Connection: close\r\n\r\n").getBytes("UTF-8"));
        if (withBody)
            out.write(body);
        out.flush();
    }

    private static String contentType(String name) {
        if (name.endsWith(".JPG") || name.endsWith(".THM"))
            return "image/jpeg";
        return "video/mp4";
    }

    /** The raw multipart the app sends: name="sd"; filename="f"\r\n--B\r\n\r\n<bytes>\r\n--B--\r\n. */
    private String upload(Map<String, String> headers, InputStream in) throws IOException {
        String ct = headers.get("content-type");
        String len = headers.get("content-length");
        if (ct == null || len == null || !ct.contains("boundary="))
            return "ret=-1\n";
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).trim();
        int length = Integer.parseInt(len.trim());
        byte[] body = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(body, off, length - off);
            if (n < 0)
                return "ret=-1\n";
            off += n;
        }
        String head = "--" + boundary + "\r\n\r\n";
        String tail = "\r\n--" + boundary + "--\r\n";
        String text = new String(body, "ISO-8859-1");
        int h = text.indexOf(head);
        int f = text.indexOf("filename=\"");
        if (h < 0 || f < 0 || f > h || !text.endsWith(tail))
            return "ret=-1\n";
        String fileName = text.substring(f + 10, text.indexOf('"', f + 10));
        int start = h + head.length(), end = length - tail.length();
        byte[] data = new byte[end - start];
        System.arraycopy(body, start, data, 0, data.length);
        synchronized (this) {
            uploadedFirmware = fileName;
            uploadedBytes = data;
        }
        return "ret=0\n";
    }

    private boolean rtsp(Socket s, String method, Map<String, String> headers, InputStream in) throws IOException {
        OutputStream out = s.getOutputStream();
        String cseq = headers.get("cseq");
        while (true) {
            if ("DESCRIBE".equals(method)) {
                String res = resolution();
                int w = res.startsWith("4K") ? 3840 : res.startsWith("2.7K") ? 2704 : res.startsWith("720") ? 1280 : 1920;
                int h = w * 9 / 16;
                String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=live\r\nm=video 0 RTP/AVP 96\r\n"
                        + "a=rtpmap:96 H264/90000\r\na=x-dimensions:" + w + "," + h + "\r\n";
                byte[] b = sdp.getBytes("UTF-8");
                out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Type: application/sdp\r\nContent-Length: "
                        + b.length + "\r\n\r\n").getBytes("UTF-8"));
                out.write(b);
            } else if ("PLAY".equals(method)) {
                // PLAY is accepted without any SETUP, and afterwards the socket is only held open.
                // No RTP or other media is ever written to it, whereas a standard RTSP server
                // streams media after PLAY. The session ends only when closeChannels closes the
                // socket, on sleep or stop.
                out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: 1\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                s.setSoTimeout(0);
                liveSessions.add(s);
                return true; // streams until the camera ends it (sleep, stop)
            } else {
                // Any method other than DESCRIBE and PLAY gets 405, including OPTIONS, SETUP and
                // TEARDOWN, which a standard RTSP server handles. The loop then reads the next
                // request on the same connection.
                out.write(("RTSP/1.0 405 Method Not Allowed\r\nCSeq: " + cseq + "\r\n\r\n").getBytes("UTF-8"));
            }
            out.flush();
            String requestLine = readLine(in);
            if (requestLine == null)
                return false;
            method = requestLine.split(" ")[0];
            headers.clear();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int i = line.indexOf(':');
                if (i > 0)
                    headers.put(line.substring(0, i).trim().toLowerCase(Locale.US), line.substring(i + 1).trim());
            }
            cseq = headers.get("cseq");
        }
    }

    private synchronized String resolution() {
        String r = params.get((mode >= 20 ? mode : 20) + ".0");
        return r == null ? "1080P30" : r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                bos.write(c);
        }
        if (c == -1 && bos.size() == 0)
            return null;
        return bos.toString("UTF-8");
    }

    // ---------------------------------------------------------------- CGIs

    private String cgi(String name, Map<String, String> a) {
        StringBuilder r = new StringBuilder();
        if (name.equals("getledstate")) {
            return ok().append("ledstate=").append("1".equals(settings.get("led")) ? "on" : "off").append('\n').toString();
        } else if (name.equals("getdeviceattr")) {
            return ok().append("name=").append(this.name).append("\nsoftversion=").append(softVersion).append("\ntype=")
                    .append(type).append("\nworkmode=").append(workModeSupport ? 1 : 0).append("\nwakesleep=")
                    .append(wakeSleepSupport ? 1 : 0).append('\n').toString();
        } else if (name.equals("getsdcardinfo")) {
            r = ok().append("sdstate=").append(sdState).append('\n');
            if (sdState == 0 || sdState == 1)
                r.append("total=").append(totalMB).append("\nused=").append(usedMB).append('\n');
            return r.toString();
        } else if (name.equals("getbatteryinfo")) {
            return ok().append("capacity=").append(capacity).append("\ncharging=").append(charging ? 1 : 0)
                    .append("\nac=").append(ac ? 1 : 0).append('\n').toString();
        } else if (name.equals("getprefer")) {
            r = ok().append("workmode=").append(mode).append('\n');
            for (Map.Entry<String, String> e : settings.entrySet())
                r.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            r.append("timercountdown=").append(seconds(params.get("1.1"))).append('\n');
            r.append("timelapseinterval=").append(seconds(params.get("11.2"))).append('\n');
            r.append("recordtimelapse=").append(seconds(params.get("22.1"))).append('\n');
            r.append("burstcount=").append(params.get("10.1").replace("Photos", "")).append('\n');
            r.append("wifissid=").append(wifiSsid).append('\n');
            return r.toString();
        } else if (name.equals("getworkmodeconfig")) {
            r = ok();
            for (Map.Entry<String, String> e : params.entrySet())
                r.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            for (Map.Entry<String, String> e : capabilities.entrySet())
                r.append(e.getKey()).append(".values=").append(e.getValue()).append('\n');
            return r.toString();
        } else if (name.equals("getcapability")) {
            String v = capabilities.get(a.get("workmode") + "." + a.get("configid"));
            return v == null ? fail(ERR_PARAM) : ok().append("value=").append(v).append('\n').toString();
        } else if (name.equals("setparameter")) {
            String key = a.get("workmode") + "." + a.get("configid");
            return setParam(key, a.get("value")) ? ok().toString() : fail(ERR_PARAM);
        } else if (name.equals("setworkmode")) {
            int m = toInt(a.get("workmode"));
            if (!validMode(m))
                return fail(ERR_PARAM);
            if (state != STATE_IDLE)
                return fail(ERR_CHANNEL_BUSY);
            mode = m;
            setState(STATE_IDLE);
            return ok().toString();
        } else if (name.equals("setconfig")) {
            for (Map.Entry<String, String> e : a.entrySet()) {
                if (!setConfig(e.getKey(), e.getValue()))
                    return fail(ERR_PARAM);
            }
            return ok().toString();
        } else if (name.equals("docommand")) {
            return command(toInt(a.get("cmd")));
        } else if (name.equals("sleep")) {
            if (!wakeSleepSupport)
                return fail(ERR_PARAM);
            sleeping = true;
            closeChannels();
            return ok().toString();
        } else if (name.equals("upgrade")) {
            if (uploadedFirmware == null)
                return fail(ERR_PARAM);
            upgrading = true;
            return ok().toString();
        } else if (name.equals("restore")) {
            restoreDefaults();
            mode = 20;
            setState(STATE_IDLE);
            return ok().toString();
        } else if (name.equals("formatsd")) {
            if (sdState == 2)
                return fail(ERR_NO_SD);
            files.clear();
            usedMB = 0;
            sdState = 0;
            return ok().toString();
        } else if (name.equals("settime")) {
            String t = a.get("time");
            if (t == null || !t.matches("\\d{14}"))
                return fail(ERR_PARAM);
            cameraTime = t;
            return ok().toString();
        } else if (name.equals("getwifi")) {
            return ok().append("mode=").append(wifiMode).append("\nssid=").append(wifiSsid).append("\nchannel=")
                    .append(wifiChannel).append('\n').toString();
        } else if (name.equals("setwifi")) {
            return setWifi(a);
        } else if (name.equals("getfilecount")) {
            if (sdState == 2)
                return fail(ERR_NO_SD);
            return ok().append("count=").append(listed().size()).append('\n').toString();
        } else if (name.equals("getfilelist")) {
            if (sdState == 2)
                return fail(ERR_NO_SD);
            List<String> all = listed();
            int start = Math.max(1, toInt(a.get("start"))), end = Math.min(all.size(), toInt(a.get("end")));
            r = ok();
            for (int i = start; i <= end; i++)
                r.append("file=").append(all.get(i - 1)).append('\n');
            return r.toString();
        } else if (name.equals("getfileinfo")) {
            CamFile f = files.get(a.get("name"));
            if (f == null)
                return fail(ERR_PARAM);
            return ok().append("time=").append(f.seconds).append("\ncreate=")
                    .append(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(f.created)).append("\nsize=")
                    .append(f.data.length).append('\n').toString();
        } else if (name.equals("deletefile")) {
            String n = a.get("name");
            if (n == null || !files.containsKey(n))
                return fail(ERR_PARAM);
            String base = n.substring(0, n.lastIndexOf('.'));
            for (String ext : new String[] {".MP4", ".JPG", ".LRV", ".THM"})
                files.remove(base + ext);
            return ok().toString();
        }
        return null;
    }

    private static StringBuilder ok() {
        return new StringBuilder("ret=0\n");
    }

    private static String fail(int code) {
        return "ret=-1\nerrcode=0x" + Integer.toHexString(code).toUpperCase(Locale.US) + "\n";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static boolean validMode(int m) {
        for (int x : MODES)
            if (x == m)
                return true;
        return false;
    }

    /** "10S" -> 10, "1MIN" -> 60. */
    private static int seconds(String v) {
        if (v == null)
            return 0;
        if (v.endsWith("MIN"))
            return 60 * Integer.parseInt(v.substring(0, v.length() - 3));
        return (int) Float.parseFloat(v.replace("S", ""));
    }

    private boolean setParam(String key, String value) {
        String values = capabilities.get(key);
        if (value == null || !params.containsKey(key))
            return false;
        if (values != null && !contains(values, value))
            return false;
        params.put(key, value);
        return true;
    }

    private static boolean contains(String list, String v) {
        for (String x : list.split(","))
            if (x.equals(v))
                return true;
        return false;
    }

    /** A capture setting in seconds, kept in the matching work-mode config. */
    private boolean setSeconds(String key, String value) {
        int s = toInt(value);
        if (s < 0)
            return false;
        String v = s == 60 && !key.equals("22.1") ? "1MIN" : s + "S";
        return setParam(key, v);
    }

    private boolean setConfig(String key, String value) {
        if (key.equals("timercountdown"))
            return setSeconds("1.1", value);
        if (key.equals("timelapseinterval"))
            return setSeconds("11.2", value);
        if (key.equals("recordtimelapse"))
            return setSeconds("22.1", value);
        if (key.equals("burstcount"))
            return setParam("10.1", value + "Photos");
        if (!settings.containsKey(key) || value == null || value.length() == 0)
            return false;
        settings.put(key, value);
        return true;
    }

    private String setWifi(Map<String, String> a) {
        String ch = a.get("channel");
        if (ch != null) {
            int c = toInt(ch);
            if (c < 1 || c > 13)
                return fail(ERR_PARAM);
            wifiChannel = c;
            return ok().toString();
        }
        String m = a.get("mode");
        String ssid = a.get("ssid"), pwd = a.get("password");
        if ("sta".equals(m)) {
            if (ssid == null || ssid.length() == 0)
                return fail(ERR_PARAM);
            wifiMode = "sta";
            staSsid = ssid;
            return ok().toString();
        }
        if ("ap".equals(m)) {
            if (ssid != null) {
                if (ssid.length() == 0 || pwd == null || pwd.length() < 8)
                    return fail(ERR_PARAM);
                wifiSsid = ssid;
                wifiPassword = pwd;
            }
            wifiMode = "ap";
            staSsid = null;
            return ok().toString();
        }
        return fail(ERR_PARAM);
    }

    /** The files getfilelist names: the .MP4 and .JPG, oldest first. */
    private List<String> listed() {
        List<String> l = new ArrayList<String>();
        for (String n : files.keySet())
            if (n.endsWith(".MP4") || n.endsWith(".JPG"))
                l.add(n);
        return l;
    }

    // ---------------------------------------------------------------- shutter

    private static int modeOf(int cmd) {
        switch (cmd) {
        case 2: return 0;
        case 3: return 10;
        case 4: case 5: return 11;
        case 6: case 7: return 1;
        case 0: case 1: case 10: case 11: return 20;
        case 12: case 13: return 21;
        case 14: case 15: return 22;
        case 16: case 17: return 23;
        case 18: case 19: return 24;
        default: return -1;
        }
    }

    private static boolean isStop(int cmd) {
        return cmd == 1 || cmd == 5 || cmd == 7 || cmd == 11 || cmd == 13 || cmd == 15 || cmd == 17 || cmd == 19;
    }

    private String command(int cmd) {
        int m = modeOf(cmd);
        if (m < 0 || m != mode)
            return fail(ERR_PARAM);
        if (isStop(cmd)) {
            if (state == STATE_IDLE)
                return fail(ERR_STOP_CHANNEL);
            stopCapture();
            return ok().toString();
        }
        if (state != STATE_IDLE)
            return fail(ERR_CHANNEL_BUSY);
        if (sdState == 2)
            return fail(ERR_NO_SD);
        if (sdState == 1 || usedMB >= totalMB) {
            if (m == 21)
                return fail(ERR_LOOP_NO_SPACE);
            return fail(m >= 20 ? ERR_RECORD_NO_SPACE : ERR_SNAPSHOT_NO_SPACE);
        }
        switch (cmd) {
        case 2:
            addPhoto();
            break;
        case 3:
            burst(toInt(params.get("10.1").replace("Photos", "")));
            break;
        case 4:
            setState(STATE_TIMELAPSE_PHOTO);
            repeat(seconds(params.get("11.2")), STATE_TIMELAPSE_PHOTO);
            break;
        case 6:
            setState(STATE_TIMER);
            timer(seconds(params.get("1.1")));
            break;
        case 12:
            setState(STATE_LOOP);
            break;
        case 14:
            setState(STATE_VIDEO_TIMELAPSE);
            break;
        default: // 0, 10, 16, 18
            setState(STATE_RECORD);
            break;
        }
        return ok().toString();
    }

    private void stopCapture() {
        int secs = (int) ((System.currentTimeMillis() - stateSince) / 1000);
        if (state == STATE_RECORD || state == STATE_LOOP || state == STATE_VIDEO_TIMELAPSE) {
            addVideo(Math.max(1, secs));
            if (mode == 23)
                addPhoto();
        }
        if (job != null) {
            job.interrupt();
            job = null;
        }
        setState(STATE_IDLE);
    }

    private void burst(final int count) {
        push(syncLine(STATE_BURST_START, 0));
        job = new Thread("StubCamera-burst") {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (StubCamera.this) {
                    for (int i = 0; i < count; i++)
                        addPhoto();
                    push(syncLine(STATE_BURST_STOP, 0));
                    job = null;
                }
            }
        };
        job.start();
    }

    private void timer(final int seconds) {
        job = new Thread("StubCamera-timer") {
            @Override
            public void run() {
                try {
                    Thread.sleep(seconds * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (StubCamera.this) {
                    if (state != STATE_TIMER)
                        return;
                    addPhoto();
                    job = null;
                    setState(STATE_IDLE);
                }
            }
        };
        job.start();
    }

    private void repeat(final int seconds, final int whileState) {
        job = new Thread("StubCamera-timelapse") {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(Math.max(1, seconds) * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (StubCamera.this) {
                        if (state != whileState)
                            return;
                        addPhoto();
                    }
                }
            }
        };
        job.start();
    }

    private void setState(int s) {
        state = s;
        stateSince = System.currentTimeMillis();
        // a timer counts down: its time is the seconds left
        push(syncLine(s, s == STATE_TIMER ? seconds(params.get("1.1")) : 0));
    }

    private String syncLine(int s, int time) {
        return "type=sync&mode=" + mode + "&state=" + s + "&event=0&time=" + time;
    }

    private void push(String line) {
        byte[] b;
        try {
            b = (line + "\n").getBytes("UTF-8");
        } catch (IOException e) {
            return;
        }
        for (OutputStream out : pushClients) {
            try {
                out.write(b);
                out.flush();
            } catch (IOException e) {
                pushClients.remove(out);
            }
        }
    }

    private void closeChannels() {
        for (OutputStream out : pushClients) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
        pushClients.clear();
        for (Socket s : liveSessions) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        liveSessions.clear();
    }

    private synchronized void wake() {
        sleeping = false;
    }

    // ---------------------------------------------------------------- files

    private String nextBase(String prefix) {
        return String.format(Locale.US, "%s%04d", prefix, ++fileSeq);
    }

    private String addPhoto() {
        String base = nextBase("IMG_");
        byte[] jpg = jpeg(640, 360, fileSeq);
        put(base + ".JPG", jpg, 0);
        put(base + ".THM", jpeg(160, 90, fileSeq), 0);
        usedMB += 4;
        checkFull();
        return base + ".JPG";
    }

    private String addVideo(int seconds) {
        String base = nextBase("VID_");
        put(base + ".MP4", filler(4096 * seconds, "MP4 " + base), seconds);
        put(base + ".LRV", filler(1024 * seconds, "LRV " + base), seconds);
        put(base + ".THM", jpeg(160, 90, fileSeq), 0);
        usedMB += Math.max(1, seconds);
        checkFull();
        return base + ".MP4";
    }

    private void checkFull() {
        if (usedMB >= totalMB) {
            usedMB = totalMB;
            sdState = 1;
        }
    }

    private void put(String name, byte[] data, int seconds) {
        CamFile f = new CamFile();
        f.name = name;
        f.data = data;
        f.seconds = seconds;
        files.put(name, f);
    }

    private static byte[] filler(int size, String tag) {
        byte[] b = new byte[Math.max(size, 64)];
        byte[] t = tag.getBytes();
        System.arraycopy(t, 0, b, 0, Math.min(t.length, b.length));
        for (int i = t.length; i < b.length; i++)
            b[i] = (byte) (i * 31);
        return b;
    }

    /** A plain picture: a colour per file number. */
    private static byte[] jpeg(int w, int h, int n) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((n * 0.13f) % 1f, 0.6f, 0.8f));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
