package com.zennevio.drone.stub;

import com.zennevio.drone.net.DronePackets;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;

/**
 * Stand-in for the drone (a device): a UDP peer on 127.0.0.1 speaking the control link of
 * com.zennevio.drone.net.DronePackets. It keeps its state (link, type, OS version, mode, battery, storage, recording,
 * photo count, fly state, position and take-off point, satellites, signal, gimbal pitch) and answers each command from it; after CMD_VIDEO_OPEN it sends
 * its SPS/PPS and then RTP/H.264 packets of its clip (StubClip) to the phone's video port.
 * setRadioOn(false) takes it out of range: it hears and sends nothing.
 */
public class StubDrone implements AutoCloseable {
    private final DatagramSocket socket;
    private volatile boolean running = true;
    private volatile boolean radioOn = true;

    // state
    private SocketAddress phone;
    private volatile InetSocketAddress videoTarget;
    private boolean connected, recording, trackEnabled;
    private int type = 1, osVersion = 3, mode = 1, battery = 80, storageMb = 2048, photoCount, flyState, flyMode, speed = 1;
    private int height, homeDistance, fpv = 1, photoQuality = 1, photoModel, photoNums = 1;
    private int[] sticks = {1500, 1500, 1500, 1500};
    private float[] factoryDebug;
    // stretch short video (mode 16 while it runs), IMU flag, position (degrees)
    private boolean imuReady = true;
    private int modeBeforeStretch, stretchAngle;
    private long stretchEnd;
    private final java.util.List<Long> stretchTimes = new java.util.ArrayList<>();
    private double lat = 22.5431, lng = 113.9425;
    // where it last took off (NaN: not yet); satellites seen, signal (1 new receiver), gimbal pitch
    private double homeLat = Double.NaN, homeLng = Double.NaN;
    private int satellites = 9, signal = 1, gimbalPitch;
    /** Seconds a full pack flies; the rest time is the battery's share of it. */
    private static final int FULL_PACK_SECONDS = 600;
    private long recordStart;
    private int seq, timestamp;
    private final int ssrc = 0x5eed;
    // camera fault code (0 none; else every shutter/record command fails with it), optical-flow state,
    // vision module (on/off, tracking 0 none, 1 face, 2 target, 3 gesture; the subject is the clip's square),
    // controllers heard (address → last heard ms), AssistNow data received (whole UBX messages)
    private int cameraFault, opticalFlow = 1, trackMode, visionTick, gpsMessages;
    private boolean modulesOn, subjectVisible = true;
    private final java.util.Map<SocketAddress, Long> controllers = new java.util.HashMap<>();
    private final ByteArrayOutputStream gpsData = new ByteArrayOutputStream();

