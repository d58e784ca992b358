/*
 * Appends recorded byte chunks to a per-user file under AppConfig.rootPath and supplies the
 * folders for records and zip archives. writeRecordBytes keeps the current file path in static
 * state and reopens that file in append mode for each chunk. scanAndReset registers the file with
 * the media scanner and clears the path, so the next write starts a new file.
 */
package com.zennevio.drone.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.common.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaFileUtils {

    /**
     * Computed once at class load, so later changes to AppConfig.rootPath do not move it.
     */
    private static String baseDir = AppConfig.rootPath + "HJ/";

    private static FileOutputStream currentWriter;
    private static String currentFile;


    /**
     * 当前用户和机型的记录目录，不存在时创建
     */
    public static File getRecordDir(Context mContext) {
        File f = new File(getUserDir());
        if (!f.exists() || !f.isDirectory()){
            f.mkdirs();
        }
        return f;
    }

    public static String getUserDir(){
        // AppConfig.droneType 1 picks take, 2 picks hesper, and any other value picks mark; UserID
        // 42 with type 2 gives rootPath + "HJ/42/hesper/".
        if (AppConfig.droneType == 1) {
            return baseDir + PrefsUtils.get(MyApplication.getAppContext(), "UserID", "").toString()+"/take/";
        } else if (AppConfig.droneType == 2) {
            return baseDir + PrefsUtils.get(MyApplication.getAppContext(), "UserID", "").toString()+"/hesper/";
        }else{
            return baseDir + PrefsUtils.get(MyApplication.getAppContext(), "UserID", "").toString()+"/mark/";
        }
    }
    public static String getDirByType(int  type){
        // Uses the same mapping, keyed by the argument, with 3 for mark; any other type returns
        // null.
        switch (type){
            case 1:
                return baseDir + PrefsUtils.get(MyApplication.getAppContext(), "UserID", "").toString()+"/take/";
            case 2:
                return baseDir + PrefsUtils.get(MyApplication.getAppContext(), "UserID", "").toString()+"/hesper/";
            case 3:
                return baseDir + PrefsUtils.get(MyApplication.getAppContext(), "UserID", "").toString()+"/mark/";
        }
        return null;
    }
    public static void writeRecordBytes(Context mContext, byte[] data) {
        // Chunks are dropped, not buffered, unless a drone is connected and recording is enabled.
        if (AppConfig.droneConnected) {
            if (!AppConfig.recordEnabled) {
                return;
            }

            // The name is fixed on the first write after a reset, and later chunks go to that file
            // until scanAndReset runs.
            if (currentFile == null) {
                File dir = getRecordDir(mContext);
                String path = dir + "/";
                currentFile = path + createFileName() + ".hj";
            }
            try {
                // Each chunk opens, appends, flushes and closes, so no stream stays open between
                // calls.
                currentWriter = new FileOutputStream(currentFile, true);
                currentWriter.write(data);
                currentWriter.flush();
            } catch (Exception e) {

                LogUtils.error(e.getMessage());
            } finally {
                try {
                    currentWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * take压缩包目录
     * */
    public static File getTakeZipDir(){
        String dir = AppConfig.rootPath+"HJZip/TAKE/";
        File f = new File(dir);
        if (!f.exists() && !f.isDirectory()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * hesper压缩包目录
     * */
    public static File getHesperZipDir(){
        String dir = AppConfig.rootPath+"HJZip/Hesper/";
        File f = new File(dir);
        if (!f.exists() && !f.isDirectory()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * mark压缩包目录
     * */
    public static File getMarkZipDir(){
        String dir = AppConfig.rootPath+"HJZip/Mark/";
        File f = new File(dir);
        if (!f.exists() && !f.isDirectory()) {
            f.mkdirs();
        }
        return f;
    }


    public static void scanAndReset() {
        // Does nothing if no file was started since the last reset.
        if (currentFile != null) {
            MediaScannerConnection.scanFile(ToastUtils.getContext(), new String[]{currentFile}, null, null);
            currentFile = null;
        }
    }

    private static String createFileName() {
        // Gives 14 digits, yyyyMMdd then HHmmss, so files started within the same second share a
        // name and are appended together.
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyyMMdd");
        String s01 = sdf01.format(new Date());

        SimpleDateFormat sdf02 = new SimpleDateFormat("HHmmss");
        String s02 = sdf02.format(new Date());

        return s01 + s02;
    }
}
