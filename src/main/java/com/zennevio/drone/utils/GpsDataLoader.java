/*
 * Streams a file to the aircraft as CMD_GPS_DATA packets on an executor thread, keeping
 * AppConfig.gpsReading true for the duration.
 */
package com.zennevio.drone.utils;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.manager.ExecutorManager;
import com.zennevio.drone.net.DronePackets;

import java.io.File;
import java.io.FileInputStream;

/**
 * 把 AssistNow 星历文件分包发给飞机的 GPS
 */
public class GpsDataLoader {
    private static final GpsDataLoader instance = new GpsDataLoader();

    public static GpsDataLoader getInstance() {
        return instance;
    }

    /** 在后台线程分包发送（每包间隔 20 ms），发送期间 AppConfig.gpsReading 为 true */
    public void sendGpsFile(final MyApplication app, final File file) {
        // The flag is set before the task is queued, so it is already true while the job waits to
        // run.
        AppConfig.gpsReading = true;
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                send(app, file);
            }
        });
    }

    private void send(MyApplication app, File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] chunk = new byte[DronePackets.MAX_PAYLOAD];
            int n;
            while ((n = in.read(chunk)) > 0) {
                // The chunk buffer is reused on the next read, so each packet gets its own copy of
                // exactly n bytes. A file of MAX_PAYLOAD + 1 bytes makes two packets, the second
                // holding one byte.
                byte[] part = new byte[n];
                System.arraycopy(chunk, 0, part, 0, n);
                app.connectionManager.queueBytes(DronePackets.build(DronePackets.CMD_GPS_DATA, part));
                // An interrupt during the sleep throws, is logged by the catch and ends the
                // transfer.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        } finally {
            // The flag is cleared after success, a read error or an interrupt alike.
            AppConfig.gpsReading = false;
        }
    }
}
