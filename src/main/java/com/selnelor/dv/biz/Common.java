package com.selnelor.dv.biz;

import com.app.res.AppResource;

/**
 * Data kinds the camera reports, the result of a camera command and the event messages.
 */
public class Common {

    /**
     * Event messages, indexed by the camera's event number (0-18) as carried in the sync push.
     */
    public static final int[] aEventStringRes = {
            AppResource.IdRes.event_normal,
            AppResource.IdRes.event_record_space_full,
            AppResource.IdRes.event_record_error,
            AppResource.IdRes.event_snapshot_space_full,
            AppResource.IdRes.event_snapshot_error,
            AppResource.IdRes.event_sdcard_not_exist,
            AppResource.IdRes.event_sdcard_error,
            AppResource.IdRes.event_chip_temperature_high,
            AppResource.IdRes.event_battery_temperature_high,
            AppResource.IdRes.event_low_power,
            AppResource.IdRes.event_usb_connected,
            AppResource.IdRes.event_shutdown,
            AppResource.IdRes.event_usb_disconnected,
            AppResource.IdRes.event_chip_temperature_alarm,
            AppResource.IdRes.event_battery_temperature_alarm,
            AppResource.IdRes.event_low_power_alarm,
            AppResource.IdRes.event_sdcard_mounted,
            AppResource.IdRes.event_ac_on,
            AppResource.IdRes.event_ac_off };

    /** 设备属性: name, chip/firmware version and sensor type ("117", "34220"). */
    public static class DeviceAttr {
        public String name = "";
        public String softVersion = "";
        public String type = "117";
    }

    /** 命令执行结果: returnCode -1 = failed, errorCode = the camera's error code. */
    public static class Result {
        public int returnCode = -1;
        public int errorCode = 0;
    }

    /** SD 卡信息: sdState 0 ok, 1 full, 2 no card, 3 error; total and used in MB. */
    public static class SdCardInfo {
        public int sdState;
        public int total;
        public int used;
    }

    /** 电池信息: capacity 0-100. */
    public static class BatteryInfo {
        public boolean bAC;
        public boolean bCharging;
        public int capactiy;
    }

    /** 设备和手机端的设置 */
    public static class Prefer {
        // phone side (default SharedPreferences)
        public String downloadVideo = "0";
        public boolean soundPrompt = true;
        public String dvName = "";

        // camera side
        public String videoResolution = "";
        public String frameRate = "";
        public String videoMode = "";
        public String fieldOfView = "";
        public String bootAction = "";
        public String wifiSSID = "";
        public int timerCountDown = 10;
        public int timelapseInterval = 10;
        public int burstTime = 1;
        public int burstCount = 2;
        public int recordTimelapse = 1;
        public int screenAutoSleep = 0;
        public boolean audioCodec;
        public boolean imageUpsidedown;
        public boolean timeTag;
    }
}
