/*
 * Clears the two shared photo-capture flags in AppConfig.
 */
package com.zennevio.drone.utils;

import com.zennevio.drone.common.config.AppConfig;

public class MiscUtils {
    /** 回到界面时清掉上次留下的拍照状态 */
    public static void reset() {
        AppConfig.isTakingPhoto = false;
        AppConfig.isTimerPhoto = false;
    }
}
