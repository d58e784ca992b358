/*
 * Static helpers used across the app. They choose a local storage directory, add and strip
 * surrounding double quotes on Wi-Fi SSIDs and keys, and recognise camera networks by SSID prefix.
 * They also play a raw sound resource off the UI thread, format seconds as a clock string and
 * check whether the device can be reached. The quote helpers are what isCameraWifi and the
 * connection code rely on, since the connection code passes SSIDs and keys in quoted form.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.app.res.AppResource;

import java.io.File;
import java.io.IOException;

public class Utility {
    public static final String TAG = "Utility";

    public static final int SOUND_CAMERA_CLICK = AppResource.Raw.sound_camera_click;
    public static final int SOUND_VIDEO_RECORD = AppResource.Raw.sound_video_record;

    public static File getLocalDataPath(Context context) {
        File fpath;
        // When external storage is mounted, an ActionCam folder under its root is used and created
        // on demand. A failed mkdir is only logged, and the path is still returned. Otherwise the
        // app-private files directory is returned.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //存在
            fpath = new File(android.os.Environment.getExternalStorageDirectory(), "ActionCam");
            if (!fpath.exists()) {
                if (!fpath.mkdir()) {
                    Log.d(TAG, fpath.getAbsolutePath() + " mkdir() failed");
                }
            }
        } else {
            //不存在
            fpath = context.getFilesDir();
        }
        Log.i(TAG, fpath.getAbsolutePath());
        return fpath;
    }

    public static String doubleQuote(String str) {
        if (str == null)
            return null;

        // A string already wrapped in quotes is returned unchanged, so calling this twice never
        // double-wraps: MyCam becomes "MyCam" on the first call and stays "MyCam" on the second.
        if (str.startsWith("\"") && str.endsWith("\""))
            return str;

        return String.format("\"%s\"", str);
    }

    public static String removeDoubleQuote(String str) {
        if (str == null)
            return null;

        // Strips exactly one pair of surrounding quotes. A string quoted on only one side is
        // returned as it is.
        if (str.startsWith("\"") && str.endsWith("\""))
            return str.substring(1, str.length() - 1);

        return str;
    }

    public static boolean isCameraWifi(String wifi) {
        if (wifi == null)
            return false;

        // Quotes are removed first because the system reports connected SSIDs wrapped in double
        // quotes, and the prefix checks below compare the bare name.
        wifi = removeDoubleQuote(wifi);

        if (wifi.startsWith("3516A") || wifi.startsWith("himc"))
            return true;

        if (wifi.startsWith("YUTU"))
            return true;

        return false;
    }

    public static void playSound(final Context context, final int soundId) {
        // prepare() blocks while the sound loads, so playback is set up on a new thread. The
        // player releases itself when playback completes, or when loading throws IOException.
        new Thread() {
            @Override
            public void run() {
                MediaPlayer mp = new MediaPlayer();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // Builds an android.resource URI from the package name and the raw resource id,
                // such as one of the SOUND_ constants above.
                String path = String.format("android.resource://%s/%d", context.getPackageName(), soundId);
                try {
                    mp.setDataSource(context, Uri.parse(path));
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    mp.release();
                }
            }
        }.start();
    }

    public static String time2String(int seconds) {
        // Example: 3725 seconds gives h=1 with 125 left over, then m=2 and s=5, so the result is
        // "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        int h = seconds / 3600;
        seconds = seconds % 3600;
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static boolean isDeviceAvailable(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Returns false at once if Wi-Fi is disabled. Otherwise the result depends only on whether
        // G.dv.getLedState() returns a non-null value.
        if(!wm.isWifiEnabled()) {
            Log.e(context.getClass().getSimpleName(), "isDeviceAvailable() WIFI Disabled");
            return false;
        }

        if(G.dv.getLedState() != null)
            return true;

        Log.e(context.getClass().getSimpleName(), "isDeviceAvailable() CGI test failed");
        return false;
    }
}
