package com.zennevio.drone.net;

import java.util.Arrays;

/**
 * 控制链路的包格式（手机与飞机两端共用）：
 * [0] 包头：0xC0 指令与应答，0x0A 飞机定时上报，0xC1 飞机的视频参数（SPS/PPS）；
 * [1] 包总长（含包头 3 字节，≤127）；[2] 命令码；[3..] 数据，多字节数均为大端。
 * 应答的数据第 0 字节为结果：1 成功，0 失败（其后为错误码）。
 */
public class DronePackets {
    public static final byte HEAD_CMD = (byte) 0xC0;
    public static final byte HEAD_REPORT = 0x0A;
    public static final byte HEAD_VIDEO = (byte) 0xC1;
    /** 长度字节按有符号读取，包长不超过 127 */
    public static final int MAX_PAYLOAD = 124;

    public static final int CMD_STICKS = 0x01;          // 心跳兼摇杆：4 × u16 微秒值（1500 居中）
    public static final int CMD_DEVICE_INFO = 0x02;     // 应答 [1, 飞机模式, 剩余存储 MB u16, 版本, 机型（1 take，2 hesper，3 mark）]
    public static final int CMD_CAMERA_PARAMS = 0x03;   // 应答 [1, 照片质量, 拍照模式, FPV, 连拍张数, 录像中]
    // 0x04 保留：0xC0/0x04 为 Wi-Fi 列表，长度另算（UdpPacketReceiver）
    public static final int CMD_FLY_PARAMS = 0x05;      // 应答 [1, 飞行模式, 速度档]
    public static final int CMD_GIMBAL_PARAMS = 0x06;   // 应答 [1, 俯仰角]
    public static final int CMD_FLY_MODE = 0x07;        // 应答 [1, 飞行模式]
    public static final int CMD_SPEED = 0x08;           // [速度档]
    public static final int CMD_TRACK_ENABLE = 0x09;    // [0|1]
    public static final int CMD_RECEIVER_TYPE = 0x0A;   // [类型, 参数]
    public static final int CMD_SHUTTER = 0x0B;         // [模式] 应答 [1, 路径…] 或 [0, 错误码]
    public static final int CMD_RECORD_START = 0x0C;    // [模式] 应答 [1, 路径…] 或 [0, 错误码]
    public static final int CMD_RECORD_STOP = 0x0D;     // [模式] 应答 [1] 或 [0, 错误码]
    public static final int CMD_RECORD_TIME = 0x0E;     // 应答 [1, 秒 u16] 或 [0]
    public static final int CMD_TRACK = 0x0F;           // [序号 u16, 模式]
    public static final int CMD_TRACK_SHUTTER = 0x10;
    public static final int CMD_GESTURE_TRACK = 0x11;
    public static final int CMD_GESTURE_SHUTTER = 0x12;
    public static final int CMD_BYTES = 0x13;           // [编号 u16, 数据…]
    public static final int CMD_MODULES_START = 0x14;
    public static final int CMD_MODULES_STOP = 0x15;
    public static final int CMD_TAKEOFF = 0x16;
    public static final int CMD_LAND = 0x17;
    public static final int CMD_STRETCH = 0x18;         // [时长 s, 角度°]
    public static final int CMD_STRETCH_STOP = 0x19;
    public static final int CMD_RECORD = 0x1A;          // [0 停 | 1 开]
    public static final int CMD_VIDEO_OPEN = 0x1B;      // [手机视频端口 u16]；飞机回 0xC1/0x1B [SPS 长, SPS…, PPS 长, PPS…]
    public static final int CMD_VIDEO_CLOSE = 0x1C;
    public static final int CMD_SETTING = 0x1D;         // [类别, 值]
    public static final int CMD_FACTORY_DEBUG = 0x1E;   // [F1, F2, F3 各 float32, C4]
    public static final int CMD_CLEAR_FLY_DATA = 0x1F;  // [0|1|2] 应答 [1|0]
    public static final int CMD_FPV_STATE = 0x20;       // 应答 [1, FPV]；带 [FPV] 为设置
    public static final int CMD_GPS_DATA = 0x21;        // [星历数据块]
    public static final int CMD_REPORT = 0x30;          // 飞机上报（包头 0x0A），见 ConnectionManager.parseReport
    // 飞机主动发来的通知（包头 0x0A）：视觉模块的跟踪框、跟丢、第二个控制端、要星历
    public static final int CMD_TARGET_OVERLAY = 0x40;  // [帧号 u16, 目标标志, 左 上 右 下 各 u16（视觉坐标，标志 0 时无框）]
    public static final int CMD_FACE_OVERLAY = 0x41;    // [跟踪标志, 人脸数, 每张脸 左 上 右 下 各 u16]
    public static final int CMD_TRACK_LOST = 0x42;      // [1]：人脸/手势跟踪丢失目标（包长须大于 3）
    public static final int CMD_GCS_COUNT = 0x43;       // [连着飞机的控制端数]
    public static final int CMD_AGPS_REQUEST = 0x44;    // [1]：飞机的 GPS 要在线星历

    public static byte[] build(int cmd, byte... payload) {
        return build(HEAD_CMD, cmd, payload);
    }

    public static byte[] build(byte head, int cmd, byte[] payload) {
        if (payload.length > MAX_PAYLOAD) {
            throw new IllegalArgumentException("payload too long: " + payload.length);
        }
        byte[] p = new byte[payload.length + 3];
        p[0] = head;
        p[1] = (byte) p.length;
        p[2] = (byte) cmd;
        System.arraycopy(payload, 0, p, 3, payload.length);
        return p;
    }

    public static byte[] payload(byte[] packet) {
        return Arrays.copyOfRange(packet, 3, packet.length);
    }

    public static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    public static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    /** 有符号 16 位 */
    public static int s16(byte[] b, int off) {
        return (short) u16(b, off);
    }
}
