/*
 * Runs a short "stretch" video flow on the camera screen. A tip dialog opens an options dialog
 * that picks a duration (10, 20 or 40 s) and an angle (0, 15, 30 or 45). Confirming shows the
 * record and exit buttons with a 20-second auto-hide. Pressing record sends the stretch command
 * and moves recordState from 1 to 2, and a second press stops it. The elapsed-time display follows
 * fly modes from EventBus events, not the button. State is shared with the activity and with
 * static AppConfig fields such as shortVideoState, isRecording and recordType.
 */
package com.zennevio.drone.flight;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.activity.HesperCameraActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.bean.ZOWarningMdel;
import com.zennevio.drone.utils.DateUtils;
import com.zennevio.drone.utils.FlyStateUtils;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The constructor registers this object on the default EventBus, which keeps a reference to it
 * until exitRecording or unregisterBus unregisters it.
 */
public class StretchVideoController implements View.OnClickListener {
    private TextView timeText;
    private TextView recordButton;
    private ImageView recordIcon;
    private int flyMode;

    private TextView  exitButton;
    /**
     * Seconds counted by the record timer. It is capped at stretchDuration and reset to 0 by
     * stopTimer.
     */
    int elapsedSeconds;
    private Timer recordTimer;
    private TimerTask recordTask;
    /**
     * Set when a fly-mode event starts the timer. The stop check in the event handler acts only
     * while it is true.
     */
    boolean recording;

    private Dialog stretchDialog;

    /**
     * Chosen duration in seconds, one of 10, 20 or 40. It is sent with the stretch command and is
     * also the cap for elapsedSeconds.
     */
    private int stretchDuration = 10;
    private Dialog tipDialog;

    private byte statusByte;
    private int height;
    /**
     * Starts at 0. The options dialog's start button sets it to 1, where a record press begins the
     * stretch. A started stretch sets it to 2, where a record press stops it. Nothing here moves
     * it from 2 back to 1 except that start button.
     */
    private int recordState;
    /**
     * One of 0, 15, 30 or 45, set by the angle options and sent with the duration.
     */
    private int stretchAngle;
    private int flyState;
    private int backState;
    private int remoteMode;
    private int stateFlag;
    private MyApplication mApp;
    private HesperCameraActivity activity;
    private int batteryPercentage;
    /**
     * Bound to the looper of the thread that creates this controller. The hide countdown posts its
     * view changes through it because a TimerTask runs on the Timer's own thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private Timer hideTimer;
    /**
     * Ticks left before the controls auto-hide. stopHideCountdown restores it to 20.
     */
    private int hideCountdown = 20;
    private TimerTask hideTask;

    public StretchVideoController(MyApplication app, HesperCameraActivity mContext, ImageView takePhotoImg, TextView recordButton, TextView timeText, TextView exitButton) {
        this.mApp = app;
        this.activity = mContext;
        this.recordIcon = takePhotoImg;
        this.recordButton = recordButton;
        this.timeText = timeText;
        this.exitButton = exitButton;
        // Events arrive from the moment the controller exists. EventBus requires the @Subscribe
        // method below to be present when register is called.
        EventBus.getDefault().register(this);
        initClickListeners();
    }

