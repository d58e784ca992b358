/*
 * Maps remote media paths to local ones, clears empty record files, and deletes files and
 * directories.
 */
package com.zennevio.drone.utils;

import android.content.Context;

import com.zennevio.drone.common.config.AppConfig;

import java.io.File;

public class FileUtils {
    /** 飞机上的文件路径 → 手机上对应的保存路径（按扩展名分到照片或视频目录） */
    public static String toLocalPath(String remotePath) {
        if (remotePath == null) return null;
        // With no '/', lastIndexOf gives -1 and the whole string is the name.
        String name = remotePath.substring(remotePath.lastIndexOf('/') + 1);
        // "/DCIM/A001.MP4" yields VIDEO_DIR + "A001.MP4", because the extension is matched
        // case-insensitively. Any other extension goes to PHOTO_DIR, and the name is appended
        // without adding a separator.
        String dir = name.toLowerCase().endsWith(".mp4") ? AppConfig.VIDEO_DIR : AppConfig.PHOTO_DIR;
        return dir + name;
    }

    /** 结束当前飞行记录文件 */
    public static void releaseFiles(Context context) {
        MediaFileUtils.scanAndReset();
    }

    /** 删掉记录目录里的空文件 */
    public static void resetFiles(Context context) {
        // listFiles returns null when the directory is missing or unreadable, in which case
        // nothing is done.
        File[] files = new File(MediaFileUtils.getUserDir()).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile() && f.length() == 0) f.delete();
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are deleted first because File.delete fails on a non-empty directory;
                // no delete result is checked.
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    public static File getDir(String path) {
        File f = new File(path);
        if (!f.exists()) f.mkdirs();
        return f;
    }
}
