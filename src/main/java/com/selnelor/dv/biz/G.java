package com.selnelor.dv.biz;

import android.content.Context;

import java.io.File;

/**
 * 全局对象: the camera client and the local data folder.
 */
public class G {
    public static DV dv = new DV();
    /** The camera's address as last guessed from the phone's Wi-Fi (DeviceManageActivity). */
    public static String DEFAULTE_IP = "";
    /** <external storage>/ActionCam, or the app's files folder. */
    public static File localDataPath;

    /** Called where the module starts (WelcomeActivity; the application may call it too). */
    public static void init(Context context) {
        if (localDataPath == null)
            localDataPath = Utility.getLocalDataPath(context.getApplicationContext());
    }

    /** The live player here is a Java one: it has no native libraries to load. */
    public static void loadLibrarys() {
    }
}
