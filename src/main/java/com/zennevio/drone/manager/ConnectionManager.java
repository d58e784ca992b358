/*
 * Keeps the UDP control link to the drone alive. Each timer tick queues a heartbeat built from a
 * stick snapshot and checks how long the drone has been silent. Each received packet marks the
 * link up and is routed by header and command byte into EventBus events or main-thread presenter
 * calls. Link state is the volatile linkUp flag, mirrored into AppConfig and DroneConnectionState;
 * onPacketReceived sets it and onLinkLost clears it.
 */
package com.zennevio.drone.manager;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.zennevio.drone.DroneConnectionState;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.CameraBaseParamModel;
import com.zennevio.drone.bean.CameraDetailParamModel;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.bean.SokectPacketEntity;
import com.zennevio.drone.bean.TargetOverlayData;
import com.zennevio.drone.bean.FaceOverlayData;
import com.zennevio.drone.bean.ZOWarningMdel;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.contract.camera.CameraPresenter;
import com.zennevio.drone.net.DronePackets;
import com.zennevio.drone.net.DroneUdpConnection;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.video.VideoStreamController;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 与飞机的 UDP 控制链路：每 50 ms 发心跳（摇杆值），把飞机的包转成 EventCenter 事件与 presenter 调用。
 * 收到第一个包发事件 2（链路连通），LINK_TIMEOUT 内收不到包发事件 8（链路断开）。
 */
public class ConnectionManager extends DroneUdpConnection {
    /**
     * Public and mutable. Because it is checked only on timer ticks, loss is seen at the first
     * tick after this many milliseconds without a packet.
     */
    public static long LINK_TIMEOUT = 2000;

    private final MyApplication app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile CameraPresenter presenter;
    private volatile VideoStreamController videoStreamController;
    private volatile boolean linkUp;
    private volatile boolean firstReport;
    private volatile long lastReceiveTime;
    /**
     * Last optical-flow state and flight mode sent to the presenter. -1 matches no unsigned byte
     * (0..255), so the first value read always differs.
     */
    private int lastOptical = -1;
    private int lastFlyMode = -1;
    /**
     * Set by start and cleared by close. It gates packet handling here and every outgoing command
     * in DroneController and DroneManager.
     */
    private volatile boolean started;

    public ConnectionManager(MyApplication app) {
        this.app = app;
    }

