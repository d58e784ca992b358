/*
 * Sets up process-wide state when the application starts. It resets the two static counters, runs
 * StorageInitializer.init and G.init, then creates the manager objects that screens reach through
 * the public fields. The static getters return the instance stored in onCreate.
 */
package com.zennevio.drone;

import android.app.Application;
import android.content.Context;

import com.selnelor.dv.biz.G;
import com.zennevio.drone.manager.CameraManager;
import com.zennevio.drone.manager.CommandSender;
import com.zennevio.drone.manager.ConnectionManager;
import com.zennevio.drone.manager.DroneController;
import com.zennevio.drone.manager.DroneManager;
import com.zennevio.drone.utils.StorageInitializer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用入口：存储目录与飞机的各管理对象
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static final AtomicInteger reconnectCount = new AtomicInteger();
    /** 解码器初始化次数：只有第一次 initDecoder 生效 */
    public static final AtomicInteger decoderInitCount = new AtomicInteger();
    /** true 走 MediaCodec 硬解，false 走 FFmpeg 软解 */
    public static boolean hardwareDecode = false;

    public ConnectionManager connectionManager;
    public DroneController droneController;
    public DroneManager droneManager;
    public CameraManager cameraManager;
    public CommandSender commandSender;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so anything called below that goes through getInstance already finds it.
        instance = this;
        reconnectCount.set(0);
        decoderInitCount.set(0);
        StorageInitializer.init(this);
        // 运动相机模块的本地目录（G.localDataPath），媒体选择页也读它
        G.init(this);
        connectionManager = new ConnectionManager(this);
        droneController = new DroneController(this);
        droneManager = new DroneManager(this);
        cameraManager = new CameraManager(this);
        // CommandSender is set up through its static init and then fetched with getInstance, in
        // that order.
        CommandSender.init(this);
        commandSender = CommandSender.getInstance();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate; before that instance is null and this throws a
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance;
    }
}
