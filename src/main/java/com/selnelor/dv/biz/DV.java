/*
 * Talks to an action camera through HTTP CGI calls and keeps the camera's last-read state in
 * public fields. Each call builds a URL with cgiUrl and fetches it through cgi, then parses the
 * key=value reply with parseReply and reads ret from it. Getters copy fields out of that map,
 * while setters return ret directly. getDeviceAttr must succeed before loadRemotePreferences will
 * load the work-mode configs, and loadLocalPreferences must run before getDefaultIP can ask Wi-Fi
 * for the gateway. Waking a sleeping camera bypasses HTTP and sends a single UDP datagram.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 相机客户端: the camera's state as last read, and one call per CGI.
 * <p>
 * Wire form: {@code GET http://<ip>[:port]/cgi-bin/hi3510/<name>.cgi?<k>=<v>&...}; the answer is
 * text, one {@code key=value} per line, always with {@code ret=<n>} (0 = done). A refused command
 * answers {@code ret=-1} and {@code errcode=<camera error code>}. Live video is RTSP at
 * {@link #getVideoRtspURL()}, files are served under {@link #getDownloadPath()}, events are pushed
 * as lines on pushmessage.cgi (net.MessageService), wake-up is a UDP packet 0A 0B 0C 0D.
 */
public class DV {
    private static final String TAG = "DV";
    public static final String CGI_PATH = "/cgi-bin/hi3510/";

    /** Settings: when set, every request goes to this host instead of the camera's ip. */
    public static String hostOverride = null;
    /**
     * These are static, so they apply to every DV instance. URLs read them at call time, so a
     * change takes effect on the next request.
     */
    public static int httpPort = 80;
    public static int rtspPort = 554;
    public static int wakePort = 10005;

    public String ip = "";
    public String macAddress;
    /**
     * Encoded as group*10 + sub-mode, so 20 is group 2, sub-mode 0. mode/10 indexes slaveWorkMode.
     */
    public int mode = 20;
    public int workState = 3;
    /**
     * Holds one entry per group 0-2: the last sub-mode seen for that group. Mode 21 stores 1 at
     * index 2.
     */
    public int[] slaveWorkMode = new int[3];
    /**
     * Volatile, so a write made on one thread is seen by other threads without locking.
     */
    public volatile boolean isSleeping = false;
    public Common.DeviceAttr deviceAttr = new Common.DeviceAttr();
    /**
     * Null until getSdCardInfo (or, for batteryInfo, getBatteryInfo) first succeeds. Each success
     * replaces the object rather than editing it.
     */
    public Common.SdCardInfo sdCardInfo;
    public Common.BatteryInfo batteryInfo;
    public Common.Prefer prefer = new Common.Prefer();
    public WorkModeConfig modeConfig = new WorkModeConfig();

    /**
     * Both flags are set only by getDeviceAttr and stay false until it has succeeded.
     */
    private boolean bSupportWorkMode = false;
    private boolean bSupportWakeSleep = false;
    /**
     * Set by loadLocalPreferences. While it is null, getDefaultIP cannot reach the Wi-Fi service
     * and falls back to ip.
     */
    private Context appContext;

    /** The host the requests go to. */
    public String host() {
        // hostOverride is static, so setting it redirects every DV instance, while ip belongs to
        // this instance alone.
        return hostOverride != null ? hostOverride : ip;
    }

    // ---------------------------------------------------------------- transport