    private void initClickListeners() {
        recordButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /**
     * Does nothing while a timer already exists, so repeated fly-mode events never stack timers.
     * The first tick comes after 1 s and then once a second. With stretchDuration 10 the display
     * shows 1, 2 … 10 and then stays at 10 for as long as the timer runs.
     */
    private void startTimer() {
        if (recordTimer == null) {
            recordTimer = new Timer();
            // Created on the calling thread so the text update runs there rather than on the Timer
            // thread. startTimer is called from the main-thread event handler.
            final Handler handler = new Handler();
            recordTask = new TimerTask() {
                @Override
                public void run() {
                    if (elapsedSeconds < stretchDuration) {
                        elapsedSeconds++;
                    }
                    if (timeText != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update if stopTimer ran between the tick and this
                                // post, so a late tick cannot overwrite the reset "00:00" text.
                                if (elapsedSeconds == 0 || recordTimer == null || recordTask == null)
                                    return;
                                timeText.setText(DateUtils.formatSeconds(elapsedSeconds));
                            }
                        });
                    }
                }
            };
            recordTimer.schedule(recordTask, 1000, 1000);
        }
    }

    /**
     * Acts only when both the timer and the task exist. Resetting the counter here makes the next
     * startTimer count from 1 again.
     */
    private void stopTimer() {
        if (recordTimer != null && recordTask != null) {
            recordTask.cancel();
            recordTimer.cancel();
            recordTask = null;
            recordTimer = null;
            elapsedSeconds = 0;
            timeText.setText("00:00");
        }
    }

    /**
     * Starts only while the fields are null. It ticks every second, and after 20 ticks
     * (about 20 s) it hides the controls and resets shortVideoState to 0.
     */
    private void startHideCountdown() {
        if (hideTimer == null && hideTask == null) {
            hideTimer = new Timer();
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    // Decremented on the Timer thread. The view changes go through uiHandler, and
                    // stopHideCountdown inside that post cancels the timer and restores the count.
                    hideCountdown--;
                    if (hideCountdown == 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopHideCountdown();
                                recordButton.setVisibility(View.GONE);
                                timeText.setVisibility(View.GONE);
                                exitButton.setVisibility(View.GONE);
                                AppConfig.shortVideoState = 0;
                            }
                        });
                    }
                }
            };
            hideTimer.schedule(hideTask, 1000, 1000);
        }
    }

    /**
     * Cancels both, clears the fields and resets the count, so a later startHideCountdown call
     * starts a fresh countdown.
     */
    private void stopHideCountdown() {
        if (hideTimer != null && hideTask != null) {
            hideTask.cancel();
            hideTimer.cancel();
            hideTask = null;
            hideTimer = null;
            hideCountdown = 20;
        }
    }

    /**
     * Rebuilds the dialog on each call unless one is already showing. stretchDuration is reset to
     * 10 and stretchAngle to 0 to match the preselected options.
     */
    private void showStretchDialog() {
        if (stretchDialog != null && stretchDialog.isShowing()) return;
        // A fresh Dialog is built on each call, so the listeners below always capture this
        // dialog's views.
        stretchDialog = new Dialog(activity, R.style.my_dialog);
        stretchDialog.setContentView(R.layout.layout_hesper_stretching);
        stretchDuration = 10;
        stretchAngle = 0;

        TextView tv_start;
        TextView tv_exit;
        tv_start = stretchDialog.findViewById(R.id.tv_start);
        tv_exit = stretchDialog.findViewById(R.id.tv_exit);

        Window dialogWindow = stretchDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is 75% of the display width, so a 1080 px wide display gives 810 px. The height
        // wraps the content.
        Display dm = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (dm.getWidth() * 0.75);
        dialogWindow.setAttributes(lp);

        final TextView tv_one;
        final TextView tv_second;
        final TextView tv_third;

        tv_one = stretchDialog.findViewById(R.id.tv_one);
        tv_second = stretchDialog.findViewById(R.id.tv_second);
        tv_third = stretchDialog.findViewById(R.id.tv_third);
        tv_one.setText(10 + "s");
        tv_second.setText("20s");
        tv_third.setText("40s");
        tv_one.setSelected(true);

        final TextView tv_angle_one;
        final TextView tv_angle_second;
        final TextView tv_angle_third;
        final TextView tv_angle_four;

        tv_angle_one = stretchDialog.findViewById(R.id.tv_angle_one);
        tv_angle_second = stretchDialog.findViewById(R.id.tv_angle_second);
        tv_angle_third = stretchDialog.findViewById(R.id.tv_angle_third);
        tv_angle_four = stretchDialog.findViewById(R.id.tv_angle_four);
        tv_angle_one.setSelected(true);

        // The three duration views act as one single-choice group. A click on the already selected
        // view returns early; otherwise it selects itself, clears the other two and stores its
        // seconds.
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_one.isSelected()) return;
                tv_one.setSelected(true);
                tv_second.setSelected(false);
                tv_third.setSelected(false);
                stretchDuration = 10;
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_second.isSelected()) return;
                tv_second.setSelected(true);
                tv_one.setSelected(false);
                tv_third.setSelected(false);
                stretchDuration = 20;
            }
        });

        tv_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_third.isSelected()) return;
                tv_third.setSelected(true);
                tv_one.setSelected(false);
                tv_second.setSelected(false);
                stretchDuration = 40;
            }
        });

        // The four angle views form a single-choice group in the same way, storing 0, 15, 30 or
        // 45.
        tv_angle_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_angle_one.isSelected()) return;
                tv_angle_one.setSelected(true);
                tv_angle_second.setSelected(false);
                tv_angle_third.setSelected(false);
                tv_angle_four.setSelected(false);
                stretchAngle = 0;
            }
        });

        tv_angle_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_angle_second.isSelected()) return;
                tv_angle_one.setSelected(false);
                tv_angle_second.setSelected(true);
                tv_angle_third.setSelected(false);
                tv_angle_four.setSelected(false);
                stretchAngle = 15;
            }
        });

        tv_angle_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_angle_third.isSelected()) return;
                tv_angle_one.setSelected(false);
                tv_angle_second.setSelected(false);
                tv_angle_third.setSelected(true);
                tv_angle_four.setSelected(false);
                stretchAngle = 30;
            }
        });

        tv_angle_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_angle_four.isSelected()) return;
                tv_angle_one.setSelected(false);
                tv_angle_second.setSelected(false);
                tv_angle_third.setSelected(false);
                tv_angle_four.setSelected(true);
                stretchAngle = 45;
            }
        });

        // Start shows the record and exit buttons with the start label and arms recordState so the
        // next record press begins the stretch. It also starts the 20 s auto-hide.
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setText(R.string.start_short_video);
                exitButton.setVisibility(View.VISIBLE);
                recordState = 1;
                stretchDialog.dismiss();
                activity.onStretchDialogClosed();
                startHideCountdown();
            }
        });

        // Exit leaves recordState and the buttons as they are, tells the activity the dialog
        // closed, and only resets shortVideoState to 0.
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stretchDialog.dismiss();
                activity.onStretchDialogClosed();
                AppConfig.shortVideoState = 0;
            }
        });

        stretchDialog.show();
    }

    public boolean isRecordVisible() {
        return recordButton.getVisibility() == View.VISIBLE;
    }

    /**
     * The confirm button branches on AppConfig.shortVideoType. Type 0 opens the stretch options,
     * sets shortVideoState to 1 and stops a running recording. Type 1 only dismisses and sets the
     * state to 2. Any other type leaves the dialog open.
     */
    public void showShortVideoTip() {
        if (tipDialog != null && tipDialog.isShowing()) return;
        tipDialog = new Dialog(activity, R.style.my_dialog);
        tipDialog.setContentView(R.layout.layout_short_video_tip);
        TextView tv_confirm = tipDialog.findViewById(R.id.tv_confirm);
        Window dialogWindow = tipDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        TextView tvTips = tipDialog.findViewById(R.id.tv_tip);
        tvTips.setText(R.string.vio_conditional2);
        Display dm = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The tip dialog is 60% of the display width, so a 1080 px display gives 648 px.
        lp.width = (int) (dm.getWidth() * 0.6);
        dialogWindow.setAttributes(lp);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.shortVideoType == 0) {
                    showStretchDialog();
                    tipDialog.dismiss();
                    AppConfig.shortVideoState = 1;
                    // The options dialog is already showing at this point, so a recording in
                    // progress is stopped before the stretch can begin.
                    sendStopCommand();
                } else if (AppConfig.shortVideoType == 1) {
                    tipDialog.dismiss();
                    AppConfig.shortVideoState = 2;
                }
            }
        });
        tipDialog.show();
    }

    /**
     * Sends record command 0 only while AppConfig says a recording runs. The flag is cleared
     * first, so a second call sends nothing.
     */
    public void sendStopCommand() {
        if (AppConfig.isRecording) {
            AppConfig.isRecording = false;
            mApp.commandSender.sendRecordCommand((byte) 0);
        }
    }

    /**
     * Returns at once when shortVideoState is already 0. Otherwise it stops both timers, hides the
     * three controls, resets the state and unregisters from the EventBus, so no events reach this
     * controller afterwards.
     */
    public void exitRecording() {
        if (AppConfig.shortVideoState == 0) {
            return;
        }
        stopTimer();
        stopHideCountdown();
        timeText.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        AppConfig.shortVideoState = 0;
        activity.setShortVideoState(1);
        EventBus.getDefault().unregister(this);
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the exit button's id ends the flow, and the record button's id
        // acts according to recordState.
        switch (v.getId()) {
            case R.id.tv_tuichu:
                exitRecording();
                break;
            case R.id.tv_record_route:
                if (recordState == 1) {
                    // Starting is refused below height 2, in the units of the flight-controller
                    // event, or while AppConfig.batteryLow is set. In both cases recordState stays
                    // 1.
                    if (height < 2) {
                        ToastUtils.showToast(R.string.height_limit);
                    } else if (AppConfig.batteryLow) {
                        ToastUtils.showToast(R.string.battery_low2);
                    } else {
                        activity.setShortVideoRecording(true);
                        recordButton.setBackgroundResource(R.drawable.shape_stop_record);
                        recordButton.setText(R.string.stop_short_video);
                        exitButton.setVisibility(View.GONE);
                        timeText.setVisibility(View.VISIBLE);
                        // recordType 3 makes the storage-result event (code 23) in
                        // onEventMainThread act for this flow.
                        AppConfig.recordType = 3;
                        // the stretch command is sent three times, 200 ms apart
                        new Thread(new Runnable() {
                            int sent = 0;
                            @Override
                            public void run() {
                                // A new thread keeps the sleeps off the UI thread. The loop sleeps
                                // after each of its three sends, so it lasts about 600 ms.
                                while (sent < 3) {
                                    mApp.commandSender.sendStretchCommand(stretchDuration, stretchAngle);
                                    sent++;
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // recordState moves to 2 at once, while the sends continue in the
                        // background.
                        recordState = 2;
                        LogUtils.log("stretching","stretching cmd:");
                        // Stretching cancels the auto-hide, so the stop button stays on screen.
                        stopHideCountdown();
                    }
                } else if (recordState == 2) {
                    // Stopping hides the time and record views and resets shortVideoState.
                    // recordState stays 2 until the options dialog is confirmed again.
                    activity.setShortVideoRecording(false);
                    mApp.commandSender.stopStretch();
                    stopTimer();
                    timeText.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    AppConfig.shortVideoState = 0;
                    activity.setShortVideoState(1);
                }
                break;
        }
    }

    /**
     * Runs on the main thread, so view changes here need no posting. The data is cast to the type
     * each code carries: 107 a ZOWarningMdel, 35 a FlyControllerEntity, 23 a ResultModel, 126 and
     * 42 a Byte.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if(eventCenter!=null) {
            int code = eventCenter.getEventCode();
            Object data = eventCenter.getData();
            switch(code) {
                case 107:
                    ZOWarningMdel mdel = (ZOWarningMdel) data;
                    flyState = FlyStateUtils.toFlyState(mdel.flyState);
                    backState = FlyStateUtils.toFlyState(mdel.backState);
                    break;
                case 35:
                    FlyControllerEntity entity =(FlyControllerEntity) data;
                    batteryPercentage = entity.batteryPercentage;
                    flyMode = entity.currentFlyMode;
                    height = entity.height;
                    // Mode 16 starts the counter and sets the activity's short-video state to 0.
                    // The recordTimer null check stops repeated events from restarting it.
                    if(flyMode == 16 && recordTimer == null) {
                        recording = true;
                        startTimer();
                        activity.setShortVideoState(0);
                    }
                    // Leaving modes 16 and 21 while counting stops the timer and hides the controls.
                    if(recording && recordTask != null && flyMode != 16 && flyMode != 21){
                        recording = false;
                        stopTimer();
                        activity.setShortVideoState(1);
                        timeText.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        AppConfig.shortVideoState = 0;
                    }

                    // Mode 21 starts the counter in the same way but leaves the activity's state
                    // unchanged.
                    if(flyMode == 21 && recordTimer == null) {
                        recording = true;
                        startTimer();
                    }
                    if(recording && recordTask != null && flyMode != 21 && flyMode != 16){
                        recording = false;
                        stopTimer();
                        timeText.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        AppConfig.shortVideoState = 0;
                    }
                    break;
                case 23:
                    // Only results that arrive while recordType is 3, the value set when a stretch
                    // starts, are acted on.
                    if(AppConfig.recordType != 3){

                        return;
                    }
                    ResultModel model =(ResultModel) data;
                    if (!model.result)
                        return;
                    // model.data is read as an int through its string form. A value at or below
                    // AppConfig.storageLimit counts as full. With a limit of 100, a value of 100
                    // shows the toast and hides the controls, while 101 returns quietly.
                    int ret = Integer.parseInt(String.valueOf(model.data));
                    if (ret > AppConfig.storageLimit) {
                        return;
                    } else {
                        ToastUtils.showToast(R.string.storage_full);
                        timeText.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        AppConfig.shortVideoState = 0;
                    }
                    break;
                case 126:
                    byte vel2 = (Byte) data;
                    // The low two bits give remoteMode (0 to 3), which is also copied to
                    // AppConfig.controlMode. Bit 5 gives stateFlag. For example, 0x23 yields
                    // remoteMode 3 and stateFlag 1.
                    remoteMode = vel2&0x03;
                    AppConfig.controlMode=remoteMode;
                    stateFlag = (vel2 & 0x20) >> 5;
                    break;
                case 42:
                    statusByte = (Byte) data;
                    break;
            }
        }
    }

}
