package com.zennevio.drone.utils;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.common.config.AppConfig;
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

    public void sendGpsFile(MyApplication app, File file) {
        AppConfig.gpsReading = true;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] chunk = new byte[DronePackets.MAX_PAYLOAD];
            int n;
            while ((n = in.read(chunk)) > 0) {
                byte[] part = new byte[n];
                System.arraycopy(chunk, 0, part, 0, n);
                app.connectionManager.queueBytes(DronePackets.build(DronePackets.CMD_GPS_DATA, part));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        } finally {
            AppConfig.gpsReading = false;
        }
    }
}
