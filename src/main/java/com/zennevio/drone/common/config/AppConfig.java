/*
 * Process-wide mutable settings and flags, kept as public static fields that any class reads and
 * writes directly, with no locking and no accessors. Defaults come from field initializers. Fields
 * that start empty or false stay that way until other code assigns them.
 */
package com.zennevio.drone.common.config;

/**
 * 全局运行配置（原 common.config / app.config / config.app 三处 AppConfig 合为一处）
 */
public class AppConfig {
    // 连接与相机状态
    public static boolean isConnected, hasConnected, droneConnected;
    /**
     * Camera activity flags: preview, timed photo, recording, camera ready and photo in progress.
     */
    public static boolean isPreviewing, isTimerPhoto, isRecording, isCameraReady, isTakingPhoto;
    /**
     * Photo mode starts as single shot. Burst starts off.
     */
    public static boolean isSinglePhoto = true, isBurstPhoto;
    public static boolean isFaceTrack, isGestureTrack, isTargetSelected, isTrackStarted;
    public static boolean isRotating, isInFlyMode, isModeEnabled, isModeChanging, isInMoreFunctions;
    public static boolean isNewReceiver, speedChanged, autoLandEnabled, batteryLow;
    public static boolean settingsLocked, connectLocked, muteCommandToast, isControlModeZero;
    /**
     * Int mode and state fields default to 0 until assigned.
     */
    public static int recognizeState, controlMode, shortVideoState, shortVideoType, recordType;
    public static long vibrateDuration = 100;
    /** 剩余存储下限（MB） */
    public static int storageLimit = 100;
    // AGPS
    /** AGPS 开关（默认开）；在线星历已下好为 onlineGpsReady（OnlineGpsManager 置位） */
    public static boolean agpsEnabled = true, gpsReading, onlineGpsReady, autoDownloadGps;
    /** AssistNow Online 数据地址 */
    public static String agpsUrl = "http://online-live1.services.u-blox.com/GetOnlineData.ashx?";
    // 机型：1 take，2 hesper，其余 mark
    public static int droneType = 1, defaultDroneType = 1, productType;
    /** recordEnabled：连上飞机时写飞行记录（.hj，MediaFileUtils），默认开 */
    public static boolean useAltRenderMode, recordEnabled = true;
    // 存储路径，MyApplication 启动时设置
    public static String rootPath = "", PHOTO_DIR = "", VIDEO_DIR = "";
    // UDP 链路
    /** 飞机地址（固定为 192.168.2.1） */
    public static String droneHost = "192.168.2.1";
    /**
     * Remote UDP port on droneHost for the control link.
     */
    public static int dronePort = 7028;
    /** 控制链路的本地端口 */
    public static int localCmdPort = 7099;
    /** 视频链路的本地端口（7078..7088） */
    public static int localUdpPort = 7078;
    /**
     * Set when the UDP link's timer has been stopped.
     */
    public static boolean udpTimerStopped;
    /**
     * Video arrival and video display are tracked separately, so frames can be arriving while
     * nothing is shown.
     */
    public static boolean isVideoReceiving, isVideoShowing;
    /** 起飞前检查只剩特殊告警（键 34）时显示的提示 */
    public static String takeoffWarning = "";
}