    String cgiUrl(String name, String... kv) {
        StringBuilder sb = new StringBuilder("http://").append(host()).append(':').append(httpPort)
                .append(CGI_PATH).append(name).append(".cgi");
        // Walks kv as key/value pairs. The test i + 1 < length drops a trailing key that has no
        // value, and only values are URL-encoded; keys are appended as given. For example, ("a",
        // "x y", "b") yields ?a=x+y.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(encode(kv[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // A null value is sent as an empty value, k=, rather than the text null.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The answer's key/value lines, or null when the camera did not answer. */
    Map<String, String> cgi(String name, String... kv) {
        HttpResult r = HttpProxy.doHttpGetForContent(cgiUrl(name, kv));
        // Transport failures and non-200 statuses both collapse to null, which ret then turns into
        // -1.
        if (r.statusCode != 200 || r.content == null) {
            Log.d(TAG, name + " no answer: " + r.statusCode);
            return null;
        }
        return parseReply(r.content);
    }

    /** The answer's ret, -1 when there was none. */
    private int cgiRet(String name, String... kv) {
        return ret(cgi(name, kv));
    }

    /** Parses "key=value" lines; later lines of the same key replace earlier ones. */
    public static Map<String, String> parseReply(String content) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        // Splits on LF with an optional CR before it, so both line-ending styles parse.
        for (String line : content.split("\r?\n")) {
            int i = line.indexOf('=');
            // i > 0 skips lines with no '=' and lines that start with '='. Splitting at the first
            // '=' keeps any later ones in the value, so ssid=a=b maps ssid to a=b.
            if (i > 0)
                m.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
        return m;
    }

    static int ret(Map<String, String> m) {
        // -1 covers both cases: no answer at all, and an answer without a readable ret.
        return m == null ? -1 : toInt(m.get("ret"), -1);
    }

    /** Decimal or 0x hex; codes such as 0xA3018000 wrap to negative ints. */
    static int toInt(String s, int def) {
        if (s == null || s.length() == 0)
            return def;
        try {
            // Long.decode accepts a sign, 0x, # and a leading 0 for octal, so "010" reads as 8.
            // Parsing as a long and then narrowing lets 32-bit hex codes through: 0xFFFFFFFF
            // becomes -1.
            return Long.decode(s).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean toBool(String s, boolean def) {
        // Only "1", "on" or "true" count as true, with the two words case-insensitive. Any other
        // present value, such as "0" or "yes", is false.
        return s == null ? def : "1".equals(s) || "on".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
    }

    private static String str(Map<String, String> m, String key, String def) {
        // Unlike toInt, an empty value is returned as empty rather than replaced by def.
        String v = m.get(key);
        return v == null ? def : v;
    }

    // ---------------------------------------------------------------- addresses

    /** The phone's Wi-Fi gateway (the camera is the access point), else the current ip. */
    public String getDefaultIP() {
        // An override wins even over the Wi-Fi gateway.
        if (hostOverride != null)
            return hostOverride;
        if (appContext != null) {
            WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
            // A gateway of 0 means there is no DHCP lease. formatIpAddress reads the int in the
            // byte order that DhcpInfo stores it in.
            if (dhcp != null && dhcp.gateway != 0)
                return Formatter.formatIpAddress(dhcp.gateway);
        }
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getVideoRtspURL() {
        return "rtsp://" + host() + ":" + rtspPort + "/livestream/1";
    }

    /** Files are served from here; names from getFileList are relative to it. */
    public String getDownloadPath() {
        return "http://" + host() + ":" + httpPort + "/sd/";
    }

    // ---------------------------------------------------------------- preferences

    /** Phone-side settings, kept by the framework in the default SharedPreferences. */
    public void loadLocalPreferences(Context context) {
        // The application context is kept so that getDefaultIP can reach the Wi-Fi service later
        // without holding on to an Activity.
        appContext = context.getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Each lookup falls back to the value already in prefer, so missing keys keep the defaults
        // from Common.Prefer.
        prefer.downloadVideo = sp.getString("download_video", prefer.downloadVideo);
        prefer.soundPrompt = sp.getBoolean("sound_prompt", prefer.soundPrompt);
    }

    /** "1" in download_video: big (full) videos are downloaded and played instead of the .LRV. */
    public boolean isDownloadBigVideo() {
        return "1".equals(prefer.downloadVideo);
    }

    /** The camera's settings, its current work mode and, with work modes, their configs. */
    public int loadRemotePreferences() {
        Map<String, String> m = cgi("getprefer");
        // On failure, nothing in prefer or mode changes.
        if (ret(m) != 0)
            return -1;
        Common.Prefer p = prefer;
        int remoteMode = toInt(m.get("workmode"), -1);
        // Rejects a missing value (-1) and any group beyond slaveWorkMode. For example, 21 passes
        // (2 < 3) and sets slaveWorkMode[2] = 1, while 35 is ignored.
        if (remoteMode >= 0 && remoteMode / 10 < slaveWorkMode.length) {
            mode = remoteMode;
            slaveWorkMode[mode / 10] = mode % 10;
        }
        // An absent key leaves the earlier value in place, so a partial reply updates only the
        // settings it names.
        p.videoResolution = str(m, "videoresolution", p.videoResolution);
        p.frameRate = str(m, "framerate", p.frameRate);
        p.videoMode = str(m, "videomode", p.videoMode);
        p.fieldOfView = str(m, "fieldofview", p.fieldOfView);
        p.bootAction = str(m, "bootaction", p.bootAction);
        p.wifiSSID = str(m, "wifissid", p.wifiSSID);
        p.timerCountDown = toInt(m.get("timercountdown"), p.timerCountDown);
        p.timelapseInterval = toInt(m.get("timelapseinterval"), p.timelapseInterval);
        p.burstTime = toInt(m.get("bursttime"), p.burstTime);
        p.burstCount = toInt(m.get("burstcount"), p.burstCount);
        p.recordTimelapse = toInt(m.get("recordtimelapse"), p.recordTimelapse);
        p.screenAutoSleep = toInt(m.get("screenautosleep"), p.screenAutoSleep);
        p.audioCodec = toBool(m.get("audiocodec"), p.audioCodec);
        // Here the reply keys differ from the field names: flip feeds imageUpsidedown and timeosd
        // feeds timeTag.
        p.imageUpsidedown = toBool(m.get("flip"), p.imageUpsidedown);
        p.timeTag = toBool(m.get("timeosd"), p.timeTag);

        // bSupportWorkMode comes from getDeviceAttr, so without an earlier successful call this
        // branch is skipped.
        if (supportWorkMode()) {
            Map<String, String> c = cgi("getworkmodeconfig");
            // A failed config read still ends in a return of 0, since the settings above were
            // read.
            if (ret(c) == 0)
                fillWorkModeConfig(modeConfig, c);
        }
        return 0;
    }

    /** Lines "W.C=value" and "W.C.values=a,b,c" into the config's fields. */
    static void fillWorkModeConfig(WorkModeConfig w, Map<String, String> c) {
        // Keys take the form workmode.configid, the same pair that setParameter and getCapability
        // use: 20.0 is config 0 of mode 20. Every field is overwritten, so a key missing from the
        // reply sets its field to null.
        w.photoSingleResolution = c.get("0.0");
        w.photoSingleResolutionValues = c.get("0.0.values");
        w.photoSingleScene = c.get("0.2");
        w.photoTimerResolution = c.get("1.0");
        w.photoTimerResolutionValues = c.get("1.0.values");
        w.photoTimerTime = c.get("1.1");
        w.photoTimerTimeValues = c.get("1.1.values");
        w.photoTimerScene = c.get("1.2");
        w.photoRawResolution = c.get("2.0");
        w.multiBurstResolution = c.get("10.0");
        w.multiBurstResolutionValues = c.get("10.0.values");
        w.multiBurstRate = c.get("10.1");
        w.multiBurstRateValues = c.get("10.1.values");
        w.multiTimelapseResolution = c.get("11.0");
        w.multiTimelapseResolutionValues = c.get("11.0.values");
        w.multiTimelapseInterval = c.get("11.2");
        w.multiTimelapseIntervalValues = c.get("11.2.values");
        w.multiContinuousResolution = c.get("12.0");
        w.multiContinuousRate = c.get("12.3");
        w.videoNormalResolution = c.get("20.0");
        w.videoNormalResolutionValues = c.get("20.0.values");
        w.videoLoopResolution = c.get("21.0");
        w.videoLoopResolutionValues = c.get("21.0.values");
        w.videoLoopType = c.get("21.7");
        w.videoLoopTypeValues = c.get("21.7.values");
        w.videoTimelapseResolution = c.get("22.0");
        w.videoTimelapseResolutionValues = c.get("22.0.values");
        w.videoTimelapseInterval = c.get("22.1");
        w.videoTimelapseIntervalValues = c.get("22.1.values");
        w.videoPhotoLapseInteral = c.get("23.1");
        w.videoPhotoSnapMode = c.get("23.2");
        w.videoPhotoSnapInterval = c.get("23.3");
        w.videoPhotoPhotoResolution = c.get("23.4");
        w.videoPhotoVideoResolution = c.get("23.5");
        w.videoPhotoMode = c.get("23.6");
        w.videoSlowResolution = c.get("24.0");
        w.videoSlowResolutionValues = c.get("24.0.values");
    }

    public boolean supportWorkMode() {
        return bSupportWorkMode;
    }

    public boolean supportWakeSleep() {
        return bSupportWakeSleep;
    }

    // ---------------------------------------------------------------- state

    /** Non-null while the camera answers (the liveness probe). */
    public String getLedState() {
        Map<String, String> m = cgi("getledstate");
        if (ret(m) != 0)
            return null;
        // Serves only as a sign of life: a successful reply without ledstate still gives "" rather
        // than null.
        return str(m, "ledstate", "");
    }

    /** 0 ok, -1 no device answered. */
    public int getDeviceAttr(Common.DeviceAttr attr) {
        Map<String, String> m = cgi("getdeviceattr");
        if (ret(m) != 0)
            return -1;
        // The name, version and type fields keep their values when a key is absent. The two
        // support flags, however, reset to false.
        attr.name = str(m, "name", attr.name);
        attr.softVersion = str(m, "softversion", attr.softVersion);
        attr.type = str(m, "type", attr.type);
        bSupportWorkMode = toBool(m.get("workmode"), false);
        bSupportWakeSleep = toBool(m.get("wakesleep"), false);
        return 0;
    }

    public int getSdCardInfo() {
        Map<String, String> m = cgi("getsdcardinfo");
        if (ret(m) != 0)
            return -1;
        Common.SdCardInfo info = new Common.SdCardInfo();
        // A missing sdstate counts as 2 (no card). The object is filled completely before it is
        // stored in sdCardInfo.
        info.sdState = toInt(m.get("sdstate"), 2);
        info.total = toInt(m.get("total"), 0);
        info.used = toInt(m.get("used"), 0);
        sdCardInfo = info;
        return 0;
    }

    public int getBatteryInfo() {
        Map<String, String> m = cgi("getbatteryinfo");
        if (ret(m) != 0)
            return -1;
        Common.BatteryInfo info = new Common.BatteryInfo();
        // Missing values read as 0 percent, not charging and not on AC.
        info.capactiy = toInt(m.get("capacity"), 0);
        info.bCharging = toBool(m.get("charging"), false);
        info.bAC = toBool(m.get("ac"), false);
        batteryInfo = info;
        return 0;
    }

    // ---------------------------------------------------------------- commands

    /**
     * 2 photo, 3 burst, 4/5 timelapse photo start/stop, 6/7 timer start/stop, 0/1 and 10/11 record
     * start/stop, 12/13 loop, 14/15 video timelapse, 16/17 video+photo, 18/19 slow motion.
     */
    public Common.Result executeCommand(int cmd) {
        Common.Result result = new Common.Result();
        Map<String, String> m = cgi("docommand", "cmd", Integer.toString(cmd));
        // No answer yields returnCode -1 with errorCode 0.
        if (m == null)
            return result;
        // Any ret other than 0 becomes -1. errcode is read either way and defaults to 0 when
        // absent.
        result.returnCode = ret(m) == 0 ? 0 : -1;
        result.errorCode = toInt(m.get("errcode"), 0);
        return result;
    }

    public int setWorkMode(int workMode) {
        int ret = cgiRet("setworkmode", "workmode", Integer.toString(workMode));
        // The local mode changes only after the camera accepts. A group of 3 or higher is still
        // sent, but not recorded locally.
        if (ret == 0 && workMode / 10 < slaveWorkMode.length) {
            mode = workMode;
            slaveWorkMode[mode / 10] = mode % 10;
        }
        return ret;
    }

    public int sleep() {
        return cgiRet("sleep");
    }

    /** A sleeping camera only listens for the UDP wake packet. */
    public int wakeup() {
        DatagramSocket socket = null;
        try {
            // The fixed 4-byte payload sent to wakePort.
            byte[] buf = new byte[] {(byte) 0x0A, (byte) 0x0B, (byte) 0x0C, (byte) 0x0D};
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(buf, buf.length, new InetSocketAddress(host(), wakePort)));
            // UDP gives no acknowledgement, so 0 means only that the packet left the phone.
            // Whether the camera woke has to be checked separately, for example with getLedState.
            return 0;
        } catch (IOException e) {
            Log.d(TAG, "wakeup: " + e);
            return -1;
        } finally {
            // The socket is closed on every path, including a failed send.
            if (socket != null)
                socket.close();
        }
    }

    public int upgrade() {
        return cgiRet("upgrade");
    }

    public int restoreFactorySettings() {
        return cgiRet("restore");
    }

    /** Formats the card; volume null means the camera's one card. */
    public int formatSdCard(String volume) {
        // With null, the volume parameter is left out of the URL entirely.
        return volume == null ? cgiRet("formatsd") : cgiRet("formatsd", "volume", volume);
    }

    public int setPhoneTime2Camera() {
        // Locale.US keeps the 14 digits ASCII whatever the phone's language. The time is taken in
        // the phone's default time zone.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return cgiRet("settime", "time", time);
    }

    // ---------------------------------------------------------------- settings

    private int setConfig(String... kv) {
        // All of the setters below share setconfig. Several pairs in one call, as setBurstInfo
        // sends, travel in a single request.
        return cgiRet("setconfig", kv);
    }

    public int setTimerInfo(int seconds) {
        return setConfig("timercountdown", Integer.toString(seconds));
    }

    public int setTimelapseInfo(int seconds) {
        return setConfig("timelapseinterval", Integer.toString(seconds));
    }

    /** 0 stands for 0.5 s. */
    public int setRecordTimelapseInfo(int seconds) {
        return setConfig("recordtimelapse", Integer.toString(seconds));
    }

    public int setBurstInfo(int time, int count) {
        return setConfig("bursttime", Integer.toString(time), "burstcount", Integer.toString(count));
    }

    public int setVideoInfo(String resolution, int frameRate) {
        return setConfig("videoresolution", resolution, "framerate", Integer.toString(frameRate));
    }

    public int setViewField(int fieldOfView) {
        return setConfig("fieldofview", Integer.toString(fieldOfView));
    }

    public int setVideoMode(String videoMode) {
        return setConfig("videomode", videoMode);
    }

    public int setAudioEncode(boolean on) {
        return setConfig("audiocodec", on ? "1" : "0");
    }

    public int setFlip(boolean on) {
        return setConfig("flip", on ? "1" : "0");
    }

    public int setSpotMeter(boolean on) {
        return setConfig("spotmeter", on ? "1" : "0");
    }

    public int setTimeOsd(boolean on) {
        return setConfig("timeosd", on ? "1" : "0");
    }

    public int setAutoShutdown(int minutes) {
        return setConfig("autoshutdown", Integer.toString(minutes));
    }

    public int setBootAction(String action) {
        return setConfig("bootaction", action);
    }

    public int setScreenAutoSleep(int seconds) {
        return setConfig("screenautosleep", Integer.toString(seconds));
    }

    public int setScreenBrightness(int level) {
        return setConfig("screenbrightness", Integer.toString(level));
    }

    public int setPowerOnUiMode(int uiMode) {
        return setConfig("poweronuimode", Integer.toString(uiMode));
    }

    public int setLedState(boolean on) {
        return setConfig("led", on ? "1" : "0");
    }

    public int setBuzzerState(boolean on) {
        return setConfig("buzzer", on ? "1" : "0");
    }

    public int setParameter(int workMode, int configId, String value) {
        // The generic form of the setters: it addresses a value by workmode and configid, like the
        // keys that fillWorkModeConfig reads.
        return cgiRet("setparameter", "workmode", Integer.toString(workMode), "configid",
                Integer.toString(configId), "value", value);
    }

    /** The values the camera offers for a work-mode config, comma separated; null if none. */
    public String getCapability(int workMode, int configId) {
        Map<String, String> m = cgi("getcapability", "workmode", Integer.toString(workMode), "configid",
                Integer.toString(configId));
        if (ret(m) != 0)
            return null;
        // Can still be null when the reply succeeds but carries no value key.
        return m.get("value");
    }

    // ---------------------------------------------------------------- Wi-Fi

    /** Renames the camera's access point. */
    public int setWifiSsidPassword(String ssid, String password) {
        // cgiUrl URL-encodes both ssid and password, so spaces and symbols arrive intact.
        return cgiRet("setwifi", "mode", "ap", "ssid", ssid, "password", password);
    }

    /** The camera joins a router. */
    public int setWifiToSta(String ssid, String password) {
        return cgiRet("setwifi", "mode", "sta", "ssid", ssid, "password", password);
    }

    /** The camera is its own access point again. */
    public int setWifiToAp() {
        return cgiRet("setwifi", "mode", "ap");
    }

    /** 0 or less: not known. */
    public int getWifiChannel() {
        Map<String, String> m = cgi("getwifi");
        if (ret(m) != 0)
            return -1;
        // -1 both when there is no answer and when the reply has no readable channel.
        return toInt(m.get("channel"), -1);
    }

    public int setWifiChannel(int channel) {
        return cgiRet("setwifi", "channel", Integer.toString(channel));
    }

    // ---------------------------------------------------------------- files

    /** Number of files on the card, below 0 on error. */
    public int getFileCount() {
        Map<String, String> m = cgi("getfilecount");
        if (ret(m) != 0)
            return -1;
        // A reply without count is treated as an error (-1), not as zero files.
        return toInt(m.get("count"), -1);
    }

    /**
     * Appends the names of files start..end (1-based, inclusive, 1 = oldest) to out; returns how
     * many were appended, -1 on error.
     */
    public int getFileList(int start, int end, ArrayList<String> out) {
        // Fetched directly rather than through cgi, because parseReply keeps only the last file=
        // line, and every file= line is needed here.
        HttpResult r = HttpProxy.doHttpGetForContent(cgiUrl("getfilelist", "start", Integer.toString(start),
                "end", Integer.toString(end)));
        // The raw content is parsed once for ret, then split again below to collect the names.
        if (r.statusCode != 200 || r.content == null || ret(parseReply(r.content)) != 0)
            return -1;
        int n = 0;
        for (String line : r.content.split("\r?\n")) {
            if (line.startsWith("file=")) {
                // out is only appended to, never cleared, so repeated pages accumulate in it. n
                // counts just the names added by this call.
                out.add(line.substring(5).trim());
                n++;
            }
        }
        return n;
    }

    /** Fills "time" (s), "create" (yyyyMMddHHmmss) and "size" (bytes) of a file. */
    public void getFileInfo(String name, Map<String, String> info) {
        Map<String, String> m = cgi("getfileinfo", "name", name);
        // On failure, info is left untouched.
        if (ret(m) != 0)
            return;
        // Only the three keys, and only those present in the reply, are copied. Other entries
        // already in info stay as they are.
        for (String key : new String[] {"time", "create", "size"}) {
            if (m.containsKey(key))
                info.put(key, m.get(key));
        }
    }

    public int deleteFile(String name) {
        return cgiRet("deletefile", "name", name);
    }
}
