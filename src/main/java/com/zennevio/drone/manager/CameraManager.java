/*
 * Queues FPV state packets on the app's drone connection and listens on EventBus for the
 * resolution picked in another screen. Choice events only store a value, and a separate send event
 * passes the stored value to setFpvState.
 */
package com.zennevio.drone.manager;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.net.DronePackets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 相机查询指令
 */
public class CameraManager {
    private final MyApplication app;

    public CameraManager(MyApplication app) {
        this.app = app;
        EventBus.getDefault().register(this);
    }

    public void requestFpvState() {
        // Packets are queued only while the connection is started; otherwise the request is
        // dropped without notice.
        if (app.connectionManager.isStarted()) {
            app.connectionManager.queueBytes(DronePackets.build(DronePackets.CMD_FPV_STATE));
        }
    }

    /** 图传分辨率的选择：事件 37 VGA、38 720P、43 320（FpvSwicthActivity），随后的事件 41 发给飞机 */
    private byte fpvChoice;

    @Subscribe
    public void onFpvEvent(EventCenter event) {
        switch (event.getEventCode()) {
            case 37: fpvChoice = 0; break;
            case 38: fpvChoice = 1; break;
            case 43: fpvChoice = 2; break;
            // Sends the last stored choice, e.g. 38 then 41 sends 1; with no earlier choice event
            // it sends 0, the field's default.
            case 41: setFpvState(fpvChoice); break;
            default: break;
        }
    }

    /** 设置图传分辨率：带值的 CMD_FPV_STATE，应答同查询 [1, FPV] */
    public void setFpvState(byte fpv) {
        if (app.connectionManager.isStarted()) {
            app.connectionManager.queueBytes(DronePackets.build(DronePackets.CMD_FPV_STATE, fpv));
        }
    }
}
