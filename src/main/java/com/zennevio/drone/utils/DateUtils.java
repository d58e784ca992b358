/*
 * Provides time helpers: an age check, date and duration labels, and reading a video's length.
 */
package com.zennevio.drone.utils;

import android.media.MediaMetadataRetriever;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** 星历数据 2 小时后过期 */
    public static boolean isOutdated(long time, long now) {
        // The age must be strictly more than 7,200,000 ms, so data exactly two hours old still
        // counts as fresh.
        return now - time > 2 * 60 * 60 * 1000L;
    }

    /** 照片的日期标签，如 2024-05-01 */
    public static String formatDate(long time) {
        // Uses the device's default time zone; the formatter is created on each call, so no
        // SimpleDateFormat is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** 时长（毫秒）写成 mm:ss，满一小时为 h:mm:ss */
    public static String formatDuration(long millis) {
        // Fractions of a second are dropped. 3,725,000 ms gives s=3725 and "1:02:05", while 75,000
        // ms gives "01:15".
        long s = millis / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** 视频文件的时长标签，读不出时为 00:00 */
    public static String getVideoTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a millisecond string. A missing duration, a bad path or any
            // other exception all yield "00:00".
            return formatDuration(d == null ? 0 : Long.parseLong(d));
        } catch (Exception e) {
            return formatDuration(0);
        } finally {
            // The retriever is released on every path, and errors from release are ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** 秒数写成 mm:ss：75 → "01:15" */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