    public void setPresenter(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    public void setVideoStreamController(VideoStreamController controller) {
        this.videoStreamController = controller;
    }

    public VideoStreamController getVideoStreamController() {
        return videoStreamController;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isLinkUp() {
        return linkUp;
    }

    /** 连接飞机（地址取自设置 AppConfig.droneHost/dronePort） */
    public void start() {
        AppConfig.udpTimerStopped = false;
        linkUp = false;     // 新连接：收到第一个包时再发事件 2
        // Set before connect so that packets arriving as soon as the socket opens are not dropped
        // by onPacketReceived.
        started = true;
        connect(AppConfig.droneHost, AppConfig.dronePort, AppConfig.localCmdPort);
    }

    @Override
    public void close() {
        // The order matters. started is cleared first so in-flight packets are ignored, then
        // onLinkLost posts event 8 if the link was up, and only then the superclass closes the
        // socket.
        started = false;
        onLinkLost();
        super.close();
    }

    @Override
    public void onTimer() {
        int[] s = app.droneController.getSticks();
        byte[] payload = new byte[8];
        // Each value becomes two big-endian bytes: 1500 (0x05DC) gives 0x05, 0xDC, so the 8 bytes
        // hold sticks 0 to 3 in order.
        for (int i = 0; i < 4; i++) {
            payload[i * 2] = (byte) (s[i] >> 8);
            payload[i * 2 + 1] = (byte) s[i];
        }
        // Queued on every tick, even before the link is up; any reply from the drone is what
        // brings the link up.
        queueBytes(DronePackets.build(DronePackets.CMD_STICKS, payload));
        // Only checked while linkUp, so a drone that never answered never posts event 8.
        if (linkUp && System.currentTimeMillis() - lastReceiveTime > LINK_TIMEOUT) {
            onLinkLost();
        }
    }

    /** 链路断开（超时或手机断网） */
    public void onLinkLost() {
        // Later calls from close, the timer or NetStateReceiver find the flag already cleared and
        // post nothing.
        if (!linkUp) return;
        linkUp = false;
        AppConfig.droneConnected = false;
        DroneConnectionState.connected = false;
        EventBus.getDefault().post(new EventCenter(8));
    }

    @Override
    public void onPacketReceived(SokectPacketEntity packet) {
        if (!started) return;   // 已关闭的连接在关闭时正收到的包
        // Stored before linkUp is set, so a timer tick that sees the new linkUp does not compare
        // against a stale time.
        lastReceiveTime = System.currentTimeMillis();
        if (!linkUp) {
            linkUp = true;
            firstReport = true;
            AppConfig.droneConnected = true;
            DroneConnectionState.connected = true;
            EventBus.getDefault().post(new EventCenter(2));
        }
        byte[] p = DronePackets.payload(packet.blockdata);
        int cmd = packet.commondID & 0xFF;
        if (packet.head == DronePackets.HEAD_REPORT) {
            // A report shorter than 19 bytes goes to onNotice, which has no case for it, so it is
            // ignored.
            if (cmd == DronePackets.CMD_REPORT && p.length >= 19) onReport(p);
            else onNotice(cmd, p);
            return;
        }
        if (packet.head == DronePackets.HEAD_VIDEO) {
            if (cmd == DronePackets.CMD_VIDEO_OPEN && videoStreamController != null) {
                // Data is [spsLen, SPS…, ppsLen, PPS…]. For example, [4, a, b, c, d, 2, e, f]
                // gives SPS a..d and PPS e, f; note that the decoder takes PPS first.
                int spsLen = p[0] & 0xFF;
                byte[] sps = Arrays.copyOfRange(p, 1, 1 + spsLen);
                int ppsLen = p[1 + spsLen] & 0xFF;
                byte[] pps = Arrays.copyOfRange(p, 2 + spsLen, 2 + spsLen + ppsLen);
                videoStreamController.initDecoder(pps, sps);
            }
            return;
        }
        // Empty data is ignored, which also keeps toResult from reading p[0] of an empty array.
        if (p.length == 0) return;
        final ResultModel result = toResult(cmd, p);
        switch (cmd) {
            case DronePackets.CMD_DEVICE_INFO:
                // Needs success and bytes 1..3. Byte 4 (OS version, also persisted in prefs) and
                // byte 5 (drone type) are read only when present.
                if (result.result && p.length >= 4) {
                    if (p.length >= 5) {   // 飞机当前的 OS 版本（升级检查与红点比较用）
                        SessionManager.latestDobbyOSVersion = p[4] & 0xFF;
                        PrefsUtils.put(app, "dobbyOSversion", SessionManager.latestDobbyOSVersion);
                    }
                    if (p.length >= 6) AppConfig.droneType = p[5];
                    // Event 42 carries byte 1. Event 23 carries a success ResultModel with the
                    // big-endian u16 of bytes 2..3; for example, 0x01, 0x00 gives 256.
                    EventBus.getDefault().post(new EventCenter<>(42, p[1]));
                    EventBus.getDefault().post(new EventCenter<>(23, new ResultModel(true, DronePackets.u16(p, 2))));
                }
                break;
            case DronePackets.CMD_CAMERA_PARAMS:
                // Needs bytes 1..4. The four values go into the shared camera singletons before
                // event 40 and the presenter call.
                if (result.result && p.length >= 5) {
                    CameraBaseParamModel.getInstance().photoQuality = p[1];
                    CameraBaseParamModel.getInstance().photoModel = p[2];
                    CameraBaseParamModel.getInstance().FPV = p[3];
                    CameraDetailParamModel.getInstance().photonums = p[4];
                    EventBus.getDefault().post(new EventCenter(40));
                    toPresenter(new PresenterCall() {
                        public void run(CameraPresenter pr) { pr.onPhotoParamsChanged(); }
                    });
                }
                break;
            case DronePackets.CMD_FPV_STATE:
                if (result.result) {
                    CameraBaseParamModel.getInstance().FPV = p[1];
                    EventBus.getDefault().post(new EventCenter(40));
                }
                break;
            case DronePackets.CMD_FLY_PARAMS:
            case DronePackets.CMD_FLY_MODE:
                if (result.result) {
                    final FlyControllerEntity e = new FlyControllerEntity();
                    e.currentFlyMode = p[1] & 0xFF;
                    toPresenter(new PresenterCall() {
                        public void run(CameraPresenter pr) { pr.onFlyModeChanged(e); }
                    });
                }
                break;
            case DronePackets.CMD_GIMBAL_PARAMS:
                EventBus.getDefault().post(new EventCenter<>(52, result));
                break;
            case DronePackets.CMD_CLEAR_FLY_DATA:
                EventBus.getDefault().post(new EventCenter<>(210, result));
                break;
            case DronePackets.CMD_SHUTTER:
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onTakePhotoResult(result); }
                });
                break;
            case DronePackets.CMD_RECORD_START:
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onVideoStartResult(result); }
                });
                break;
            case DronePackets.CMD_RECORD_STOP:
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onVideoStopResult(result); }
                });
                break;
            case DronePackets.CMD_RECORD_TIME:
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onRecordTimeResult(result); }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 应答数据 → ResultModel：失败时 data 为错误码 Byte；成功时拍照/录像开始为飞机上的路径，
     * 录像时间为秒数，其余为第 1 字节
     */
    static ResultModel toResult(int cmd, byte[] p) {
        // Only a first byte of exactly 1 counts as success; a failure without an error byte
        // reports 0.
        boolean ok = p[0] == 1;
        if (!ok) {
            return new ResultModel(false, p.length > 1 ? p[1] : (byte) 0);
        }
        switch (cmd) {
            case DronePackets.CMD_SHUTTER:
            case DronePackets.CMD_RECORD_START:
                // The rest is decoded as UTF-8: [1, '/', 'a'] gives "/a", and a lone result byte
                // gives an empty string.
                return new ResultModel(true, new String(p, 1, p.length - 1, Charset.forName("UTF-8")));
            case DronePackets.CMD_RECORD_TIME:
                // [1, 0x01, 0x2C] gives 300 seconds; fewer than 3 bytes gives 0.
                return new ResultModel(true, p.length >= 3 ? DronePackets.u16(p, 1) : 0);
            default:
                return new ResultModel(true, p.length > 1 ? p[1] : null);
        }
    }

    /**
     * 上报：[0] 飞行模式 [1] 电量% [2] 飞行状态 [3] 信号 [4-5] 高度 dm [6-7] 离家距离 m [8-9] 电压原始值
     * [10] 控制位（bit0-1 遥控模式，bit5 IMU 就绪）[11-12] 剩余时间 s [13-14] 剩余距离 m [15] 光流状态
     * [16] 卫星数 [17-18] X 速度 [19-22] 纬度 [23-26] 经度（float，可无）
     */
    static FlyControllerEntity parseReport(byte[] p) {
        FlyControllerEntity e = new FlyControllerEntity();
        // Reads fixed offsets 0..18, plus 19..26 only if present; the caller guarantees at least
        // 19 bytes. Bytes 2, 3 and 10..15 are left to onReport.
        e.currentFlyMode = p[0] & 0xFF;
        e.batteryPercentage = p[1] & 0xFF;
        e.height = DronePackets.s16(p, 4);
        // High and low bytes stay split; only the X speed high byte keeps its sign.
        e.distanceFromStartPointHighBit = p[6] & 0xFF;
        e.distanceFromStartPointLowBit = p[7] & 0xFF;
        e.flyControlVoltage = DronePackets.u16(p, 8);
        e.gpsNumber = p[16] & 0xFF;
        e.speedXHighBit = p[17];
        e.speedXLowBit = p[18] & 0xFF;
        if (p.length >= 27) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(p, 19, 8);
            e.uavLat = b.getFloat();
            e.uavLng = b.getFloat();
        }
        return e;
    }

    /**
     * Every report posts events 35, 107 and 126. The presenter hears only of flight-mode changes,
     * and of the optical-flow state on the first report or when it changes.
     */
    private void onReport(final byte[] p) {
        FlyControllerEntity e = parseReport(p);
        AppConfig.batteryLow = e.batteryPercentage < 10;
        EventBus.getDefault().post(new EventCenter<>(35, e));
        ZOWarningMdel w = new ZOWarningMdel();
        w.flyState = p[2] & 0xFF;
        w.restTime = DronePackets.u16(p, 11);
        w.restDistance = DronePackets.u16(p, 13);
        EventBus.getDefault().post(new EventCenter<>(107, w));
        EventBus.getDefault().post(new EventCenter<>(126, p[10]));
        if (e.currentFlyMode != lastFlyMode) {     // 飞行模式变了：控制模式跟着飞机
            lastFlyMode = e.currentFlyMode;
            final FlyControllerEntity modeEntity = e;
            toPresenter(new PresenterCall() {
                public void run(CameraPresenter pr) { pr.onFlyModeChanged(modeEntity); }
            });
        }
        // Copied into final locals because the posted call runs later on the main thread.
        final int optical = p[15] & 0xFF;
        final byte signal = p[3];
        // Consumed here, so only the first report after each link-up takes the first branch.
        final boolean first = firstReport;
        firstReport = false;
        // After the first report, an unchanged optical state produces no call: states 0, 0, 1 give
        // calls for the first and third reports.
        if (!first && optical == lastOptical) return;
        lastOptical = optical;
        toPresenter(new PresenterCall() {
            public void run(CameraPresenter pr) {
                if (first) {
                    pr.onFirstReport(new ResultModel(true, null));
                    pr.onSignalResult(new ResultModel(true, signal));
                }
                pr.onOpticalFlowState(optical);
            }
        });
    }

    private interface PresenterCall {
        void run(CameraPresenter presenter);
    }

    /**
     * Reads the volatile presenter only when the Runnable runs on the main looper, so calls made
     * while none is set, or after it is cleared, are dropped. Calls run in posting order.
     */
    private void toPresenter(final PresenterCall call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraPresenter pr = presenter;
                if (pr != null) call.run(pr);
            }
        });
    }

    /**
     * 飞机的通知：跟踪框只在界面处于对应的跟踪状态时算数（sure），跟丢交给 presenter，
     * 第二个控制端发事件 150（主界面弹两个控制端的对话框），要星历交给 presenter.requestAgpsData
     */
    private void onNotice(int cmd, byte[] p) {
        switch (cmd) {
            case DronePackets.CMD_TARGET_OVERLAY:
                // Frames under 3 bytes are ignored; the rectangle needs all 11 bytes, otherwise it
                // stays unset.
                if (p.length < 3) return;
                final TargetOverlayData target = new TargetOverlayData();
                target.frameId = DronePackets.u16(p, 0);
                target.targetFlag = p[2];
                if (p.length >= 11) target.rect = new Rect(DronePackets.u16(p, 3), DronePackets.u16(p, 5),
                        DronePackets.u16(p, 7), DronePackets.u16(p, 9));
                // The sure flags are sampled on the receiving thread, not when the presenter call
                // runs.
                final boolean targetSure = AppConfig.recognizeState != 0;
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onZdOverlayResult(target, targetSure); }
                });
                break;
            case DronePackets.CMD_FACE_OVERLAY:
                if (p.length < 2) return;
                final FaceOverlayData face = new FaceOverlayData();
                face.faceTrackFlag = p[0];
                // Face count is capped by the bytes present: a count of 3 with 18 bytes gives
                // min(3, 16 / 8) = 2.
                int n = Math.min(p[1] & 0xFF, (p.length - 2) / 8);
                if (n > 0) face.faceData = new Rect[n];
                for (int i = 0; i < n; i++) {
                    int o = 2 + i * 8;
                    face.faceData[i] = new Rect(DronePackets.u16(p, o), DronePackets.u16(p, o + 2),
                            DronePackets.u16(p, o + 4), DronePackets.u16(p, o + 6));
                }
                final boolean faceSure = AppConfig.isFaceTrack || AppConfig.isGestureTrack;
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onZOverlayData(face, faceSure); }
                });
                break;
            case DronePackets.CMD_TRACK_LOST:
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.onTargetLost(); }
                });
                break;
            case DronePackets.CMD_GCS_COUNT:
                // Only counts of 2 or more post event 150; a byte above 127 reads negative and
                // posts nothing.
                if (p.length >= 1 && p[0] >= 2) EventBus.getDefault().post(new EventCenter<>(150, (int) p[0]));
                break;
            case DronePackets.CMD_AGPS_REQUEST:
                final int flag = p.length >= 1 ? p[0] : 0;
                toPresenter(new PresenterCall() {
                    public void run(CameraPresenter pr) { pr.requestAgpsData(flag, mainHandler); }
                });
                break;
            default:
                break;
        }
    }
}
