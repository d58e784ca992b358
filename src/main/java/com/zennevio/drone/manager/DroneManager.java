/*
 * Sends device-setting, factory-debug and flight-data-clearing commands through the connection
 * manager. Like DroneController, it drops them while the connection is not started.
 */
package com.zennevio.drone.manager;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.FacDebugBean;
import com.zennevio.drone.net.DronePackets;

import java.nio.ByteBuffer;

/**
 * 设备设置与飞行数据指令
 */
public class DroneManager {
    private final MyApplication app;

    public DroneManager(MyApplication app) {
        this.app = app;
    }

    private void send(int cmd, byte... payload) {
        if (app.connectionManager.isStarted()) {
            app.connectionManager.queueBytes(DronePackets.build(cmd, payload));
        }
    }

    /** 重新读取设备信息 */
    public void refresh() { send(DronePackets.CMD_DEVICE_INFO); }

    /**
     * kind and value are each cut to their low byte.
     */
    public void sendCommand(int kind, int value) { send(DronePackets.CMD_SETTING, (byte) kind, (byte) value); }

    public void sendFactoryDebug(FacDebugBean bean) {
        // 13 bytes: three big-endian floats of 4 bytes each, then the low byte of factoryDebugC4.
        ByteBuffer b = ByteBuffer.allocate(13);
        b.putFloat(bean.factoryDebugF1).putFloat(bean.factoryDebugF2).putFloat(bean.factoryDebugF3).put((byte) bean.factoryDebugC4);
        send(DronePackets.CMD_FACTORY_DEBUG, b.array());
    }

    public void clearFlyData(byte which) { send(DronePackets.CMD_CLEAR_FLY_DATA, which); }
}