    public StubDrone(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread control = new Thread(new Runnable() {
            public void run() {
                receiveLoop();
            }
        }, "stub-drone");
        control.setDaemon(true);
        control.start();
        Thread video = new Thread(new Runnable() {
            public void run() {
                videoLoop();
            }
        }, "stub-drone-video");
        video.setDaemon(true);
        video.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void setRadioOn(boolean on) {
        radioOn = on;
    }

    public synchronized boolean isConnected() { return connected; }
    public synchronized int getPhotoCount() { return photoCount; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized int getFlyState() { return flyState; }
    public synchronized int getStorageMb() { return storageMb; }
    public synchronized void setStorageMb(int mb) { storageMb = mb; }
    public synchronized int[] getSticks() { return sticks.clone(); }
    public boolean isStreaming() { return videoTarget != null; }
    public synchronized int getFpv() { return fpv; }
    public synchronized void setBattery(int percent) { battery = percent; }
    /** The drone type told in the device info: 1 take (default), 2 hesper, 3 mark. */
    public synchronized void setType(int type) { this.type = type; }
    /** The OS version told in the device info (one byte, 3 by default). */
    public synchronized void setOsVersion(int version) { osVersion = version; }
    public synchronized void setImuReady(boolean ready) { imuReady = ready; }
    public synchronized int getFlyMode() { return flyMode; }
    public synchronized int getStretchAngle() { return stretchAngle; }
    /** Arrival times (ms) of the stretch commands heard. */
    public synchronized java.util.List<Long> getStretchTimes() { return new java.util.ArrayList<>(stretchTimes); }
    public synchronized void setPosition(double lat, double lng) { this.lat = lat; this.lng = lng; }
    public synchronized void setSatellites(int count) { satellites = count; }
    public synchronized void setSignal(int signal) { this.signal = signal; }
    public synchronized void setGimbalPitch(int pitch) { gimbalPitch = pitch; }
    /** Last factory-debug values: F1, F2, F3, C4. */
    public synchronized float[] getFactoryDebug() { return factoryDebug; }
    public synchronized void setCameraFault(int code) { cameraFault = code; }
    /** The camera's photo mode: 0 single, else burst of nums photos. */
    public synchronized void setPhotoMode(int model, int nums) { photoModel = model; photoNums = nums; }
    public synchronized void setOpticalFlow(int state) { opticalFlow = state; }
    public synchronized void setSubjectVisible(boolean visible) { subjectVisible = visible; }
    public synchronized int getTrackMode() { return trackMode; }
    public synchronized boolean isModulesOn() { return modulesOn; }
    public synchronized int getSpeed() { return speed; }
    public synchronized boolean isTrackEnabled() { return trackEnabled; }
    /** Whole UBX messages of AssistNow data the drone's GPS got. */
    public synchronized int getGpsMessages() { return gpsMessages; }

    @Override
    public void close() {
        running = false;
        socket.close();
    }

    private void receiveLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (!radioOn || p.getLength() < 3 || buf[0] != DronePackets.HEAD_CMD || buf[1] > p.getLength()) continue;
                byte[] packet = new byte[buf[1]];
                System.arraycopy(buf, 0, packet, 0, packet.length);
                handle(p.getSocketAddress(), packet[2] & 0xFF, DronePackets.payload(packet));
            } catch (Exception e) {
                if (!running) return;
            }
        }
    }

    private void reply(int cmd, byte... payload) throws Exception {
        send(DronePackets.build(cmd, payload));
    }

    private void send(byte[] data) throws Exception {
        if (phone != null && radioOn) socket.send(new DatagramPacket(data, data.length, phone));
    }

    private static byte[] ok(String s) {
        byte[] t = s.getBytes(Charset.forName("UTF-8"));
        byte[] p = new byte[t.length + 1];
        p[0] = 1;
        System.arraycopy(t, 0, p, 1, t.length);
        return p;
    }

    synchronized void handle(SocketAddress from, int cmd, byte[] p) throws Exception {
        phone = from;
        connected = true;
        controllers.put(from, System.currentTimeMillis());
        switch (cmd) {
            case DronePackets.CMD_STICKS:
                for (int i = 0; i < 4 && p.length >= 8; i++) sticks[i] = DronePackets.u16(p, i * 2);
                if (flyState == 1) height = Math.max(0, Math.min(1200, height + (sticks[2] - 1500) / 100));
                if (flyMode == 16 && System.currentTimeMillis() >= stretchEnd) flyMode = modeBeforeStretch;
                send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_REPORT, report()));
                notices();
                break;
            case DronePackets.CMD_DEVICE_INFO:
                reply(cmd, (byte) 1, (byte) mode, (byte) (storageMb >> 8), (byte) storageMb, (byte) osVersion, (byte) type);
                break;
            case DronePackets.CMD_CAMERA_PARAMS:
                reply(cmd, (byte) 1, (byte) photoQuality, (byte) photoModel, (byte) fpv, (byte) photoNums, (byte) (recording ? 1 : 0));
                break;
            case DronePackets.CMD_FLY_PARAMS:
                reply(cmd, (byte) 1, (byte) flyMode, (byte) speed);
                break;
            case DronePackets.CMD_FLY_MODE:
                reply(cmd, (byte) 1, (byte) flyMode);
                break;
            case DronePackets.CMD_GIMBAL_PARAMS:
                reply(cmd, (byte) 1, (byte) gimbalPitch);
                break;
            case DronePackets.CMD_FPV_STATE:
                if (p.length >= 1) fpv = p[0];     // with a value: set
                reply(cmd, (byte) 1, (byte) fpv);
                break;
            case DronePackets.CMD_SPEED:
                speed = p[0];
                reply(cmd, (byte) 1);
                break;
            case DronePackets.CMD_TRACK_ENABLE:
                trackEnabled = p[0] == 1;
                if (!trackEnabled) trackMode = 0;
                reply(cmd, (byte) 1);
                break;
            case DronePackets.CMD_SHUTTER:
            case DronePackets.CMD_TRACK_SHUTTER:
            case DronePackets.CMD_GESTURE_SHUTTER:
                if (cmd != DronePackets.CMD_SHUTTER) {   // the vision module's photo ends its tracking
                    if (!trackEnabled) break;
                    trackMode = 0;
                }
                if (cameraFault != 0) {
                    reply(DronePackets.CMD_SHUTTER, (byte) 0, (byte) cameraFault);
                } else if (storageMb < 3) {
                    reply(cmd, (byte) 0, (byte) 3);
                } else {
                    int shots = photoModel == 0 ? 1 : Math.max(1, Math.min(photoNums, storageMb / 3));
                    storageMb -= 3 * shots;
                    photoCount += shots;
                    reply(DronePackets.CMD_SHUTTER, ok(String.format("/DCIM/IMG_%04d.jpg", photoCount)));
                }
                break;
            case DronePackets.CMD_RECORD_START:
            case DronePackets.CMD_RECORD:
                if (cmd == DronePackets.CMD_RECORD && p[0] == 0) {
                    recording = false;
                } else if (cameraFault != 0) {
                    reply(DronePackets.CMD_RECORD_START, (byte) 0, (byte) cameraFault);
                } else if (recording) {
                    reply(DronePackets.CMD_RECORD_START, (byte) 0, (byte) 4);
                } else if (storageMb < 10) {
                    reply(DronePackets.CMD_RECORD_START, (byte) 0, (byte) 3);
                } else {
                    recording = true;
                    recordStart = System.currentTimeMillis();
                    reply(DronePackets.CMD_RECORD_START, ok(String.format("/DCIM/VID_%04d.mp4", photoCount + 1)));
                }
                break;
            case DronePackets.CMD_RECORD_STOP:
                if (cameraFault != 0) {
                    reply(cmd, (byte) 0, (byte) cameraFault);
                } else if (!recording) {
                    reply(cmd, (byte) 0, (byte) 7);
                } else {
                    recording = false;
                    storageMb = Math.max(0, storageMb - (int) ((System.currentTimeMillis() - recordStart) / 1000));
                    reply(cmd, (byte) 1);
                }
                break;
            case DronePackets.CMD_RECORD_TIME:
                if (recording) {
                    int s = (int) ((System.currentTimeMillis() - recordStart) / 1000);
                    reply(cmd, (byte) 1, (byte) (s >> 8), (byte) s);
                } else {
                    reply(cmd, (byte) 0);
                }
                break;
            case DronePackets.CMD_TAKEOFF:
                if (battery > 10 && flyState == 0) {
                    flyState = 1;
                    height = 12;
                    homeLat = lat;
                    homeLng = lng;
                }
                break;
            case DronePackets.CMD_LAND:
                flyState = 0;
                height = 0;
                if (flyMode == 16) flyMode = modeBeforeStretch;
                break;
            case DronePackets.CMD_STRETCH:
                // flies the stretch (mode 16) for the given seconds, only in the air; repeats while it runs change nothing
                stretchTimes.add(System.currentTimeMillis());
                if (flyState == 1 && flyMode != 16 && p.length >= 2) {
                    modeBeforeStretch = flyMode;
                    flyMode = 16;
                    stretchAngle = p[1];
                    stretchEnd = System.currentTimeMillis() + p[0] * 1000L;
                }
                break;
            case DronePackets.CMD_STRETCH_STOP:
                if (flyMode == 16) flyMode = modeBeforeStretch;
                break;
            case DronePackets.CMD_FACTORY_DEBUG:
                if (p.length >= 13) {
                    java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(p);
                    factoryDebug = new float[]{b.getFloat(), b.getFloat(), b.getFloat(), b.get() & 0xFF};
                }
                break;
            case DronePackets.CMD_CLEAR_FLY_DATA:
                reply(cmd, (byte) (flyState == 0 ? 1 : 0));
                break;
            case DronePackets.CMD_VIDEO_OPEN:
                InetAddress host = ((InetSocketAddress) from).getAddress();
                send(videoParams());
                videoTarget = new InetSocketAddress(host, DronePackets.u16(p, 0));
                break;
            case DronePackets.CMD_VIDEO_CLOSE:
                videoTarget = null;
                break;
            case DronePackets.CMD_MODULES_START:
                modulesOn = true;
                break;
            case DronePackets.CMD_MODULES_STOP:
                modulesOn = false;
                trackMode = 0;
                break;
            case DronePackets.CMD_TRACK:            // [seq u16, mode]: 1 face, 2 the recognised target, 0 stop
            case DronePackets.CMD_GESTURE_TRACK:
                if (p.length < 3 || !trackEnabled) break;
                if (p[2] == 0) trackMode = 0;
                else if (cmd == DronePackets.CMD_GESTURE_TRACK) trackMode = 3;
                else if (p[2] == 1) trackMode = 1;
                else if (modulesOn && subjectVisible) trackMode = 2;
                break;
            case DronePackets.CMD_GPS_DATA:
                gpsData.write(p, 0, p.length);
                readUbx();
                break;
            default:
                break;
        }
    }

    /** Report payload, the layout ConnectionManager.parseReport reads. */
    private byte[] report() {
        byte[] r = new byte[27];
        r[0] = (byte) flyMode;
        r[1] = (byte) battery;
        r[2] = (byte) (flyState == 1 ? 4 : 1);      // the app's fly state: 1 on the ground (ready), 4 flying
        r[3] = (byte) signal;                      // signal: 1 new receiver
        r[4] = (byte) (height >> 8);
        r[5] = (byte) height;
        r[6] = (byte) (homeDistance >> 8);
        r[7] = (byte) homeDistance;
        int raw = battery * 4096 / 100 * 168 / 200; // 16.8 V full pack on a 20 V scale
        r[8] = (byte) (raw >> 8);
        r[9] = (byte) raw;
        r[10] = (byte) (imuReady ? 0x20 : 0);      // IMU ready
        int restTime = battery * FULL_PACK_SECONDS / 100, restDistance = (int) Math.round(distanceFromHome());
        r[11] = (byte) (restTime >> 8);            // rest flight time s, from the battery
        r[12] = (byte) restTime;
        r[13] = (byte) (restDistance >> 8);        // rest distance m: the way back to where it took off
        r[14] = (byte) restDistance;
        r[15] = (byte) opticalFlow;                // optical flow: 1 ok, 5 unavailable
        r[16] = (byte) satellites;
        java.nio.ByteBuffer.wrap(r, 19, 8).putFloat((float) lat).putFloat((float) lng);
        return r;
    }

    /** Metres from the position to where it took off (0 before any take-off), on a local flat-earth approximation. */
    private double distanceFromHome() {
        if (Double.isNaN(homeLat)) return 0;
        double north = Math.toRadians(lat - homeLat) * 6371000;
        double east = Math.toRadians(lng - homeLng) * 6371000 * Math.cos(Math.toRadians(homeLat));
        return Math.min(65535, Math.sqrt(north * north + east * east));
    }

    private byte[] videoParams() {
        byte[] sps = StubClip.sps(), pps = StubClip.pps();
        byte[] p = new byte[sps.length + pps.length + 2];
        p[0] = (byte) sps.length;
        System.arraycopy(sps, 0, p, 1, sps.length);
        p[1 + sps.length] = (byte) pps.length;
        System.arraycopy(pps, 0, p, 2 + sps.length, pps.length);
        return DronePackets.build(DronePackets.HEAD_VIDEO, DronePackets.CMD_VIDEO_OPEN, p);
    }

    private void videoLoop() {
        byte[][] clip = new byte[StubClip.FRAMES][];
        int i = 0;
        while (running) {
            try {
                Thread.sleep(200);
                InetSocketAddress target = videoTarget;
                if (target == null || !radioOn) continue;
                if (clip[i] == null) clip[i] = StubClip.frame(i);
                sendRtpFrame(target, clip[i]);
                i = (i + 1) % StubClip.FRAMES;
            } catch (Exception e) {
                if (!running) return;
            }
        }
    }

    /** STAP-A with SPS and PPS, then the slice as FU-A fragments of at most 1200 bytes. */
    private void sendRtpFrame(InetSocketAddress to, byte[] slice) throws Exception {
        byte[] sps = StubClip.sps(), pps = StubClip.pps();
        ByteArrayOutputStream stap = new ByteArrayOutputStream();
        stap.write(0x78);
        for (byte[] n : new byte[][]{sps, pps}) {
            stap.write(n.length >> 8);
            stap.write(n.length);
            stap.write(n, 0, n.length);
        }
        rtp(to, stap.toByteArray(), false);
        for (int off = 1; off < slice.length; off += 1200) {
            int end = Math.min(slice.length, off + 1200);
            byte[] fu = new byte[end - off + 2];
            fu[0] = (byte) ((slice[0] & 0xE0) | 28);
            fu[1] = (byte) ((off == 1 ? 0x80 : 0) | (end == slice.length ? 0x40 : 0) | (slice[0] & 0x1F));
            System.arraycopy(slice, off, fu, 2, end - off);
            rtp(to, fu, end == slice.length);
        }
        timestamp += 90000 / 5;
    }

    private void rtp(InetSocketAddress to, byte[] payload, boolean marker) throws Exception {
        byte[] p = new byte[payload.length + 12];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | 96);
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq++;
        for (int k = 0; k < 4; k++) {
            p[4 + k] = (byte) (timestamp >> (24 - 8 * k));
            p[8 + k] = (byte) (ssrc >> (24 - 8 * k));
        }
        System.arraycopy(payload, 0, p, 12, payload.length);
        socket.send(new DatagramPacket(p, p.length, to));
    }

    /** With every 4th heartbeat: the vision module's boxes, lost subjects, a second controller, the GPS's wish for AssistNow data. */
    private void notices() throws Exception {
        if (visionTick++ % 4 != 0) return;
        long now = System.currentTimeMillis();
        int heard = 0;
        for (Long t : controllers.values()) if (now - t < 1000) heard++;
        if (heard >= 2) send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_GCS_COUNT, new byte[]{(byte) heard}));
        if (gpsMessages == 0 && visionTick % 20 == 1) {
            send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_AGPS_REQUEST, new byte[]{1}));
        }
        // the subject: the clip's grey square, seen by the vision module at half the video's size
        int frame = visionTick / 4 % StubClip.FRAMES;
        int sx = frame * (StubClip.WIDTH - 48) / (StubClip.FRAMES - 1);
        byte[] box = new byte[8];
        int[] r = {sx / 2, 24, (sx + 48) / 2, 48};
        for (int k = 0; k < 4; k++) System.arraycopy(DronePackets.u16(r[k]), 0, box, k * 2, 2);
        if (trackMode == 1 || trackMode == 3) {
            if (subjectVisible) {
                byte[] f = new byte[10];
                f[0] = 1;
                f[1] = 1;
                System.arraycopy(box, 0, f, 2, 8);
                send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_FACE_OVERLAY, f));
            } else {
                trackMode = 0;
                send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_FACE_OVERLAY, new byte[]{0, 0}));
                send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_TRACK_LOST, new byte[]{1}));
            }
        } else if (modulesOn && (trackMode == 2 || trackMode == 0)) {
            byte[] t = new byte[subjectVisible ? 11 : 3];
            System.arraycopy(DronePackets.u16(visionTick / 4), 0, t, 0, 2);
            t[2] = (byte) (subjectVisible ? 1 : 0);
            if (subjectVisible) System.arraycopy(box, 0, t, 3, 8);
            else if (trackMode == 2) trackMode = 0;
            send(DronePackets.build(DronePackets.HEAD_REPORT, DronePackets.CMD_TARGET_OVERLAY, t));
        }
    }

    /** Counts the whole UBX messages (B5 62, class, id, length, payload, Fletcher checksum) in the AssistNow data. */
    private void readUbx() {
        byte[] d = gpsData.toByteArray();
        int i = 0;
        while (i + 8 <= d.length) {
            if ((d[i] & 0xFF) != 0xB5 || (d[i + 1] & 0xFF) != 0x62) { i++; continue; }
            int len = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
            if (i + 8 + len > d.length) break;
            int a = 0, b = 0;
            for (int k = i + 2; k < i + 6 + len; k++) {
                a = (a + (d[k] & 0xFF)) & 0xFF;
                b = (b + a) & 0xFF;
            }
            if (a == (d[i + 6 + len] & 0xFF) && b == (d[i + 7 + len] & 0xFF)) {
                gpsMessages++;
                i += 8 + len;
            } else {
                i++;
            }
        }
        gpsData.reset();
        gpsData.write(d, i, d.length - i);
    }
}
