/*
 * Answers drone OS upgrade questions from values kept in preferences: whether a newer package
 * exists, which drone was last connected and its module code, the parsed package info, and whether
 * takeoff must wait for a forced upgrade. Nothing here contacts the server; each call rereads
 * preferences and parses the stored JSON again.
 */
package com.zennevio.drone.fragment.ftpupgrade;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.ToastUtils;

/**
 * 飞机 FTP/OS 升级的判断：红点、机型代号、起飞前的强制升级提示。升级包信息由 DroneOSUpdateUtils 从服务器取回并存在本地。
 */
public class DroneFTPUpdateUtils {

    /**
     * 服务器上有比飞机当前更新的 OS 包（DroneOSUpdateUtils 写入的 isShowOSRedDot）
     */
    public static boolean isShowFTPUpgradeRedDot() {
        return (boolean) PrefsUtils.get(ToastUtils.getAppContext(), "isShowOSRedDot", false);
    }

    /**
     * 本地存储的最新连接的飞机名字（TAKE、HESPER、MARK），没有时为 "noneNameDefault"
     */
    public static String getLatestDroneName() {
        return (String) PrefsUtils.get(ToastUtils.getAppContext(), "droneProductName", "noneNameDefault");
    }

    /**
     * 最近连接的飞机的固件模块代号（即服务器的 otypeId）：TAKE 0，HESPER 4，MARK 5，未知 -1
     */
    public static int getLatestDroneModule() {
        String name = getLatestDroneName();
        // Calling equals on the constant keeps a null name from throwing; null and the default
        // noneNameDefault both end at -1.
        if ("TAKE".equals(name)) {
            return 0;
        } else if ("HESPER".equals(name)) {
            return 4;
        } else if ("MARK".equals(name)) {
            return 5;
        }
        return -1;
    }

    /**
     * 本地存的服务器最新 OS 信息（DroneOSUpdateUtils 最后一次有效应答存的那份）
     */
    public static DobbyOSVersionInfo getServerOSVersionInfo() {
        return getServerOSVersionInfo("serverOSversion");
    }

    public static DobbyOSVersionInfo getServerOSVersionInfo(String key) {
        String json = (String) PrefsUtils.get(ToastUtils.getAppContext(), key, "");
        // A missing or empty entry yields null without parsing; malformed JSON makes Gson throw
        // JsonSyntaxException.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, DobbyOSVersionInfo.class);
    }

    /**
     * 有更新的包且服务器要求强制升级时，起飞前必须先升级
     */
    public static boolean isForceUpdateFTPWhenTakeoff() {
        DobbyOSVersionInfo info = getServerOSVersionInfo();
        // All three must hold; the null check comes first so info.force is never read from null.
        return info != null && info.force == 1 && isShowFTPUpgradeRedDot();
    }

    /**
     * 需要强制升级时弹出提示，返回是否弹出
     */
    public static boolean showFTPUpgradeDialogTips(Activity activity) {
        if (!isForceUpdateFTPWhenTakeoff()) {
            return false;
        }
        ToastUtils.showNoticeDialog(activity, ToastUtils.getString(R.string.ftp_force_update_tips),
                ToastUtils.getString(android.R.string.ok));
        return true;
    }
}
