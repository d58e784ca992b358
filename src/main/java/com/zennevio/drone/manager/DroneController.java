/*
 * Turns UI actions into command packets queued on the connection manager, and holds the stick
 * values the heartbeat sends. send drops any command silently unless the connection has been
 * started, and multi-byte arguments are packed big-endian. Stick access is synchronized so the
 * heartbeat reads a consistent set of four values.
 */
package com.zennevio.drone.manager;

import android.graphics.Rect;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.TargetOverlayData;
import com.zennevio.drone.net.DronePackets;

/**
 * 飞机的相机、飞行与跟踪指令（包格式见 net.DronePackets）
 */
public class DroneController {
    private final MyApplication app;
    /** 当前摇杆值（微秒，1500 居中），由心跳每 50 ms 发出 */
    private final int[] sticks = {1500, 1500, 1500, 1500};
    private long recordStartTime;

    public DroneController(MyApplication app) {
        this.app = app;
    }

    private void send(int cmd, byte... payload) {
        // Commands issued before start or after close are discarded, not buffered.
        if (app.connectionManager.isStarted()) {
            app.connectionManager.queueBytes(DronePackets.build(cmd, payload));
        }
    }

    public synchronized int[] getSticks() {
        // Returns a copy, so the caller's encoding is not affected by later sendSticks calls.
        return sticks.clone();
    }

    /**
     * All four values change together under the lock, so a heartbeat never mixes old and new
     * sticks.
     */
    public synchronized void sendSticks(int a, int b, int c, int d) {
        sticks[0] = a;
        sticks[1] = b;
        sticks[2] = c;
        sticks[3] = d;
    }

    public void requestDeviceInfo() { send(DronePackets.CMD_DEVICE_INFO); }
    public void requestCameraParams() { send(DronePackets.CMD_CAMERA_PARAMS); }
    public void requestFlyParams() { send(DronePackets.CMD_FLY_PARAMS); }
    public void requestGimbalParams() { send(DronePackets.CMD_GIMBAL_PARAMS); }
    public void requestFlyMode() { send(DronePackets.CMD_FLY_MODE); }
    public void setSpeed(int speed) { send(DronePackets.CMD_SPEED, (byte) speed); }
    public void setTrackEnabled(byte enabled) { send(DronePackets.CMD_TRACK_ENABLE, enabled); }
    public void setReceiverType(byte type, byte value) { send(DronePackets.CMD_RECEIVER_TYPE, type, value); }
    public void sendShutter(byte mode) { send(DronePackets.CMD_SHUTTER, mode); }
    public void startRecord(byte mode) { send(DronePackets.CMD_RECORD_START, mode); }
    public void stopRecord(byte mode) { send(DronePackets.CMD_RECORD_STOP, mode); }
    public void startModules() { send(DronePackets.CMD_MODULES_START); }
    public void stopModules() { send(DronePackets.CMD_MODULES_STOP); }
    /**
     * The port is sent as two big-endian bytes: 5000 gives 0x13, 0x88. The reply arrives as a
     * video packet handled by ConnectionManager.
     */
    public void openVideo(int localPort) { send(DronePackets.CMD_VIDEO_OPEN, DronePackets.u16(localPort)); }
    public void closeVideo() { send(DronePackets.CMD_VIDEO_CLOSE); }
    /** 问飞机是否还在录像（应答为录像秒数或失败） */
    public void requestRecordTime() { send(DronePackets.CMD_RECORD_TIME); }

    /** 录像计时（界面显示用） */
    public void startRecordTimer() { recordStartTime = System.currentTimeMillis(); }
    public void stopRecordTimer() { recordStartTime = 0; }
    public long getRecordSeconds() {
        // Whole seconds, rounded down: 2500 ms since start gives 2, and a stopped timer gives 0.
        return recordStartTime == 0 ? 0 : (System.currentTimeMillis() - recordStartTime) / 1000;
    }

    /**
     * Payload is [index high, index low, mode]; index 258 gives 0x01, 0x02, mode.
     */
    private void sendIndexed(int cmd, int index, byte mode) {
        byte[] i = DronePackets.u16(index);
        send(cmd, i[0], i[1], mode);
    }

    public void sendTrack(int index, byte mode) { sendIndexed(DronePackets.CMD_TRACK, index, mode); }
    public void sendTrackShutter(int index, byte mode) { sendIndexed(DronePackets.CMD_TRACK_SHUTTER, index, mode); }
    public void sendGestureTrack(int index, byte mode) { sendIndexed(DronePackets.CMD_GESTURE_TRACK, index, mode); }
    public void sendGestureShutter(int index, byte mode) { sendIndexed(DronePackets.CMD_GESTURE_SHUTTER, index, mode); }

    public void sendBytes(short id, byte[] data) {
        // Data beyond MAX_PAYLOAD - 2 bytes is cut off so build never rejects the packet: 200 data
        // bytes become 122, giving a 124-byte payload.
        byte[] p = new byte[Math.min(data.length, DronePackets.MAX_PAYLOAD - 2) + 2];
        p[0] = (byte) (id >> 8);
        p[1] = (byte) id;
        System.arraycopy(data, 0, p, 2, p.length - 2);
        send(DronePackets.CMD_BYTES, p);
    }

    /** 跟踪框按倍数换算到显示坐标 */
    public TargetOverlayData scaleOverlay(int frameId, Rect rect, int scale) {
        TargetOverlayData d = new TargetOverlayData();
        d.frameId = frameId;
        // Each edge is multiplied, so (10, 20, 30, 40) at scale 2 becomes (20, 40, 60, 80).
        d.rect = new Rect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        d.targetFlag = 1;
        return d;
    }
}
