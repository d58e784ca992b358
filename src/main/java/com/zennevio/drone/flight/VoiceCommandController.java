/*
 * Turns recognized speech into drone actions after a spoken countdown. scheduleCommand stores the
 * text and, while listening, a Handler ticks once a second, reporting the remaining count to the
 * listener before calling handleCommand. handleCommand matches the text against fixed phrases by
 * substring and, depending on the flight state, battery, warning map and flag bit gathered from
 * EventBus events, takes a photo, takes off or lands. Results go back through the
 * SpeechStateListener, and stopCountdown cancels a pending countdown and clears listening.
 */
package com.zennevio.drone.flight;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.activity.BaseCameraActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.bean.ZOWarningMdel;
import com.zennevio.drone.dialog.TipsPop;
import com.zennevio.drone.dialog.VolumeControllViewPop;
import com.zennevio.drone.fragment.ftpupgrade.DroneFTPUpdateUtils;
import com.zennevio.drone.utils.FlyStateUtils;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.ToastUtils;
import com.zennevio.drone.widgets.CustomVolumeShape;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceCommandController {
    MyApplication app;
    private Context context;
    /**
     * Seconds left in the current countdown. It runs from countdownSeconds down to 0 and is
     * restored after the command runs or on stopCountdown.
     */
    int countdown;
    private int countdownSeconds = 5;
    String command;
    private CustomVolumeShape volumeShape;
    private String cacheDir;
    private String resultFormat = "json";
    private final String speechEngine = "bnf";
    private boolean listening = false;
    private VolumeControllViewPop.SpeechStateListener listener;
    BaseCameraActivity activity;
    /**
     * Starts at 1, the only state in which handleTakeoffState tries a takeoff, until event 107
     * updates it.
     */
    private int flyState = 1;
    private int modeBits;
    private int flagBit;
    /**
     * Stays 0 until event 35 arrives, and isBatteryLow treats 0 as low.
     */
    private int batteryPercentage;

    public VoiceCommandController(Context context, CustomVolumeShape volumeShape, MyApplication app, BaseCameraActivity activity, VolumeControllViewPop.SpeechStateListener speechStateListener) {
        this.context = context;
        this.volumeShape = volumeShape;
        this.app = app;
        this.activity = activity;
        this.listener = speechStateListener;
        countdown = countdownSeconds;
        cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/test";
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int code = eventCenter.getEventCode();
            Object data = eventCenter.getData();
            switch (code) {
                case 107:
                    ZOWarningMdel mdel = (ZOWarningMdel) data;
                    flyState = FlyStateUtils.toFlyState(mdel.flyState);
                    break;
                case 35:
                    batteryPercentage = ((FlyControllerEntity) data).batteryPercentage;
                    break;
                case 52:
                    boolean reslut = ((ResultModel) data).result;
                    if (reslut) {
                        ToastUtils.showToastText("EVENTBUS");
                    }
                    break;
                case 126:
                    byte vel2 = (Byte) data;
                    // The low two bits give modeBits, and bit 5 gives flagBit, which takeoff
                    // requires to be 1. For example, 0x20 gives modeBits 0 and flagBit 1.
                    modeBits = vel2&0x03;
                    flagBit = (vel2 & 0x20) >> 5;
                    break;
            }
        }
    }


    // counts down once per second, then runs the pending command
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace with countdownSeconds 5: scheduleCommand posts the first tick after 1 s. Ticks
            // report 5, 4, 3, 2, 1, each posting the next one a second later. The sixth tick finds
            // 0, runs handleCommand and restores 5, so the command runs about 6 s after
            // scheduling.
            if (countdown == 0) {
                handleCommand(command);
                countdown = countdownSeconds;
            } else if (countdown > 0) {
                listener.onCountdown(command, countdown);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                countdown--;
            }
        }
    };


    /**
     * Matches either phrase pair by substring and toasts unless AppConfig.muteCommandToast is set.
     * A match sends handleCommand to the photo path.
     */
    private boolean checkCheersCommand() {
        if (command.contains("启而思") || command.contains("cheers")) {
            if (!AppConfig.muteCommandToast)
                ToastUtils.showToastText("Cheers");
            return true;
        }
        if (command.contains("拍照") || command.contains("茄子")) {
            if (!AppConfig.muteCommandToast)
                ToastUtils.showToastText(command);
            return true;
        }
        return false;
    }

    /**
     * triggerNow decides whether a match also shows a toast. handleCommand probes with false, and
     * handleVoiceCommand checks again with true.
     */
    private boolean checkFlyUpCommand(boolean triggerNow) {
        if(command.contains("弗来阿破") || command.contains("弗来阿") || command.contains("fly up")){
            if (triggerNow)
                ToastUtils.showToastText("Fly Up");
            return true;
        }
        if (command.contains("起飞")) {
            if (triggerNow)
                ToastUtils.showToastText(command);
            return true;
        }
        return false;
    }

    private boolean checkGoCommand(boolean triggerNow) {
        if (command.contains("购")) {
            if (triggerNow)
                ToastUtils.showToastText("Go");
            return true;

        }
        // contains is case-sensitive: the grammar word is "go" in lower case.
        if (command.contains("go")) {
            if (triggerNow)
                ToastUtils.showToastText(command);
            return true;
        }
        return false;
    }

    private boolean checkGetDownCommand(boolean triggerNow) {
        if (command.contains("干特荡") || command.contains("干荡") || command.contains("get down")) {
            if (triggerNow)
                ToastUtils.showToastText("Get Down");
            return true;
        }
        if (command.contains("降落")) {
            if (triggerNow)
                ToastUtils.showToastText(command);
            return true;
        }
        return false;
    }

    private boolean checkBackCommand(boolean triggerNow) {
        if (command.contains("办科") || command.contains("back")) {
            if (triggerNow)
                ToastUtils.showToastText("Back");
            return true;
        }
        if (command.contains("回家")) {
            if (triggerNow)
                ToastUtils.showToastText(command);
            return true;
        }
        return false;
    }

    /**
     * Ignored unless setListening(true) was called. The command runs only when the countdown
     * reaches 0.
     */
    public void scheduleCommand(String whatCommand) {
        if (listening) {
            command = whatCommand;
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Takeoff phrases are checked before landing phrases, so text containing both takes the
     * takeoff path.
     */
    private void handleVoiceCommand() {
        if (checkFlyUpCommand(true) || checkGoCommand(true)) {
            handleTakeoffState();
        } else if (checkGetDownCommand(true) || checkBackCommand(true)) {
            land();
        } else {
            ToastUtils.showToastText(ToastUtils.getString(R.string.speak_no_words));
        }
    }

    /**
     * Lands only in flyState 4 or 0. State 1 reports that the drone has not taken off, but only
     * while listening. Every other state reports unavailable.
     */
    private void land() {
        if (flyState == 4 || flyState == 0) {
            app.commandSender.land();
            listener.onExit();
        } else if (flyState == 1) {
            if (listening) {
                listener.onFailed(context.getResources().getString(R.string.notakeoff));
            }
        } else if (flyState == 2) {
            listener.onUnavailable();
        } else if (flyState == 3) {
            listener.onUnavailable();
        } else {
            listener.onUnavailable();
        }
    }

    /**
     * onExit is called after tryTakeoff even when the battery check stops the takeoff early.
     */
    private void handleTakeoffState() {
        if (flyState == 1) {
            tryTakeoff();
            listener.onExit();
        } else if (flyState == 2) {
            listener.onUnavailable();
        } else if (flyState == 3) {
            listener.onUnavailable();
        } else if (flyState == 4 || flyState == 0) {
            if (listening) {
                listener.onFailed(context.getResources().getString(R.string.dorneisflying1));
            }
        } else {
            listener.onUnavailable();
        }
    }

    /**
     * The battery is checked here first, and takeoff checks it again when warning key 2 is the
     * only entry.
     */
    private void tryTakeoff() {
        if(isBatteryLow())return;
        takeoff();
    }

    /**
     * An empty warning map goes straight on. Key 2 on its own only re-checks the battery and then continues.
     * Any other entry blocks takeoff, showing the special tip only when key 34 is the sole entry.
     */
    private void takeoff() {
        HashMap<Integer, String> uploadResultWarningTipsMap = FlyStateUtils.getInstance().getWarningTips();
        int reasonSize = uploadResultWarningTipsMap.size();
        if (reasonSize > 0) {
            if(uploadResultWarningTipsMap.containsKey(2) && reasonSize == 1){
                if (isBatteryLow())return;
            }else{
                if(uploadResultWarningTipsMap.containsKey(3)){
                    ToastUtils.showToastText(ToastUtils.getString(R.string.low_battery_no_takeoff));
                }
                else if(uploadResultWarningTipsMap.size()==1&&uploadResultWarningTipsMap.containsKey(34)){
                    activity.showWarningTip(AppConfig.takeoffWarning);
                }
                else ToastUtils.showToastText(ToastUtils.getString(R.string.error_not_take_off));
                return;
            }
        }
        // Takeoff also needs flagBit 1. modeBits 0 sets AppConfig.isControlModeZero, and any other
        // value clears it.
        if (flagBit == 1) {
            app.commandSender.takeOff();
            AppConfig.isControlModeZero = modeBits == 0 ? true : false;
        } else {
            ToastUtils.showToastText(ToastUtils.getString(R.string.imu_preparing));
        }
    }

    /**
     * A photo is taken only in flyState 1, 0 or 4. Every other state reports unavailable.
     */
    private void handleHoverState() {
        if (flyState == 1 || flyState == 0 || flyState == 4) {
            activity.takePhoto();
            listener.onExit();
        } else {
            listener.onUnavailable();
        }
    }

    /**
     * The threshold is inclusive: 10% blocks and 11% passes. The pop-up is shown each time the
     * check fails.
     */
    private boolean isBatteryLow(){
        if (batteryPercentage <= 10) {
            new TipsPop(activity, ToastUtils.getContext().getString(R.string.low_battery_no_takeoff)).show();
            return true;
        }
        return false;
    }

    /**
     * Clears the pending tick and restores the countdown value, so the next scheduled command starts
     * from the full count.
     */
    public void stopCountdown() {
        listening = false;
        countdownHandler.removeMessages(0);
        countdown = countdownSeconds;
    }

    /**
     * Photo phrases win over all others, and while recording they are refused, with a message only
     * while listening. For takeoff phrases, if a forced FTP update applies and its dialog is
     * shown, the command stops there. Every other case goes to handleVoiceCommand, which also
     * reports unmatched text.
     */
    public void handleCommand(String command1) {
        this.command = command1;
        LogUtils.log("LogUtils", "whatCommand = " + command);
        boolean recognized = false;
        if (checkCheersCommand()) {
            if (!AppConfig.isRecording) {
                handleHoverState();
                recognized = true;
            } else if (listening) {
                recognized = true;
                listener.onFailed(context.getResources().getString(R.string.isrecording));
            }
        } else {
            if (checkFlyUpCommand(false) || checkGoCommand(false)) {
                if (DroneFTPUpdateUtils.isForceUpdateFTPWhenTakeoff()) {
                    boolean showFTPUpgradeDialogTips = DroneFTPUpdateUtils.showFTPUpgradeDialogTips(activity);
                    if (showFTPUpgradeDialogTips) {
                        recognized = true;
                    } else {
                        recognized = false;
                    }
                }
            }
            if(!recognized){
                handleVoiceCommand();
                recognized = true;
            }
        }

    }

    /**
     * Must be true for scheduleCommand to start a countdown and for failure messages to reach the
     * listener.
     */
    public void setListening(boolean listening) {
        this.listening = listening;
    }
}
