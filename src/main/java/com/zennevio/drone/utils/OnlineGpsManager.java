/*
 * Manages a downloaded GPS data file kept in AppConfig.rootPath + "gpsdata". downloadOnlineGps
 * fetches a fresh copy with OkHttpUtils and sets AppConfig.onlineGpsReady from the outcome.
 * isOnlineGpsValid judges the stored file by size and age, and loadGpsFile hands an existing file
 * to GpsDataLoader. Instances come from a lazily created, synchronized singleton.
 */
package com.zennevio.drone.utils;

import android.os.Process;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.common.config.AppConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class OnlineGpsManager {


    private static OnlineGpsManager instance;

    public static synchronized OnlineGpsManager getInstance() {
        if (instance == null) instance = new OnlineGpsManager();
        return instance;
    }

    private OnlineGpsManager() {

    }

    public void loadGpsFile(MyApplication application) {
        File dir = FileUtils.getDir(gpsDir);
        File file = new File(dir.getAbsolutePath() + "/mgaonline.ubx");
        // Does nothing when no file has been downloaded yet.
        if (file.exists()) {
            LogUtils.debug("new 飞机已经连接，mgaonline gps文件 读取 且 发送");
            //发送文件数据
            GpsDataLoader.getInstance().sendGpsFile(application, new File(file.getAbsolutePath()));
        }
    }

    public boolean isOnlineGpsValid() {

        File dir = FileUtils.getDir(gpsDir);
        File file = new File(dir.getAbsolutePath() + "/mgaonline.ubx");
        // Size is in kilobytes: a 2048-byte file gives 2.0, which is under 3, so it is deleted and
        // the method returns false. A missing file has length 0 and ends the same way.
        float size = file.length() / 1024.0f;
        if (size < 3) {
            LogUtils.debug("online gps文件小于3k");
            file.delete();

            dir = FileUtils.getDir(gpsDir);
            file = new File(dir.getAbsolutePath() + "/mgaonline.ubx");
        }
        boolean b1 = DateUtils.isOutdated(file.lastModified(), System.currentTimeMillis());
        // The file is valid only when it exists and DateUtils.isOutdated, given its last-modified
        // time and the current time, says it is not outdated.
        if (file.exists() && !b1) {
            LogUtils.debug("online gps文件存在且新鲜");
            return true;
        }
        LogUtils.debug("online gps文件超期不存在");

        return false;
    }

    public void downloadOnlineGps() {
        if (AppConfig.gpsReading) {
            LogUtils.debug("new online 正在读取不下载");
            return;
        }

        // The ready flag is cleared first only for an invalid file; a download starts either way.
        if (!isOnlineGpsValid()) {
            AppConfig.onlineGpsReady = false;
        }

        LogUtils.debug("new online 每隔3分钟就从新下载");

        File dir = FileUtils.getDir(gpsDir);
        // Parameters are appended to AppConfig.agpsUrl separated by semicolons, and the response
        // is saved as mgaonline.ubx in the data directory.
        OkHttpUtils.get()
                .url(AppConfig.agpsUrl + "" +
                        "token=YOUR_ASSISTNOW_TOKEN;" +
                        "gnss=gps,glo,qzss;" +
                        "datatype=eph")
                .tag(lock)
                .build()
                .execute(new FileCallBack(dir.getAbsolutePath(), "/mgaonline.ubx") {
                    public void onDownloaded(File response, int id) {
                        AppConfig.onlineGpsReady = true;

                        LogUtils.debug("new online gps 数据自动下载成功 不检查过期  " + AppConfig.onlineGpsReady);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        LogUtils.debug("new online gps progress 不检查过期:" + progress);
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.debug("new online gps onError 不检查过期:" + e.getMessage());
                        // A failure clears the ready flag only while a drone is connected.
                        if (AppConfig.droneConnected) {
                            AppConfig.onlineGpsReady = false;
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // Success sets onlineGpsReady through onDownloaded without checking the
                        // file's age.
                        onDownloaded(response, id);
                    }

                });
    }


    Object lock = new Object();
    /**
     * Raises its thread to audio priority, then downloads only when AppConfig.autoDownloadGps is
     * on; exceptions are printed and swallowed.
     */
    private Runnable gpsTask = new Runnable() {
        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);




                if (AppConfig.autoDownloadGps) {
                    downloadOnlineGps();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private boolean running = false;
    /**
     * Field initializers run during construction, before any method, so gpsDir holds the rootPath
     * seen when the singleton was created.
     */
    private final String gpsDir = AppConfig.rootPath + "gpsdata";

}
