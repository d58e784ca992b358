/*
 * Runs the live-view screen for a connected camera. It plays the camera's RTSP stream into a
 * SurfaceView, draws mode, battery, storage and recording overlays, and sends capture or record
 * commands chosen from the shared G.dv mode and workState. Camera calls run off the UI thread, on
 * a HandlerThread, short-lived threads or a five-second Timer, and report back through MsgHandler
 * on the main thread. State reports from the message-service broadcast can overwrite G.dv.mode and
 * workState through switchWorkState, after which updateUIByModeAndWorkState redraws every bar. The
 * static player is created, reset and released under lock, with MSG_PLAYER_CONNECT acting as a
 * delayed retry loop.
 */
package com.selnelor.dv.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.AppResource.Drawable2;
import com.app.res.AppResource.Id;
import com.app.res.AppResource.IdRes;
import com.app.res.AppResource.Layout;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/*
 * 实现主要工作模式的准备界面，以及执行命令的顺序。
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Message codes for MsgHandler; they only need to be distinct, and because each kind has its
     * own code, removeMessages can cancel one pending kind, such as a reconnect retry or a wakeup
     * check, without touching the others.
     */
    private static final int MSG_COMMAND_RESULT = 0;
    private static final int MSG_STATE_INFO = 1;
    private static final int MSG_HIDE_SAVED = 2;
    private static final int MSG_PLAYER_CONNECT = 3;
    private static final int MSG_SETTING_CHANGED = 4;
    private static final int MSG_STOP_TIMER = 5;
    private static final int MSG_PREFERENCE_LOADED = 7;
    private static final int MSG_CONFIGURATION_CHANGED = 8;
    private static final int MSG_SLEEP = 9;
    private static final int MSG_CHECK_WAKEUP = 10;
    private static final int MSG_WAKEUP_SUCCESS = 11;
    private static final int MSG_WAKEUP_FAILED = 12;
    private static final int MSG_ENABLE_BUTTONS = 13;
    private static final int MSG_DESTROY_PLAYER = 14;
    private static final int MSG_BLACK_SURFACE = 15;
    private static final int MSG_DV_IS_SLEEPING = 16;

    /**
     * Both orientation layouts live in the content view; findIncludedViews shows one and rebinds
     * all the bar fields below to views inside it, so those fields point at different views after
     * each rotation.
     */
    private RelativeLayout layoutFragLand = null;// 公共的view控件layout
    private RelativeLayout layoutFragPort = null;// 公共view控件的纵向布局
    private SurfaceView surface;// 实时图的surfaces
    private SurfaceHolder holder;// 实时图的holder
    /**
     * Static, so it outlives a single activity instance; it is only created, reset or released
     * inside synchronized (lock), while main-thread code reads it without the lock to check
     * isPlaying or the video size, which is why it is volatile.
     */
    private volatile static HiCamPlayer player;
    /**
     * Guards every change to player between initPlayerThread and destroyPlayer on the main thread.
     */
    private static final Object lock = new Object();
    private View grayArea;// 灰色遮罩区域
    private TextView tvResolution;// 分辨率
    private TextView tvCaptureInfo;// 定时器信息或者时间间隔信息
    private TextView tvStorageAvailable;// 可用存储空间
    private TextView tvRecordTime;// 计时器显示
    private ImageView ivLoopRecording;// 视频循环录制标志
    private ImageView ivRecordSign;// 录像标志
    private ImageView ivBatteryCapacity;// 电池电量
    private ImageView ivModeMenu;// 模式选择菜单按钮
    private ImageView ivCaptureType;// 拍摄类型
    private ImageView ivWifiSignal;// wifi信号强度
    private ImageView ivSettings;// 设置
    private ImageView ivBrowseFile;// 浏览文件
    private ImageView ivCommand;// 执行命令
    private RelativeLayout layoutSetCapture;// 设置拍摄
    private RelativeLayout layoutSetMode;// 改变工作模式
    private ProgressBar pbStorgeUsageVolume;// 可用存储空间进度条
    private View coverOnPowerOff;// 待机模式时的上盖
    private LinearLayout layoutInfoBar;// 显示工作信息界面
    private RelativeLayout layoutSettingBar;// 设置界面
    private RelativeLayout layoutCommandBar;// 命令执行界面
    private TextView tvPrompt;// 灰色下的提示信息
    private TextView tvCountDownTime;// 拍照的倒计时
    private ImageView ivSavedSign;// 已保存标志
    private ImageView ivCountDownBackground;// 拍摄定时器的背景
    private ImageView ivPower;// 上电/关机

    /**
     * Single worker thread for camera command and sleep requests; work posted to
     * mBackgroundHandler runs one item at a time in post order, so requests sent from this screen
     * never overlap each other.
     */
    private HandlerThread mHandlerThread;
    private Handler mBackgroundHandler;

    /**
     * Written by SurfaceHolderCallback on the main thread and read by initPlayerThread, hence
     * volatile; while it is false initAndStartPlayer returns without starting a player.
     */
    private volatile boolean bSurfaceOK = false;// surface 是否正常创建
    private final MsgHandler handler = new MsgHandler(this);
    /**
     * At most one timer exists: startSecondTimer ignores calls while one is set, so a new starting
     * value only applies after stopSecondTimer has cleared it.
     */
    private SecondTimer secondTimer = null;// 计时器
    /**
     * False after FullScreenTask hides the bars and true again on any touch;
     * processMsgConfigurationChanged uses it to choose the bars' visibility on the newly bound
     * views.
     */
    private boolean isShowOverlay = true;// 是否显示工作信息
    /**
     * Set on the timer thread once getDeviceAttr returns 0; until then every state update asks for
     * the attributes again.
     */
    private boolean deviceAttrLoaded = false;// 设备信息是否加载
    /**
     * Cleared in onStart and set after the first timer run loads remote preferences, so
     * preferences are reloaded each time the screen starts; updateInfoBar shows no resolution
     * while it is false.
     */
    private boolean remotePreferLoaded = false;
    private FullScreenTask fullScreenTask = null;
    private Timer timer;
    private WifiDisconnectReceiver disconnectReceiver;
    private MessageReceiver messageReceiver;
    private WifiBroadcastReceiver wifiReceiver;
    private PopupWindow mWindow = null;// 弹出菜单
    private DisplayMetrics mPortraitDM;// 尺寸界面数据
    /**
     * Set while a single photo is in progress; the command click handler clears it one second
     * later and refuses new single-photo presses meanwhile.
     */
    private boolean isPhonging = false;// 是否正在拍照
    /**
     * Set by a remote burst-start report (state 9) and checked by the stop report (state 10), so a
     * stop without a matching start changes nothing on screen.
     */
    private boolean isBursting = false;// 是否正在连拍
    /**
     * Holds the most recent start thread; each call to initAndStartPlayer replaces it, and the
     * lock keeps two such threads from building the player at once.
     */
    private volatile Thread initPlayerThread = null;
    /**
     * SSID taken from the first connected-network broadcast after it was cleared; onStop clears
     * it, and while it is set a connection to a different SSID leaves the stored MAC address
     * unchanged.
     */
    private String mStrSSID;

    /**
     * 将命令错误码转换为提示字符串
     *
     * @param errCode
     * @return
     */
    private String commandError2String(int errCode) {
        // Turns a camera error code from Common.Result into a localized message: two different
        // codes share the record-no-space text, and any code not listed falls back to the generic
        // operation_failed string.
        int msgRes;
        switch (errCode) {
        case -1560182784:
            msgRes = IdRes.error_no_sd;
            break;
        case -1560182783:
            msgRes = IdRes.error_sd_full;
            break;
        case -1560182782:
            msgRes = IdRes.error_sd_error;
            break;
        case -1560182781:
        case -1610579967:
            msgRes = IdRes.error_record_no_space;
            break;
        case -1560182780:
            msgRes = IdRes.error_loop_no_space;
            break;
        case -1560182779:
            msgRes = IdRes.error_snapshot_no_space;
            break;
        case -1560182778:
            msgRes = IdRes.error_get_channel_state_fail;
            break;
        case -1560182777:
            msgRes = IdRes.error_channel_busy;
            break;
        case -1560182776:
            msgRes = IdRes.error_start_channel_fail;
            break;
        case -1560182775:
            msgRes = IdRes.error_stop_channel_fail;
            break;
        case -1560182774:
            msgRes = IdRes.error_snapshot_param_error;
            break;

        default:
            msgRes = IdRes.operation_failed;
            break;
        }

        return getString(msgRes);
    }

    /**
     * Does nothing when no player exists; otherwise releases it under lock, so it cannot run while
     * initPlayerThread is preparing one, and then drops queued MSG_PLAYER_CONNECT messages so a
     * pending retry does not rebuild the player straight away.
     */
    private void destroyPlayer() {
        synchronized (lock) {
        if (player != null) {
            Log.d(TAG, "Destroy Player ---");
            player.release();
            player = null;
            Log.d(TAG, "Destroy Player FINISH");
            handler.removeMessages(MSG_PLAYER_CONNECT);
        }
        }
    }

    private void doSleep() {
        // The camera request runs on the background thread, while the local steps below happen at
        // once without waiting for its result.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                G.dv.sleep();
            }
        });

        // 设置进入待机状态标志
        G.dv.isSleeping = true;

        // isSleeping is already true here, so the retry paths in initAndStartPlayer and the player
        // error callback stop reconnecting, and later onStart and onResume calls skip
        // re-registering the timer and receivers until onWakeupSuccess clears it.
        destroyPlayer();
        // Lifecycle methods are called directly: onStop cancels the state timer, the auto-hide and
        // the message receiver, and onPause unregisters both Wi-Fi receivers.
        onStop();// 停止状态更新定时任务
        onPause();
        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, KeepAliveService.class));
        // With isSleeping now true and wake/sleep supported, updateSettingBar hides the power
        // button and shows coverOnPowerOff, whose touch listener swallows every touch.
        updateSettingBar();
        // The power button ignores clicks for three seconds, so a second tap right after sleeping
        // cannot start a wakeup at once.
        ivPower.setClickable(false);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ivPower.setClickable(true);
            }
        }, 3000);

        ToastManager.displayToast(MainActivity.this, IdRes.camera_off);
    }

    /**
     * Runs the command on the serial background thread and returns the Common.Result to the main
     * thread as MSG_COMMAND_RESULT with the command code in arg1, which is how processMsgCommand
     * knows which command finished; a code of -1 from pressCommandButton is passed on unchanged.
     */
    private void executeCommandAndSendResult(final int cmd) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
              Common.Result result = G.dv.executeCommand(cmd);

                Message msg = handler.obtainMessage();
                msg.what = MSG_COMMAND_RESULT;
                msg.arg1 = cmd;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 封装所包含的view控件
     */
    private void findIncludedViews() {
        // Chooses the layout by the current orientation, shows it, hides the other and binds all
        // bar fields to it; setButtonListeners must follow because the newly bound views carry no
        // listeners.
        RelativeLayout frag = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);// 纵向布局，隐藏

            layoutFragLand.setVisibility(View.VISIBLE);// 横向布局，显示出来
            frag = layoutFragLand;
        } else {
            layoutFragLand.setVisibility(View.GONE);// 横向布局隐藏
            layoutFragPort.setVisibility(View.VISIBLE);// 显示纵向布局
            frag = layoutFragPort;
        }

        findViewsFromFrag(frag);// 真正初始化操作
    }

    /**
     * 初始化实时显示图的控件
     */
    private void findLocalViews() {
        // Binds the views that sit outside the orientation layouts; it has to run before
        // findIncludedViews, which reads layoutFragLand and layoutFragPort.
        grayArea = findViewById(Id.grayArea);
        surface = (SurfaceView) findViewById(Id.surfaceView);// surface控件
        tvPrompt = (TextView) findViewById(Id.tvPrompt);// 提示信息
        tvCountDownTime = (TextView) findViewById(Id.tvCountDownTime);// 倒计时
        ivSavedSign = (ImageView) findViewById(Id.ivSavedSign);

        ivCountDownBackground = (ImageView) findViewById(Id.ivCountDownBackground);
        layoutFragLand = (RelativeLayout) findViewById(Id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(Id.layoutFragPort);
    }

    /**
     * 根据当前屏幕方向，初始化对应的控件id
     * 
     * @param frag
     */
    private void findViewsFromFrag(RelativeLayout frag) {
        // top bar
        tvResolution = (TextView) frag.findViewById(Id.tvResolution);
        tvCaptureInfo = (TextView) frag.findViewById(Id.tvCaptureInfo);
        tvStorageAvailable = (TextView) frag.findViewById(Id.tvStorageAvailable);
        tvRecordTime = (TextView) frag.findViewById(Id.tvRecordTime);
        ivLoopRecording = (ImageView) frag.findViewById(Id.ivLoopRecording);
        // The loop-recording sign is hidden unless the mode is 21; updateVideoArea shows it again
        // only in mode 21 while recording.
        if (G.dv.mode != 21)
            ivLoopRecording.setVisibility(View.INVISIBLE);

        ivRecordSign = (ImageView) frag.findViewById(Id.ivRecordSign);
        ivBatteryCapacity = (ImageView) frag.findViewById(Id.ivBatteryCapacity);
        ivModeMenu = (ImageView) frag.findViewById(Id.ivModeMenu);
        ivCaptureType = (ImageView) frag.findViewById(Id.ivCaptureType);
        ivWifiSignal = (ImageView) frag.findViewById(Id.ivWifiSignal);

        // bottom bar
        ivSettings = (ImageView) frag.findViewById(Id.ivSettings);
        ivBrowseFile = (ImageView) frag.findViewById(Id.ivBrowseFile);
        ivCommand = (ImageView) frag.findViewById(Id.ivCommand);
        layoutSetCapture = (RelativeLayout) frag.findViewById(Id.layoutSetCapture);
        layoutSetMode = (RelativeLayout) frag.findViewById(Id.layoutSetMode);

        // get each bar
        layoutInfoBar = (LinearLayout) frag.findViewById(Id.layoutInfoBar);
        layoutSettingBar = (RelativeLayout) frag.findViewById(Id.layoutSettingBar);
        layoutCommandBar = (RelativeLayout) frag.findViewById(Id.layoutCommandBar);
        pbStorgeUsageVolume = (ProgressBar) frag.findViewById(Id.pbStorgeUsageVolume);

        // The cover is bound here because setButtonListeners gives it a touch listener that
        // consumes every touch while it is visible.
        coverOnPowerOff = frag.findViewById(Id.viewCoverOnPowerOff);
        ivPower = (ImageView) frag.findViewById(Id.ivPower);
    }

    /**
     * Hides the recording sign, elapsed time, loop sign and countdown together; used for photo
     * modes and for the idle states of the timer, interval and record modes.
     */
    private void hideAllVideoOSD() {
        ivRecordSign.setVisibility(View.INVISIBLE);
        tvRecordTime.setVisibility(View.INVISIBLE);
        ivLoopRecording.setVisibility(View.GONE);
        ivCountDownBackground.setVisibility(View.INVISIBLE);
        tvCountDownTime.setVisibility(View.INVISIBLE);
    }

    /**
     * mWindow keeps pointing at the last popup after it is dismissed; this only closes it when it
     * is still showing.
     */
    private void hidePopwinMenu() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void initAndStartPlayer() {
        // Nothing starts without a surface or while workState is 5, the state the log text names
        // video timelapse, where switchWorkState destroys the player instead.
        if (!bSurfaceOK || G.dv.workState == 5) {
            Log.d(TAG, "initAndStartPlayer return. !bSurfaceOK || dv.workState == WORK_STATE_VIDEO_TIMELAPSE");
            return;
        }
        // Player setup blocks on the network and on prepare, so it runs on its own thread; results
        // come back to the main thread through handler.post.
        initPlayerThread = new Thread("initPlayerThread"){

            @Override
            public void run() {
                Log.d(TAG, "initAndStartPlayer Thread BEGIN: " + Thread.currentThread().getId());
                // The whole setup holds lock, so destroyPlayer on the main thread waits until
                // prepare and start return; the surface test is repeated because the surface may
                // have gone while the thread was starting, and the thread skips when a player is
                // already playing.
                synchronized (lock) {
                    if (!bSurfaceOK || (player != null && player.isPlaying())) {
                        Log.d(TAG, "!bSurfaceOK or player.isPlaying, skip restart");
                        return;
                    }

                try {
                    // An existing player is reset and reused; only the first start, or a start
                    // after destroyPlayer, creates a new one.
                    if (player != null) {
                        Log.d(TAG, "Reset Player");
                        player.reset();
                    } else {
                        Log.d(TAG, "Create Player");
                        player = new HiCamPlayer();
                    }

                    // A fresh listener is set on every attempt; its callbacks queue further
                    // MSG_PLAYER_CONNECT retries.
                    player.setHiCamPlayerListener(new AhPlayerListener());
                    player.setDataSource(G.dv.getVideoRtspURL());
                    player.setDisplay(holder);
                    player.prepare();
                    player.start();

                    // A successful start cancels any retry that callbacks queued during setup.
                    handler.removeMessages(MSG_PLAYER_CONNECT);
                    Log.d(TAG, "Player Started");

                } catch (Exception e) {
                    // Failures are only logged; the finally block decides whether to try again.
                    e.printStackTrace();
                    Log.e(TAG, "Start Player Exception");
                } finally {
                    // Runs on the main thread after success or failure: a playing player gets its
                    // surface resized to the video aspect, otherwise a new attempt is queued one
                    // second later unless the camera sleeps or workState is 5.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null && player.isPlaying()) {
                                resizeSurfaceView(null);
                            } else {
                                Log.d(TAG, "start player failed, reconnect later");
                                if (!G.dv.isSleeping && G.dv.workState != 5) {
                                    handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 1000);
                                }
                            }
                        }
                    });
                }

                Log.d(TAG, "initAndStartPlayer Thread END, tid: " + Thread.currentThread().getId());
            }
            }
        };

        initPlayerThread.start();
    }

    /**
     * Several polling threads can each report success, so the isSleeping check makes the body run
     * only once per wakeup; the method is synchronized on the activity so the check and the clear
     * happen together.
     */
    private synchronized void onWakeupSuccess() {
        if (!G.dv.isSleeping)
            return;

        G.dv.isSleeping = false;
        // isSleeping is cleared before onStart and onResume below, because both skip their
        // registration while it is true.
        handler.sendEmptyMessage(MSG_PLAYER_CONNECT);

        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));
        // The lifecycle methods are called directly to restart the five-second state timer, the
        // message receiver and the Wi-Fi receivers that doSleep removed.
        onStart();// 加载定时任务
        onResume();// 重新注册事件消息
        coverOnPowerOff.setVisibility(View.GONE);
    }

    /**
     * Picks the command code from G.dv.mode and workState; in toggling modes the current state
     * decides between start and stop, e.g. mode 21 with workState 4 or 0 gives 13, a code
     * processMsgCommand treats as a stop, and any other state gives 12, a start. Unknown modes
     * yield -1.
     */
    private void pressCommandButton() {
        int cmd;
        // 根据工作模式和工作状态选择要执行的命令
        switch (G.dv.mode) {
        case 0:
            cmd = 2;
            break;
        case 1:
            if (G.dv.workState == 2) {
                cmd = 7;
            } else {
                cmd = 6;
            }
            break;
        case 10:
            cmd = 3;
            break;

        case 11:
            if (G.dv.workState == 1) {
                cmd = 5;
            } else {
                cmd = 4;
            }
            break;

        case 20:
            // Mode 20 uses a different pair of codes when the device type string is 34220;
            // deviceAttr.type holds the default set in onCreate until getDeviceAttr replaces it.
            if (G.dv.deviceAttr.type.equals("34220")) {
                if (G.dv.workState == 0)
                    cmd = 1;
                else
                    cmd = 0;
            } else {
                if (G.dv.workState == 0)
                    cmd = 11;
                else
                    cmd = 10;
            }
            break;

        case 21:
            if (G.dv.workState == 4 || G.dv.workState == 0) {
                cmd = 13;
            } else {
                cmd = 12;
            }
            break;

        case 22:
            if (G.dv.workState == 5 || G.dv.workState == 0) {
                cmd = 15;
            } else {
                cmd = 14;
            }
            break;

        case 23:
            if (G.dv.workState == 0) {
                cmd = 17;
            } else {
                cmd = 16;
            }
            break;

        case 24:
            if (G.dv.workState == 0) {
                cmd = 19;
            } else {
                cmd = 18;
            }
            break;

        default:
            cmd = -1;
            break;
        }

        executeCommandAndSendResult(cmd);
    }

    /**
     * Polls for a finished wakeup: arg1 counts attempts, each one below 20 queues the next check
     * in 500 ms and asks getLedState on a new thread, and a non-null answer reports success and
     * cancels the pending check. Traced from tryWakeup, checks 1 to 19 run from 3000 ms on, and
     * the message with count 20 arrives at 3000 + 19 × 500 = 12500 ms and reports failure.
     */
    private void processMsgCheckWakeup(Message msg) {
        int tryCount = msg.arg1;
        if (tryCount < 20) {
            Message checkMsg = handler.obtainMessage();
            checkMsg.what = MSG_CHECK_WAKEUP;
            checkMsg.arg1 = ++tryCount;
            handler.sendMessageDelayed(checkMsg, 500);

            // getLedState talks to the camera, so each poll gets its own thread; a slow reply can
            // still arrive after later polls were queued, and onWakeupSuccess ignores such
            // repeats.
            new Thread() {
                @Override
                public void run() {
                    String ledState = G.dv.getLedState();
                    if (ledState != null) {
                        handler.sendEmptyMessage(MSG_WAKEUP_SUCCESS);
                        handler.removeMessages(MSG_CHECK_WAKEUP);
                    }
                }
            }.start();
        } else {
            handler.sendEmptyMessage(MSG_WAKEUP_FAILED);
        }
    }

    /**
     * 处理信息，更新状态，设置参数，切换状态，发出消息提示
     * 
     * @param msg
     */
    private void processMsgCommand(Message msg) {
        // Applies the outcome of one command: on failure it shows the mapped error, redraws and
        // re-enables the buttons without touching workState; on success it may play a sound and
        // then moves workState according to the command code in arg1.
        Common.Result res = (Common.Result) msg.obj;
        if (res.returnCode == -1) {// 执行命令失败
            ToastManager.displayToast(this, commandError2String(res.errorCode));

            // 恢复UI显示及执行命令的可接收状态
            updateUIByModeAndWorkState();
            Log.i("Orin", "12121212121");

            setCmdMsgEnable(true);

            return;
          }
        // 命令执行成功，播放提示音
        if (G.dv.prefer.soundPrompt) {
            // Sounds follow the command code: 2 and 3 get the shutter click, the start and stop
            // codes of the record modes get the record sound, and 4 to 7 play nothing.
            switch (msg.arg1) {
            // 拍照
            case 2:
            case 3:
                Utility.playSound(this, Utility.SOUND_CAMERA_CLICK);
                break;
            // 录像
            case 0:
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                Utility.playSound(this, Utility.SOUND_VIDEO_RECORD);
                break;
            default:
                break;
            }
        }

        // Record-start codes set workState 0, except 12 which sets 4, and start the elapsed-second
        // timer from zero; the buttons stay disabled for one more second through
        // MSG_ENABLE_BUTTONS instead of being enabled at once.
        switch (msg.arg1) {
        case 0:
        case 10:
        case 12:
        case 16:
        case 18:
            G.dv.workState = 0;
            if (12 == msg.arg1)
                G.dv.workState = 4;

            startSecondTimer(0);
            handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
            updateUIByModeAndWorkState();
            return;

        // Code 14 moves to workState 5, in which initAndStartPlayer returns at once and the error
        // retry is skipped.
        case 14:
            G.dv.workState = 5;
            startSecondTimer(0);
            handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
            updateUIByModeAndWorkState();
            return;

        // Record-stop codes end the timer, return to the idle workState 3 and show the saved
        // prompt for 1.5 seconds.
        case 1:
        case 11:
        case 13:
        case 15:
        case 17:
        case 19:
            stopSecondTimer();
            G.dv.workState = 3;
            // showToast saved
            promptSaved();
            handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
            updateUIByModeAndWorkState();
            return;

        // Photo codes only redraw and return before the buttons are re-enabled; in mode 0 the
        // delayed runnable in the command click handler turns them back on.
        case 2:
        case 3:
            updateUIByModeAndWorkState();
            return;

        // Code 4 enters workState 1 and counts elapsed seconds, which SecondTimer turns into a
        // photo count.
        case 4:
            G.dv.workState = 1;
            startSecondTimer(0);
            Log.i("Orin", "22222");
            break;

        case 5:
            // The saved prompt appears only if at least one interval passed: with an interval of 5
            // and 12 elapsed seconds, 12 / 5 = 2 > 0 shows it, while 3 seconds gives 0 and no
            // prompt.
            int time = secondTimer != null ? secondTimer.time : 0;
            if ((time / G.dv.prefer.timelapseInterval) > 0) {
                promptSaved();
            }

            stopSecondTimer();

            G.dv.workState = 3;
            Log.i("Orin", "44444");
            break;

        // Code 6 enters countdown workState 2 and starts the timer at the configured countdown,
        // which SecondTimer counts down to zero.
        case 6:
            G.dv.workState = 2;
            int countdown = G.dv.prefer.timerCountDown;
            Log.d(TAG, "dv.prefer.timerCountDown" + G.dv.prefer.timerCountDown);
            startSecondTimer(countdown);

            Log.i("Orin", "33333");
            break;

        // Code 7 cancels a running countdown and returns to idle.
        case 7:
            stopSecondTimer();
            G.dv.workState = 3;
            Log.i("Orin", "5555");
            break;

        default:
            Log.i("Orin", "66666");
            break;
        }

        // 恢复UI显示及执行命令的可接收状态
        setCmdMsgEnable(true);
        updateUIByModeAndWorkState();
    }

    /**
     * 横向，竖向转变
     */
    private void processMsgConfigurationChanged() {
        // Runs one main-loop pass after onConfigurationChanged: the views for the new orientation
        // are bound and wired, the running timer rewrites its text into them, and the bars take
        // the visibility that matches isShowOverlay.
        findIncludedViews();
        setButtonListeners();
        if (secondTimer != null) {
            secondTimer.refreshUi();
        }

        int visible = View.VISIBLE;
        if (!isShowOverlay)
            visible = View.INVISIBLE;

        layoutInfoBar.setVisibility(visible);
        layoutSettingBar.setVisibility(visible);
        layoutCommandBar.setVisibility(visible);

        updateUIByModeAndWorkState();

        // Open popups are anchored to views of the old orientation, so they are closed; the
        // buttons end enabled whatever state came before.
        hidePopwinMenu();
        Log.i("Orin", "8888");
        setCmdMsgEnable(true);
    }

    private void processMsgSettingChanged(Message msg) {
        // arg1 is the return value of the camera set call; 0 means the new value was stored in
        // G.dv.prefer, and only then is the setting bar redrawn.
        int ret = msg.arg1;
        if (ret == 0) {
            updateSettingBar();
        } else {
            ToastManager.displayToast(MainActivity.this, IdRes.operation_failed);
        }
    }


    /**
     * Turns a state report from the message service into local state: playback modes leave this
     * screen, the remote state is mapped to a local workState, burst and preference reports are
     * handled on the side, and events show toasts or patch cached SD and battery data.
     */
    private void processMsgSyncState(SyncStateMessage stateMessage) {

        Log.i("Orin", "收到消息");

        int state, mode, event, time;

        mode = stateMessage.mode;
        state = stateMessage.state;
        event = stateMessage.event;
        time = stateMessage.pasttime;

        Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}", mode, state, event, time));

        // 执行远程回放时, 不进行状态同步
        if (3 == (mode / 10)) {
            ToastManager.displayToast(MainActivity.this, IdRes.playback_mode_no_live_play);// 该模式下相机不支持实时显示

            Intent intent = new Intent(MainActivity.this, DeviceManageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        // 将远端状态转换为本地工作状态
        int localState = 3;
        switch (state) {
        case 0:
            localState = 4;
            break;
        case 1:
            localState = 0;
            break;
        case 2:
            localState = 1;
            break;
        case 3:
            localState = 2;
            break;
        case 8:
            localState = 5;
            break;
        case 9:
            // A remote burst start locks the buttons and shows the taking prompt over the gray
            // area until the matching stop report arrives.
            setCmdMsgEnable(false);
            isBursting = true;
            grayArea.setVisibility(View.VISIBLE);
            promptTaking();
            break;
        case 10:
            Log.i("Orin", "REMOTE_STATE_STOP_BURST");
            if(!isBursting){
                break;
            }
            isBursting = false;
            handler.sendEmptyMessage(MSG_HIDE_SAVED);
            promptSaved();
            Log.i("Orin", "9999");
            setCmdMsgEnable(true);
            grayArea.setVisibility(View.GONE);
            break;
        case 11:
            // Reloading preferences talks to the camera, so it runs on a new thread and only the
            // setting-bar redraw goes back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    G.dv.loadRemotePreferences();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSettingBar();
                        }
                    });
                };
            }.start();
            break;
        default:
            break;
        }

        // 延时录像模式下状态为0时，对应延时录像状态
        if (22 == mode && 0 == localState) {
            // In mode 22 the generic recording state becomes 5, and in mode 21 it becomes 4; e.g.
            // a report of mode 21 with remote state 1 maps to 0 and then to 4.
            localState = 5;
        }

        // 循环录像模式下状态为0时，对应循环录像状态
        if (21 == mode && 0 == localState) {
            localState = 4;
        }

        Log.i("Orin", "判断是否满足条件");
        // 同步工作状态
        if (localState >= 0 && time >= 0) {
            // localState is never negative at this point, so the check turns on time alone; a
            // negative time skips the state sync, but the events below are still handled.
            hidePopwinMenu();
            Log.i("Orin", "调用switchWorkState方法");
            switchWorkState(mode, localState, time);
        }

        // 同步事件状态
        if (event > 0 && event < 19) {
            // Events 1 to 18 show their text from Common.aEventStringRes, except 16 which is
            // silent; 0 and values from 19 up show nothing.
            if (event != 16)
                ToastManager.displayToast(MainActivity.this, Common.aEventStringRes[event]);
        }

        switch (event) {
        case 5:
        case 6:
            // clear last info and get a new one when next update;
            G.dv.sdCardInfo = null;
            updateInfoBar();
            break;

        case 17:
            // Events 17 and 18 only patch the cached battery flags, switching between the charging
            // animation and the level icon; without cached battery info nothing changes.
            if (G.dv.batteryInfo != null) {
                G.dv.batteryInfo.bAC = true;
                G.dv.batteryInfo.bCharging = true;
                updateInfoBar();
            }
            break;

        case 18:
            if (G.dv.batteryInfo != null) {
                G.dv.batteryInfo.bAC = false;
                G.dv.batteryInfo.bCharging = false;
                updateInfoBar();
            }
            break;

        default:
            break;
        }
    }

    private void promptSaved() {
        // Cancels any pending hide and queues a new one 1.5 seconds out, so the latest prompt
        // always gets its full time on screen.
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(IdRes.saved);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.VISIBLE);
        grayArea.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 1500);
    }

    private void promptTaking() {
        // Unlike promptSaved this queues no hide; the gray area stays until MSG_HIDE_SAVED or a
        // later promptSaved clears it.
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(IdRes.operation_photo);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.GONE);
        grayArea.setVisibility(View.VISIBLE);
    }

    /**
     * 重新调回fullScreenTask，进入全屏幕模式并且不显示信息
     */
    private void resetFullScreenTask() {
        Log.d(TAG, "reset FullScreenTask");
        // Removing the earlier callback first keeps only one pending FullScreenTask, so the
        // five-second countdown always restarts from now.
        handler.removeCallbacks(fullScreenTask);
        handler.postDelayed(fullScreenTask, 5000);

        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutSettingBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    /**
     * 根据屏幕方向和视频尺寸调整surface大小
     * 
     * @param configuration
     */
    private void resizeSurfaceView(Configuration configuration) {
        // Takes the configuration passed from onConfigurationChanged, or the current one when
        // null, and sizes the surface: full screen in landscape, full width in portrait.
        Configuration res;
        if (configuration == null) {
            res = getResources().getConfiguration();
        } else {
            res = configuration;
        }

        ViewGroup.LayoutParams params = surface.getLayoutParams();
        if (res.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Portrait metrics are captured on the first portrait call and reused, so later
            // portrait calls read the same width.
            if (mPortraitDM == null) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int screenWidth = mPortraitDM.widthPixels;
            int screenHeight = mPortraitDM.heightPixels;
            params.width = screenWidth;
            // Without a video size the portrait height is 208 dp, e.g. 624 px at density 3.
            params.height = (int) (208f * mPortraitDM.density);

            if (player != null) {
                int videoHeight = player.getVideoHeight();
                int videoWidth = player.getVideoWidth();
                if (videoWidth > 0 && videoHeight > 0) {
                    // With a known video size the height keeps the video aspect: screen width 1080
                    // and video 1920 × 1080 give 1080 × 1080 / 1920 = 607 px.
                    params.height = (int) (screenWidth * videoHeight * 1.0f / videoWidth);
                    Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]", screenWidth,
                            screenHeight, videoWidth, videoHeight, screenWidth, params.height));
                }
            }
        }
        surface.setLayoutParams(params);
    }

    /**
     * 设置拍照，录制时的按钮监听事件
     */
    private void setButtonListeners() {
        // 设置拍摄参数
        layoutSetCapture.setOnClickListener(new CaptureSettingListener());
        // 浏览文件
        ivBrowseFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file browser is opened with the DV browser type passed as the
                // filebrowserType extra.
                Intent intent = new Intent(MainActivity.this, PriviewImageActvity.class);
                intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
                startActivity(intent);
            }
        });

        // 切换工作模式
        layoutSetMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Auto-hide is stopped while the mode popup is open; ModeWindowDismissListener
                // redraws with the chosen mode and restarts it. The popup sits at the bottom
                // right, offset past the button's right edge in landscape and below it in
                // portrait.
                handler.removeCallbacks(fullScreenTask);
                hidePopwinMenu();
                mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.mode);
                mWindow.setOnDismissListener(new ModeWindowDismissListener());
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT,
                            (int) layoutSetMode.getX() + layoutSetMode.getWidth(), 32);
                else
                    mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, 32,
                            (int) layoutSetMode.getY() + layoutSetMode.getHeight());
            }
        });

        // 开始执行
        ivCommand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Orin", "点击按钮");
                // Missing SD info or sdState 2 or 3 counts as no card; sdState 1 only blocks when
                // idle (workState 3), so a running recording can still be stopped, and every other
                // case sends a command.
                if (G.dv.sdCardInfo == null || 2 == G.dv.sdCardInfo.sdState
                        || 3 == G.dv.sdCardInfo.sdState) {
                    ToastManager.displayToast(MainActivity.this, IdRes.no_sd_card);
                } else if (1 == G.dv.sdCardInfo.sdState
                        && 3 == G.dv.workState) {
                    ToastManager.displayToast(MainActivity.this, IdRes.sd_full);
                } else {
                    // Buttons are disabled before sending; processMsgCommand, MSG_ENABLE_BUTTONS
                    // or the photo runnable below turn them back on.
                    setCmdMsgEnable(false);
                    if (G.dv.mode == 0) {

                        // Mode 0 takes one photo at a time: the flag blocks further presses, and
                        // the runnable one second later clears it, shows the saved prompt and
                        // enables the buttons whatever the command returned.
                        if (!isPhonging) {
                            isPhonging = true;
                            pressCommandButton();
                            promptTaking();
                            MainActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    isPhonging = false;
                                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                    promptSaved();
                                    Log.i("Orin", "10101010");
                                    setCmdMsgEnable(true);

                                }

                            }, 1000);
                        } else {
                            ToastManager.displayToast(MainActivity.this,
                                    MainActivity.this.getString(IdRes.operation_photo));
                        }

                    } else {
                        pressCommandButton();
                    }
                }
            }
        });

        // 打开设置
        ivSettings.setOnClickListener(new View.OnClickListener() {
            // 打开首选项窗口，进行相关的参数设置
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PreferActivity.class));

            }
        });

        // Button touches are also passed to onTouchEvent so they reveal the bars and restart the
        // auto-hide timer; setTouchListener returns false so the click still goes through.
        layoutSetMode.setOnTouchListener(new setTouchListener());
        ivCommand.setOnTouchListener(new setTouchListener());
        ivBrowseFile.setOnTouchListener(new setTouchListener());
        layoutSetCapture.setOnTouchListener(new setTouchListener());
        ivSettings.setOnTouchListener(new setTouchListener());

        coverOnPowerOff.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // disable all touch event when power off, cmd bar, info bar, top view
                return true;
            }
        });

        ivPower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The power button toggles on G.dv.isSleeping: a sleeping camera gets a wakeup
                // attempt, an awake one is put to sleep.
                if (G.dv.isSleeping) {
                    tryWakeup();
                } else {
                    doSleep();
                }
            }
        });
    }

    /**
     * 设置命令首选项是否可用
     * 
     * @param isEnable
     */
    private void setCmdMsgEnable(boolean isEnable) {
        // The power button is left out, so it stays usable while commands are locked.
        ivCommand.setEnabled(isEnable);
        ivSettings.setEnabled(isEnable);
        ivBrowseFile.setEnabled(isEnable);
        layoutSetCapture.setEnabled(isEnable);
        layoutSetMode.setEnabled(isEnable);
    }

    private void setSurfaceBlack() {
        // Paints the surface black only when it exists; lockCanvas gives null when the surface
        // cannot be drawn on, and then nothing happens.
        if (!bSurfaceOK)
            return;

        Canvas canvas = null;
        SurfaceHolder holder = surface.getHolder();
        canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawARGB(0xff, 0x00, 0x00, 0x00);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void startSecondTimer(int time) {
        // time is the starting second count: elapsed seconds for recording and shooting states,
        // remaining seconds for a countdown.
        if (secondTimer != null)// 如果不为空，直接返回
            return;

        secondTimer = new SecondTimer(time);// 否则新建
        secondTimer.start();// 最后开始计时
    }

    /**
     * 停止计时
     */
    private void stopSecondTimer() {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
    }

    private void switchWorkState(int mode, int localState, int time) {

        Log.i(TAG, String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}", mode, localState, time));
        Log.i("Orin", "switchWorkState调用");

        // Workstate 5 destroys the player and shows the timelapse prompt; any other state cancels
        // a destroy that is still queued.
        if (localState == 5) {
            handler.removeMessages(MSG_PLAYER_CONNECT);
            // Destroying goes through the message queue, so a later report with another state can
            // still cancel it with removeMessages before it runs.
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(IdRes.recording_timelapse);
            grayArea.setVisibility(View.VISIBLE);
        } else {
            handler.removeMessages(MSG_DESTROY_PLAYER);
            if (mode == 22 && localState != 5) {
                // In mode 22 with any state other than 5, a reconnect is queued after 300 ms.
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
                Log.d(TAG, "handler.sendEmptyMessage(MSG_PLAYER_CONNECT);");
            }
            // The gray area is cleared unless it shows the saved prompt or the mode is 10, so a
            // report arriving during the 1.5-second saved prompt does not cut it short.
            if (!getString(IdRes.saved).equals(tvPrompt.getText().toString()) && mode != 10) {
                grayArea.setVisibility(View.GONE);
                tvPrompt.setText("");
            }
        }

        G.dv.workState = localState;

        // startSecondTimer ignores calls while a timer runs, so a report during recording does not
        // reset the shown time; only the idle state or one outside this list stops it. The mode
        // set per state is a fallback, overwritten below whenever the report carries a mode of 0
        // or more.
        switch (localState) {
        case 0:
            startSecondTimer(time);
            Log.i("Orin", "赋值为20");
            G.dv.mode = 20;
            break;

        case 1:
            startSecondTimer(time);
            G.dv.mode = 11;
            break;
        case 2:
            startSecondTimer(time);
            G.dv.mode = 1;
            break;
        case 4:
            startSecondTimer(time);
            G.dv.mode = 21;
            break;

        case 5:
            startSecondTimer(time);
            G.dv.mode = 22;
            break;
        default:
            stopSecondTimer();
            break;
        }

        if (mode >= 0) {
            Log.i("Orin", "dvmode = " + mode);
            G.dv.mode = mode;// 同步工作模式
        }

        // Remembers the sub-mode within its group, e.g. mode 22 stores 2 at slaveWorkMode[2].
        G.dv.slaveWorkMode[G.dv.mode / 10] = G.dv.mode % 10;
        Log.i("Orin", "updateUIByModeAndWorkState 3333");

        updateUIByModeAndWorkState();
    }

    private void tryWakeup() {
        // Cancels checks from an earlier attempt so the try count starts again at 1.
        handler.removeMessages(MSG_CHECK_WAKEUP);
        new Thread() {
            @Override
            public void run() {
                // wakeup blocks on the camera, so it runs on a new thread; the first check is
                // queued 3 seconds after it returns.
                G.dv.wakeup();
                Log.d(TAG, "Wake up Start");
                Message checkMsg = handler.obtainMessage();
                checkMsg.what = MSG_CHECK_WAKEUP;
                checkMsg.arg1 = 1;
                handler.sendMessageDelayed(checkMsg, 3000);
            }
        }.start();

        ToastManager.displayToast(this, IdRes.camera_on);
    }

    private void updateCommandBar() {
        // Mode switching and file browsing are offered only while idle (workState 3); the mode
        // icon shows G.dv.mode as its image level, and the command icon shows start or stop for
        // the current state.
        if (G.dv.workState == 3) {
            ivBrowseFile.setVisibility(View.VISIBLE);
            layoutSetMode.setVisibility(View.VISIBLE);

        } else {
            ivBrowseFile.setVisibility(View.INVISIBLE);
            layoutSetMode.setVisibility(View.INVISIBLE);
        }

        ivModeMenu.setImageLevel(G.dv.mode);
        switch (G.dv.mode) {
        case 0:
        case 10:
        case 12:
            ivCommand.setImageResource(Drawable2.selector_capture);
            break;

        case 1:
            if (G.dv.workState == 2) {
                ivCommand.setImageResource(Drawable2.selector_capture_stop);
            } else {
                ivCommand.setImageResource(Drawable2.selector_capture);
            }
            break;

        case 11:
            if (G.dv.workState == 1) {
                ivCommand.setImageResource(Drawable2.selector_capture_stop);
            } else {
                ivCommand.setImageResource(Drawable2.selector_capture);
            }
            break;

        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
            // In every record mode, any of the states 0, 4 and 5 shows the stop icon.
            if (G.dv.workState == 0
                    || G.dv.workState == 5
                    || G.dv.workState == 4) {
                ivCommand.setImageResource(Drawable2.selector_record_stop);
            } else {
                ivCommand.setImageResource(Drawable2.selector_record_start);
            }
            break;

        default:
            break;
        }
    }

    private void updateInfoBar() {
        // top bar
        String defaultResolution = G.dv.prefer.videoResolution;// 不支持工作模式配置时使用的分辨率
        // 分辨率
        if (remotePreferLoaded) {
            // Resolution text stays empty until remote preferences are loaded. Without per-mode
            // configuration it joins the shared resolution with the field of view for photo modes
            // or the frame rate for modes 20 to 22, e.g. mode 21 shows resolution/frameRate; other
            // modes keep the old text.
            String strResolution = "";
            if (!G.dv.supportWorkMode()) {// 判断是否支持工作模式
                switch (G.dv.mode) {
                case 0:
                case 1:
                case 10:
                case 11:
                    strResolution = String.format("%s/%s°", defaultResolution, G.dv.prefer.fieldOfView);
                    tvResolution.setText(strResolution);
                    break;

                case 20:
                case 21:
                case 22:
                    strResolution = String.format("%s/%s", defaultResolution, G.dv.prefer.frameRate);
                    tvResolution.setText(strResolution);
                    break;

                default:
                    break;
                }
            } else {
                // 更新成mode相关配置list的分辨率设置
                switch (G.dv.mode) {
                // With per-mode configuration each mode reads its own resolution field, and an
                // unknown mode sets an empty text.
                case 0:
                    strResolution = G.dv.modeConfig.photoSingleResolution;
                    break;

                case 1:
                    strResolution = G.dv.modeConfig.photoTimerResolution;
                    break;

                case 2:
                    strResolution = G.dv.modeConfig.photoRawResolution;
                    break;

                case 10:
                    strResolution = G.dv.modeConfig.multiBurstResolution;
                    break;

                case 11:
                    strResolution = G.dv.modeConfig.multiTimelapseResolution;
                    break;

                case 12:
                    strResolution = G.dv.modeConfig.multiContinuousResolution;
                    break;

                case 20:
                    strResolution = G.dv.modeConfig.videoNormalResolution;
                    break;

                case 21:
                    strResolution = G.dv.modeConfig.videoLoopResolution;
                    break;
                case 22:
                    strResolution = G.dv.modeConfig.videoTimelapseResolution;
                    break;
                case 23:
                    strResolution = G.dv.modeConfig.videoPhotoVideoResolution;
                    break;
                case 24:
                    strResolution = G.dv.modeConfig.videoSlowResolution;
                    break;

                default:
                    break;
                }

                // 更新显示的分辨率
                tvResolution.setText(strResolution);
            }
        } else {
            tvResolution.setText("");
        }// if(remotePreferLoaded)

        // battery
        if (G.dv.batteryInfo == null) {
            // No battery info clears the icon; charging shows the animation, mains power without
            // charging shows the full icon, and otherwise the level drawable shows capactiy as its
            // image level.
            ivBatteryCapacity.setImageBitmap(null);
        } else if (G.dv.batteryInfo.bCharging) {
            ivBatteryCapacity.setImageResource(Drawable2.animation_charging);
            // The charging resource is an animation, so its drawable is started after being set;
            // each refresh sets and starts it again.
            AnimationDrawable infoAnimationDrawable = (AnimationDrawable) ivBatteryCapacity.getDrawable();
            infoAnimationDrawable.start();
        } else if (G.dv.batteryInfo.bAC) {
            ivBatteryCapacity.setImageResource(Drawable2.top_icon_battery_5);
        } else {
            ivBatteryCapacity.setImageResource(Drawable2.level_battery);
            ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy);
        }

        // sdcard storage available
        if (G.dv.sdCardInfo == null
                || (G.dv.sdCardInfo.sdState != 0 && G.dv.sdCardInfo.sdState != 1)
                || G.dv.sdCardInfo.total <= 0 || G.dv.sdCardInfo.used < 0) {
            // Storage is shown only for sdState 0 or 1 with total above 0 and used not negative;
            // e.g. used 3072 and total 15360 give a bar at 3072 of 15360 and the text 3.0G/15.0G.
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            tvStorageAvailable.setVisibility(View.INVISIBLE);
        } else {
            pbStorgeUsageVolume.setVisibility(View.VISIBLE);
            tvStorageAvailable.setVisibility(View.VISIBLE);
            pbStorgeUsageVolume.setMax(G.dv.sdCardInfo.total);
            pbStorgeUsageVolume.setProgress(G.dv.sdCardInfo.used);
            tvStorageAvailable.setText(String.format("%.1fG/%.1fG", G.dv.sdCardInfo.used / 1024f,
                    G.dv.sdCardInfo.total / 1024f));// 以M为单位的空间除以1024，得到G
        }

    }

    /**
     * Settings are offered only while idle; the power button and cover follow isSleeping when the
     * camera supports wake and sleep, and the capture-setting area shows the current value for
     * modes 1, 10, 11 and 22 and is removed for modes without one.
     */
    @SuppressLint("StringFormatMatches")
    private void updateSettingBar() {

        if (G.dv.workState != 3) {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        } else {
            ivSettings.setVisibility(View.VISIBLE);
            layoutSetCapture.setEnabled(true);
        }

        // wake up/sleep
        if (G.dv.supportWakeSleep()) {
            // A sleeping camera hides the power button and covers the screen with the
            // touch-swallowing cover.
            if (G.dv.isSleeping) {
                // 进入等待状态
                ivPower.setVisibility(View.INVISIBLE);// 按钮隐藏
                coverOnPowerOff.setVisibility(View.VISIBLE);// 屏幕被盖上
            } else {
                if (isShowOverlay && G.dv.workState == 3)
                    ivPower.setVisibility(View.INVISIBLE);
                else
                    ivPower.setVisibility(View.INVISIBLE);
                // 进入工作状态
                coverOnPowerOff.setVisibility(View.INVISIBLE);
            }
        } else {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }

        Log.e("updateInfoBar", "mode="+G.dv.mode);
        switch (G.dv.mode) {
        case 1:
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageLevel(1); // 1: photo timer
            tvCaptureInfo.setText(getString(IdRes.format_timer, G.dv.prefer.timerCountDown));
            break;

        case 11:
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageLevel(11); // multi timelapse photo
            tvCaptureInfo.setText(getString(IdRes.format_timelpase, G.dv.prefer.timelapseInterval));
            break;

        case 10:
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageLevel(10); // multi burst photo
            tvCaptureInfo.setText(getString(IdRes.format_burst_rate, G.dv.prefer.burstCount));
            break;

        case 22:
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageLevel(22);
            // A stored record timelapse of 0 is displayed as 0.5; any positive value is shown as
            // its number, e.g. 5 as 5.
            String time = G.dv.prefer.recordTimelapse > 0 ? Integer.toString(G.dv.prefer.recordTimelapse)
                    : "0.5";
            tvCaptureInfo.setText(getString(IdRes.format_recordtimelapse, time));
            break;

        case 0:
        case 20:
        case 21:
        case 23:
        case 24:
            layoutSetCapture.setVisibility(View.GONE);
            break;
        default:
            break;
        }

    }

    // UI refresh when work mode or work state has been changed
    private void updateUIByModeAndWorkState() {
        // Redraws the four screen areas from G.dv; each reads only shared state, so this can be
        // called after any change of mode or workState.
        updateInfoBar();
        updateCommandBar();
        updateSettingBar();
        updateVideoArea();
    }

    private void updateVideoArea() {
        // Shows the countdown in mode 1 while counting down (workState 2), the elapsed time in
        // mode 11 while shooting (workState 1), and the recording sign and time in record modes
        // while recording; every other case hides them all.
        switch (G.dv.mode) {

        case 0:
        case 10:
        case 12:
            hideAllVideoOSD();
            break;

        case 1:
            if (G.dv.workState == 2) {
                tvCountDownTime.setVisibility(View.VISIBLE);
                ivCountDownBackground.setVisibility(View.VISIBLE);
                ivLoopRecording.setVisibility(View.GONE);
                ivRecordSign.setVisibility(View.INVISIBLE);
                tvRecordTime.setVisibility(View.INVISIBLE);
            } else {
                hideAllVideoOSD();
            }

            break;

        case 11:
            if (G.dv.workState == 1) {
                tvCountDownTime.setVisibility(View.INVISIBLE);
                ivCountDownBackground.setVisibility(View.INVISIBLE);
                ivRecordSign.setVisibility(View.GONE);
                ivLoopRecording.setVisibility(View.GONE);
                tvRecordTime.setVisibility(View.VISIBLE);
            } else {
                hideAllVideoOSD();
            }

            break;

        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
            if (G.dv.workState == 0
                    || G.dv.workState == 5
                    || G.dv.workState == 4) {
                tvCountDownTime.setVisibility(View.INVISIBLE);
                ivCountDownBackground.setVisibility(View.INVISIBLE);
                ivRecordSign.setVisibility(View.VISIBLE);
                tvRecordTime.setVisibility(View.VISIBLE);
                if (G.dv.mode == 21)
                    ivLoopRecording.setVisibility(View.VISIBLE);
            } else {
                hideAllVideoOSD();
            }
            break;
        default:
            break;
        }
    }

    // select the visible layout
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // The surface is resized at once with the new configuration, while view rebinding waits
        // for the message loop; dropping a queued message first turns several quick rotations into
        // one rebuild.
        resizeSurfaceView(newConfig);

        handler.removeMessages(MSG_CONFIGURATION_CHANGED);

        // 用handler post一次，避免同步和异步操作不一致的问题
        handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.main);
        Log.d(TAG, "onCreate");

        // Order matters: the local views give the orientation containers, the included views give
        // the bars, and the listeners need both before anything is drawn.
        findLocalViews();
        findIncludedViews();
        setButtonListeners();

        resizeSurfaceView(null);

        // The surface callback starts the player once the surface exists, so playback begins from
        // surfaceCreated rather than here.
        holder = surface.getHolder();
        holder.addCallback(new SurfaceHolderCallback());

        fullScreenTask = new FullScreenTask();

        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));

        // The background thread must exist before any command or sleep request is posted to
        // mBackgroundHandler.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());

        // 设置默认设备类型
        G.dv.deviceAttr.type = "117";

        // The screen starts awake; the MAC address recorded next is the BSSID of the access point
        // the phone is joined to, when Wi-Fi returns connection info.
        G.dv.isSleeping = false;
        // 获取mac地址
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (null != info) {
            G.dv.macAddress = info.getBSSID();
        }

    }

    @Override
    protected void onDestroy() {
        Log.i("Orin", "onDestroy");
        // Teardown: services stop, all queued main-thread messages and the second timer go, the
        // background thread quits, and any receivers still registered are removed.
        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, KeepAliveService.class));
        handler.removeCallbacksAndMessages(null);// 消除所有的Callback和消息
        stopSecondTimer();
        mHandlerThread.quit();
        mBackgroundHandler.removeCallbacksAndMessages(null);

        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }

        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            messageReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity directly and still passes the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "KeyEvent.KEYCODE_BACK4");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers new receivers each time, so they are dropped here.
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the camera sleeps no receivers are registered and the bars are not shown;
        // FileListManager.clearDownloadCache runs on every resume.
        if (!G.dv.isSleeping) {
            disconnectReceiver = new WifiDisconnectReceiver(this);// wifi断开连接广播接收
            // When disconnectReceiver's Wi-Fi manager reports Wi-Fi not enabled, the screen closes
            // before any receiver is registered, so onPause finds nothing to unregister.
            if (!disconnectReceiver.mHiWifiManager.isWifiEnabled()) {
                disconnectReceiver = null;
                finish();
                return;
            }
            // Two receivers: wifiReceiver gets signal-strength and network-state changes for the
            // signal icon and MAC address, and disconnectReceiver gets network-state changes plus
            // a custom alive action.
            IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);// wifi连接状态的广播接收
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            IntentFilter filterDisConn = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);// wifi断开连接广播接收
            filterDisConn.addAction("com.gku.yutupro.DV_ISALIVE_ACTION");
            registerReceiver(disconnectReceiver, filterDisConn);
            wifiReceiver = new WifiBroadcastReceiver();
            registerReceiver(wifiReceiver, filter);

            resetFullScreenTask();
        }

        FileListManager.clearDownloadCache();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While awake, a daemon Timer runs UpdateStateTask now and then every five seconds, and
        // the message receiver starts listening; the screen is redrawn in both cases.
        if (!G.dv.isSleeping) {
            remotePreferLoaded = false;

            timer = new Timer("updateStateTimer", true);
            timer.schedule(new UpdateStateTask(), new Date(), 5000);

            messageReceiver = new MessageReceiver();
            registerReceiver(messageReceiver, new IntentFilter("com.gku.yutupro.MESSAGE_ACTION"));
        }
        updateUIByModeAndWorkState();// 刷新界面

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancelling the timer stops the state polls; clearing mStrSSID lets the next
        // connected-network broadcast set the expected network again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacks(fullScreenTask);
        mStrSSID=null;
        // onStart registers a new message receiver each time.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch down shows the bars and stops the auto-hide; lifting the finger restarts the
        // five-second countdown. Returning true keeps the up event coming to this method.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isShowOverlay = true;
            handler.removeCallbacks(fullScreenTask);
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutSettingBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
            updateSettingBar();
            updateCommandBar();
            updateInfoBar();
            break;
        case MotionEvent.ACTION_UP:
            handler.postDelayed(fullScreenTask, 5000);
            break;
        }

        return true;
    }

    /**
     * 按下Home键时退出程序
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when system dialogs close with the reason homekey, finishing the screen
            // and ending the whole process.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                Log.i("Orin", "homekey");
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    MainActivity.this.finish();
                    System.exit(0);
                }
            }
        }
    }

    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {

        @Override
        public void onStateChange(HiCamPlayer hiCamPlayer, int state) {
            // Any state change that leaves the player not playing queues a reconnect in 250 ms;
            // MsgHandler drops duplicate queued reconnects before each attempt.
            if (!hiCamPlayer.isPlaying())
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
        }

        @Override
        public void onError(HiCamPlayer hiCamPlayer, String msg, int errorCode) {
            Log.e(TAG, "player onError " + msg);
            // Errors retry after 500 ms only outside workState 5, with a surface present and the
            // camera awake.
            if (G.dv.workState != 5) {

                if (!bSurfaceOK) {
                    return;
                }
                if (G.dv.isSleeping) {
                    return;
                }
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 500);
            }

        }

        @Override
        public void onFinish(HiCamPlayer hiCamPlayer) {
            // When the stream ends, a reconnect is queued in 250 ms.
            handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer hiCamPlayer, int percent) {
        }

        @Override
        public void onASRChange(HiCamPlayer hiCamPlayer) {
        }
    }

    /**
     * Holds the activity weakly so delayed messages do not keep a finished activity alive; a
     * message handled after the activity is gone is dropped.
     */
    private static class MsgHandler extends Handler {

        // 声明一个弱引用的HandlerActivity
        private WeakReference<MainActivity> activity = null;

        public MsgHandler(MainActivity activity) {// 构造函数初始化activity
            this.activity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity act = activity.get();
            if (act == null) {
                Log.d(TAG, "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            switch (msg.what) {
            case MSG_COMMAND_RESULT:
                act.processMsgCommand(msg);
                break;
            case MSG_STATE_INFO:
                act.updateInfoBar();
                break;

            case MSG_STOP_TIMER:
                act.stopSecondTimer();
                break;

            case MSG_SETTING_CHANGED:
                act.processMsgSettingChanged(msg);
                break;

            case MSG_PLAYER_CONNECT:
                Log.i(TAG, "MSG_PLAYER_CONNECT");
                // Removing queued reconnects first means many retries queued by callbacks lead to
                // a single start attempt.
                removeMessages(MSG_PLAYER_CONNECT);
                act.initAndStartPlayer();
                break;

            case MSG_HIDE_SAVED:
                Log.e("MSG_HIDE_SAVED", "handleMessage");
                // Clears the saved or taking prompt and hides the gray area.
                act.tvPrompt.setText("");
                act.ivSavedSign.setVisibility(View.GONE);
                act.grayArea.setVisibility(View.INVISIBLE);
                break;

            case MSG_PREFERENCE_LOADED:
                Log.i("Orin", "updateUIByModeAndWorkState 7777");
                act.updateUIByModeAndWorkState();
                break;

            case MSG_CONFIGURATION_CHANGED:
                act.processMsgConfigurationChanged();
                break;

            case MSG_SLEEP:
            // Both sleep codes run the same local sleep sequence.
            case MSG_DV_IS_SLEEPING:
                act.doSleep();
                break;

            case MSG_CHECK_WAKEUP:
                act.processMsgCheckWakeup(msg);
                break;

            case MSG_WAKEUP_SUCCESS:
                Log.d(TAG, "Wake up Success");
                act.onWakeupSuccess();
                // Pending checks are removed after success so polling stops.
                removeMessages(MSG_CHECK_WAKEUP);
                break;

            case MSG_WAKEUP_FAILED:
                ToastManager.displayToast(act, IdRes.wakeup_failed);
                break;

            case MSG_ENABLE_BUTTONS:
                // enable buttons
                Log.i("Orin", "7777");
                act.setCmdMsgEnable(true);
                break;

            case MSG_DESTROY_PLAYER:
                act.destroyPlayer();
                break;

            case MSG_BLACK_SURFACE:
                act.setSurfaceBlack();
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 按钮被触摸时，同时按界面触摸处理
     */
    class setTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Forwards the touch so the bars show and the auto-hide restarts.
            MainActivity.this.onTouchEvent(event);
            return false;
        }
    }

    class CaptureSettingListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Opens the setting popup for the current mode: countdown values for mode 1, interval
            // values for mode 11, record timelapse for mode 22 and burst rate for mode 10;
            // auto-hide stays off until the popup is dismissed.
            handler.removeCallbacks(fullScreenTask);
            hidePopwinMenu();

            switch (G.dv.mode) {
            case 1:
                mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timerCountDown);
                break;

            case 22:
                mWindow = new PopupWindowRecordTimelapse(MainActivity.this, G.dv.prefer.recordTimelapse);
                break;

            case 11:
                mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timelapseInterval);
                break;
            case 10:
                mWindow = new PopupWindowBurst(MainActivity.this, G.dv.prefer.burstTime, G.dv.prefer.burstCount);
                break;
            default:
                break;
            }

            if (mWindow != null) {
                mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Log.d(TAG, "PopupWindow onDismiss()");
                        resetFullScreenTask();
                    }
                });

                // Placement depends on orientation: bottom left past the button's width in
                // landscape, a drop-down under the button in portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    mWindow.showAtLocation(layoutSetCapture, Gravity.BOTTOM | Gravity.LEFT,
                            layoutSetCapture.getWidth(), 32);
                else
                    mWindow.showAsDropDown(layoutSetCapture, 0, 0);
            }
        }

    }

    /**
     * 计时器，每秒更新一次UI界面显示
     */
    class SecondTimer extends CountDownTimer {
        /**
         * time counts seconds up while recording or shooting and down while in the countdown
         * state. The base timer runs for Long.MAX_VALUE ms with one-second ticks, so it ticks
         * until cancelled; the first tick runs right after start.
         */
        int time = 0;

        public SecondTimer(int time) {
            super(Long.MAX_VALUE, 1000);

            this.time = time;
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stopping is requested through MSG_STOP_TIMER, so stopSecondTimer cancels the timer
            // and clears the field from the main loop rather than inside this tick.
            boolean isStop = false;
            Log.d(TAG, String.format("SecondTimer  time=%d, workstate=%d", time, G.dv.workState));

            switch (G.dv.workState) {
            case 0:
            case 4:
            case 5:
                tvRecordTime.setText(Utility.time2String(time));
                time++;
                break;

            case 1:
                // Shows elapsed time and the number of the photo in progress: with interval 5 and
                // 12 seconds, 12 / 5 + 1 = 3 gives 3P.
                tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time),
                        time / G.dv.prefer.timelapseInterval + 1));
                time++;
                break;

            case 2:
                // Counting down from 3 shows 3, 2 and 1; the tick that finds 0 returns to idle,
                // redraws, plays the shutter sound, shows the saved prompt and asks to stop, then
                // still writes 0 and moves time to -1.
                if (time <= 0) {
                    G.dv.workState = 3;
                    tvCountDownTime.setText("");

                    Log.i("Orin", "updateUIByModeAndWorkState 222");
                    updateUIByModeAndWorkState();
                    Utility.playSound(MainActivity.this, Utility.SOUND_CAMERA_CLICK);

                    promptSaved();
                    isStop = true;
                }

                tvCountDownTime.setText(Integer.toString(time));
                time--;
                break;

            default:
                // Any other state, such as idle, ends the timer at this tick.
                isStop = true;
                break;
            }

            if (isStop)
                handler.sendEmptyMessage(MSG_STOP_TIMER);
        }

        /**
         * Rewrites the current value into the current views without advancing it; used after
         * rotation, when the views have been replaced.
         */
        public void refreshUi() {
            switch (G.dv.workState) {
            case 0:
            case 4:
            case 5:
                tvRecordTime.setText(Utility.time2String(time));
                break;

            case 1:
                tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time), time
                        / G.dv.prefer.timelapseInterval + 1));
                break;

            case 2:
                tvCountDownTime.setText(Integer.toString(time));
                break;

            default:
                break;
            }
        }
    }

    /**
     * 定时同步任务，每5秒获取一次设备状态
     */
    class UpdateStateTask extends TimerTask {

        @Override
        public void run() {

            // Runs on the timer thread every five seconds. A null LED state means the camera did
            // not answer, and the round is skipped; otherwise SD and battery data are refreshed,
            // device attributes are requested until a call returns 0, remote preferences are
            // loaded once per onStart, and MSG_STATE_INFO lets the main thread redraw the info
            // bar.
            String ledState = G.dv.getLedState();
            if (ledState == null) {
                return;
            }

            G.dv.getSdCardInfo();
            G.dv.getBatteryInfo();

            if (!deviceAttrLoaded) {
                int ret = G.dv.getDeviceAttr(G.dv.deviceAttr);
                if (ret == 0)
                    deviceAttrLoaded = true;
            }

            if (!remotePreferLoaded) {
                G.dv.loadRemotePreferences();
                // The flag is set whatever loadRemotePreferences achieved, so loading is tried
                // once per start.
                remotePreferLoaded = true;
            }

            handler.sendEmptyMessage(MSG_STATE_INFO);

        }
    }

    class FullScreenTask implements Runnable {

        @Override
        public void run() {
            // Posted five seconds after the last touch or popup close; hides the bars and the
            // power button and marks the overlay hidden, so a rebuild after rotation keeps them
            // hidden.
            Log.d(TAG, "Set FullScreen");
            isShowOverlay = false;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            ivPower.setVisibility(View.INVISIBLE);
        }
    }

    class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.d(TAG, String.format("surfaceChanged:%d,%d", width, height));

        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

            // A usable surface lets the player start; a reconnect is requested only when nothing
            // is playing.
            bSurfaceOK = true;
            if (player == null || !player.isPlaying())
                handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The flag is cleared first so a start thread checking it under the lock backs off,
            // then the player is released before the surface is gone.
            bSurfaceOK = false;
            destroyPlayer();
        }

    }

    class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // Signal strength is reduced to one of 5 levels, 0 to 4, and set as the Wi-Fi
                // icon's image level.
                int level = WifiManager.calculateSignalLevel(wifiMgr.getConnectionInfo().getRssi(), 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
                // Only fully connected states are handled; disconnectReceiver is registered and
                // unregistered together with this receiver, so it is set here. The first SSID seen
                // becomes the expected one; a connection to another SSID keeps the stored MAC
                // address, while the same or unknown SSID updates it from the current BSSID.
                if (networkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED)
                    return;

                String strCurrentSSID = disconnectReceiver.mHiWifiManager.getConnectWifiName();
                if (mStrSSID == null || mStrSSID.equals("")) {
                    mStrSSID = strCurrentSSID;
                } else if (strCurrentSSID != null && !mStrSSID.equals(strCurrentSSID)) {
                    // 已连接到其他热点，不更新mac地址
                    Log.d(TAG, "startWifiSet");

                    return;
                }

                WifiInfo info = wifiMgr.getConnectionInfo();
                if (null != info) {
                    G.dv.macAddress = info.getBSSID();
                }
            }

        }
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra named data is parsed into a Message; unparseable data gives null and is
            // ignored, and only what 0, a state report, is acted on.
            Message msg = SyncMessageManager.parseSyncMessage(intent.getStringExtra("data"));
            if (null == msg) {
                return;
            }
            Log.i("Orin", "onReceive: " + msg.what);
            switch (msg.what) {
            case 0:
                Log.i("Orin", "收到消息上报");
                processMsgSyncState((SyncStateMessage) msg.obj);
                break;
            case 1:
                break;
            default:
                break;
            }
        }
    }

    class ModeWindowDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // After the mode popup closes, the screen is redrawn with whatever mode G.dv now holds
            // and the auto-hide restarts.
            Log.d(TAG, "Mode Window onDismiss()");
            updateUIByModeAndWorkState();
            updateInfoBar();
            resetFullScreenTask();
        }

    }

    class PopupWindowTime extends PopupWindow {
        private String[] values;
        private String v;
        private LinearLayout[] layoutTimeRows;
        private ImageView[] ivSelectedMarks;
        private TreeMap<String, Integer> map;

        /**
         * Lists countdown or interval values in seconds; each row's tag holds its value and map
         * turns a value into the index of its selected mark, e.g. 10 → 3. The time passed in must
         * be one of the eight values, as the mark lookup has no fallback.
         */
        public PopupWindowTime(Context context, int time) {
            super(LayoutInflater.from(context).inflate(Layout.menu_time, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View view = getContentView();
            layoutTimeRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            map = new TreeMap<String, Integer>();
            map.put("1", 0);
            map.put("3", 1);
            map.put("5", 2);
            map.put("10", 3);
            map.put("15", 4);
            map.put("30", 5);
            map.put("45", 6);
            map.put("60", 7);
            layoutTimeRows[0] = (LinearLayout) view.findViewById(Id.layoutRowTime_1);
            layoutTimeRows[1] = (LinearLayout) view.findViewById(Id.layoutRowTime_3);
            layoutTimeRows[2] = (LinearLayout) view.findViewById(Id.layoutRowTime_5);
            layoutTimeRows[3] = (LinearLayout) view.findViewById(Id.layoutRowTime_10);
            layoutTimeRows[4] = (LinearLayout) view.findViewById(Id.layoutRowTime_15);
            layoutTimeRows[5] = (LinearLayout) view.findViewById(Id.layoutRowTime_30);
            layoutTimeRows[6] = (LinearLayout) view.findViewById(Id.layoutRowTime_45);
            layoutTimeRows[7] = (LinearLayout) view.findViewById(Id.layoutRowTime_60);

            layoutTimeRows[0].setTag(1);
            layoutTimeRows[1].setTag(3);
            layoutTimeRows[2].setTag(5);
            layoutTimeRows[3].setTag(10);
            layoutTimeRows[4].setTag(15);
            layoutTimeRows[5].setTag(30);
            layoutTimeRows[6].setTag(45);
            layoutTimeRows[7].setTag(60);

            ivSelectedMarks[0] = (ImageView) view.findViewById(Id.ivTime1Selected);
            ivSelectedMarks[1] = (ImageView) view.findViewById(Id.ivTime3Selected);
            ivSelectedMarks[2] = (ImageView) view.findViewById(Id.ivTime5Selected);
            ivSelectedMarks[3] = (ImageView) view.findViewById(Id.ivTime10Selected);
            ivSelectedMarks[4] = (ImageView) view.findViewById(Id.ivTime15Selected);
            ivSelectedMarks[5] = (ImageView) view.findViewById(Id.ivTime30Selected);
            ivSelectedMarks[6] = (ImageView) view.findViewById(Id.ivTime45Selected);
            ivSelectedMarks[7] = (ImageView) view.findViewById(Id.ivTime60Selected);

            // 显示设备支持的时间选项
            new Thread() {
                @Override
                public void run() {
                    // Mode 11 reads the interval list and every other mode the timer list; only
                    // rows whose value appears in the comma-separated list are made visible, e.g.
                    // 5S becomes 5 and 1MIN becomes 60. A null list leaves the rows as laid out.
                    if (G.dv.mode == 11)
                        v = G.dv.modeConfig.multiTimelapseIntervalValues;
                    else
                        v = G.dv.modeConfig.photoTimerTimeValues;

                    if (v == null)
                        return;

                    values = v.split(",");

                    // eg., 1MIN -> 60
                    for (String str : values) {
                        for (LinearLayout linearLayout : layoutTimeRows) {
                            // Both sides are Integer objects compared with ==; they match because
                            // autoboxing and Integer.valueOf share cached instances for values
                            // from -128 to 127, and every tag is at most 60.
                            if ((Integer) linearLayout.getTag() == Integer
                                    .valueOf(str.replace("S", "").replace("1MIN", "60"))) {
                                linearLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }.run(); // runs on the UI thread, which owns the popup's rows

            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0));

            ivSelectedMarks[map.get(Integer.toString(time))].setVisibility(View.VISIBLE);

            View.OnClickListener rowClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row id gives the chosen value; an unknown id falls back to the current
                    // preference, which then counts as unchanged.
                    int timeValue;
                    int id = v.getId();
                    if (id == Id.layoutRowTime_1) {
                        timeValue = 1;
                    } else if (id == Id.layoutRowTime_3) {
                        timeValue = 3;
                    } else if (id == Id.layoutRowTime_5) {
                        timeValue = 5;
                    } else if (id == Id.layoutRowTime_10) {
                        timeValue = 10;
                    } else if (id == Id.layoutRowTime_15) {
                        timeValue = 15;
                    } else if (id == Id.layoutRowTime_30) {
                        timeValue = 30;
                    } else if (id == Id.layoutRowTime_45) {
                        timeValue = 45;
                    } else if (id == Id.layoutRowTime_60) {
                        timeValue = 60;
                    } else {
                        if (G.dv.mode == 1)
                            timeValue = G.dv.prefer.timerCountDown;
                        else
                            timeValue = G.dv.prefer.timelapseInterval;
                    }

                    // An unchanged value only closes the popup. A new one is sent to the camera on
                    // a worker thread, stored in G.dv.prefer only when the call returns 0, and
                    // reported with MSG_SETTING_CHANGED; outside modes 1 and 11 ret stays -1 and
                    // the failure toast appears.
                    if (G.dv.mode == 11
                            && timeValue == G.dv.prefer.timelapseInterval
                            || G.dv.mode == 1
                                    && timeValue == G.dv.prefer.timerCountDown) {
                        // pass
                    } else {
                        final int newTime = timeValue;
                        new Thread() {
                            @Override
                            public void run() {
                                int ret = -1;
                                if (G.dv.mode == 11) {
                                    ret = G.dv.setTimelapseInfo(newTime);
                                    if (ret == 0) {
                                        G.dv.prefer.timelapseInterval = newTime;

                                    }
                                } else if (G.dv.mode == 1) {
                                    ret = G.dv.setTimerInfo(newTime);
                                    if (ret == 0) {
                                        G.dv.prefer.timerCountDown = newTime;
                                    }
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = ret;
                                handler.sendMessage(msg);
                            };
                        }.start();
                    }
                    // The popup closes at once; the camera result arrives later through the
                    // handler.
                    dismiss();
                }
            };

            // register listener
            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(rowClickListener);
            }
        }
    }

    class PopupWindowRecordTimelapse extends PopupWindow {
        private String[] values;
        private LinearLayout[] layoutTimeRows;
        private ImageView[] ivSelectedMarks;

        public PopupWindowRecordTimelapse(Context context, int time) {
            super(LayoutInflater.from(context).inflate(Layout.menu_timelapse, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Rows carry record timelapse values as tags, including 0; the mark of the row whose
            // tag equals time is shown, and a time matching no row shows no mark.
            View view = getContentView();
            layoutTimeRows = new LinearLayout[10];
            ivSelectedMarks = new ImageView[10];
            layoutTimeRows[0] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_0);
            layoutTimeRows[1] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_1);
            layoutTimeRows[2] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_2);
            layoutTimeRows[3] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_3);
            layoutTimeRows[4] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_5);
            layoutTimeRows[5] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_10);
            layoutTimeRows[6] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_15);
            layoutTimeRows[7] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_30);
            layoutTimeRows[8] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_45);
            layoutTimeRows[9] = (LinearLayout) view.findViewById(Id.layoutRowTimelapse_60);
            layoutTimeRows[0].setTag(0);
            layoutTimeRows[1].setTag(1);
            layoutTimeRows[2].setTag(2);
            layoutTimeRows[3].setTag(3);
            layoutTimeRows[4].setTag(5);
            layoutTimeRows[5].setTag(10);
            layoutTimeRows[6].setTag(15);
            layoutTimeRows[7].setTag(30);
            layoutTimeRows[8].setTag(45);
            layoutTimeRows[9].setTag(60);

            ivSelectedMarks[0] = (ImageView) view.findViewById(Id.ivTimelapse0Selected);
            ivSelectedMarks[1] = (ImageView) view.findViewById(Id.ivTimelapse1Selected);
            ivSelectedMarks[2] = (ImageView) view.findViewById(Id.ivTimelapse2Selected);
            ivSelectedMarks[3] = (ImageView) view.findViewById(Id.ivTimelapse3Selected);
            ivSelectedMarks[4] = (ImageView) view.findViewById(Id.ivTimelapse5Selected);
            ivSelectedMarks[5] = (ImageView) view.findViewById(Id.ivTimelapse10Selected);
            ivSelectedMarks[6] = (ImageView) view.findViewById(Id.ivTimelapse15Selected);
            ivSelectedMarks[7] = (ImageView) view.findViewById(Id.ivTimelapse30Selected);
            ivSelectedMarks[8] = (ImageView) view.findViewById(Id.ivTimelapse45Selected);
            ivSelectedMarks[9] = (ImageView) view.findViewById(Id.ivTimelapse60Selected);

            // 显示设备支持的延时间隔选项
            new Thread() {
                @Override
                public void run() {
                    // Only intervals listed in the camera's comma-separated values are shown, e.g.
                    // 10S becomes 10.
                    String v = G.dv.modeConfig.videoTimelapseIntervalValues;
                    if (v == null)
                        return;

                    values = v.split(",");
                    for (String str : values) {
                        for (LinearLayout linearLayout : layoutTimeRows) {
                            if ((Integer) linearLayout.getTag() == Integer.valueOf(str.replace("S", ""))) {
                                linearLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }.run(); // runs on the UI thread, which owns the popup's rows

            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0));

            for (int i = 0; i < ivSelectedMarks.length; i++) {
                if (time == (Integer) layoutTimeRows[i].getTag()) {
                    ivSelectedMarks[i].setVisibility(View.VISIBLE);
                    break;
                }
            }

            View.OnClickListener rowClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row tag is the new value itself; the camera call is skipped only in mode
                    // 22 when the value is unchanged, and prefer.recordTimelapse changes only when
                    // the call returns 0.
                    final int newTime = (Integer) v.getTag();

                    if (G.dv.mode == 22
                            && newTime == G.dv.prefer.recordTimelapse) {
                        // pass
                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                int ret = G.dv.setRecordTimelapseInfo(newTime);
                                if (ret == 0) {
                                    G.dv.prefer.recordTimelapse = newTime;
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = ret;
                                handler.sendMessage(msg);
                            };
                        }.start();
                    }
                    dismiss();
                }
            };

            // register listener
            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(rowClickListener);
            }
        }
    }

    class PopupWindowBurst extends PopupWindow {
        private String[] values;
        private LinearLayout[] layoutBurstRows;
        private ImageView[] ivSelectedMarks;

        public PopupWindowBurst(Context context, int time, int count) {
            super(LayoutInflater.from(context).inflate(Layout.menu_burst, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // All rows are one-second bursts with counts from 2 to 30 held as tags; the selected
            // mark is found from time and count below.
            View view = getContentView();
            layoutBurstRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            layoutBurstRows[0] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_2);
            layoutBurstRows[1] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_30);

            layoutBurstRows[0].setTag(2);
            layoutBurstRows[1].setTag(3);
            layoutBurstRows[2].setTag(5);
            layoutBurstRows[3].setTag(10);
            layoutBurstRows[4].setTag(15);
            layoutBurstRows[5].setTag(20);
            layoutBurstRows[6].setTag(25);
            layoutBurstRows[7].setTag(30);

            layoutBurstRows[1] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) view.findViewById(Id.layoutRowBurst_1_30);

            ivSelectedMarks[0] = (ImageView) view.findViewById(Id.ivBurst12Selected);
            ivSelectedMarks[1] = (ImageView) view.findViewById(Id.ivBurst13Selected);
            ivSelectedMarks[2] = (ImageView) view.findViewById(Id.ivBurst15Selected);
            ivSelectedMarks[3] = (ImageView) view.findViewById(Id.ivBurst110Selected);
            ivSelectedMarks[4] = (ImageView) view.findViewById(Id.ivBurst115Selected);
            ivSelectedMarks[5] = (ImageView) view.findViewById(Id.ivBurst120Selected);
            ivSelectedMarks[6] = (ImageView) view.findViewById(Id.ivBurst125Selected);
            ivSelectedMarks[7] = (ImageView) view.findViewById(Id.ivBurst130Selected);

            // 显示设备支持的连拍选项
            new Thread() {
                @Override
                public void run() {
                    // An empty or null list leaves the rows as laid out; entries such as 10Photos
                    // become 10, and an entry that is not a number after removing Photos ends the
                    // search for that entry.
                    String v = G.dv.modeConfig.multiBurstRateValues;
                    if (TextUtils.isEmpty(v))
                        return;

                    values = v.split(",");

                    // eg., 2Photos -> 2
                    for (String str : values) {
                        for (LinearLayout linearLayout : layoutBurstRows) {
                            try {
                                if (Integer.valueOf(str.replace("Photos", "")) == (Integer) linearLayout.getTag()) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    break;
                                }
                            } catch (NumberFormatException e) {
                                break;
                            }
                        }
                    }
                }
            }.run(); // runs on the UI thread, which owns the popup's rows

            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0));

            // Index 0, the 2-photo row, is the fallback for any pair not listed, e.g. time 1 with
            // count 7 or time 2 with any count.
            int index = 0;
            if (time == 1 && count == 3) {
                index = 1;
            } else if (time == 1 && count == 5) {
                index = 2;
            } else if (time == 1 && count == 10) {
                index = 3;
            } else if (time == 1 && count == 15) {
                index = 4;
            } else if (time == 1 && count == 20) {
                index = 5;
            } else if (time == 1 && count == 25) {
                index = 6;
            } else if (time == 1 && count == 30) {
                index = 7;
            }
            ivSelectedMarks[index].setVisibility(View.VISIBLE);

            View.OnClickListener rowClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int timeValue;
                    int countValue;
                    // Each row id maps to a time of 1 and its count; an unknown id keeps the
                    // stored pair and so counts as unchanged.
                    int id = v.getId();
                    if (id == Id.layoutRowBurst_1_2) {
                        timeValue = 1;
                        countValue = 2;
                    } else if (id == Id.layoutRowBurst_1_3) {
                        timeValue = 1;
                        countValue = 3;
                    } else if (id == Id.layoutRowBurst_1_5) {
                        timeValue = 1;
                        countValue = 5;
                    } else if (id == Id.layoutRowBurst_1_10) {
                        timeValue = 1;
                        countValue = 10;
                    } else if (id == Id.layoutRowBurst_1_15) {
                        timeValue = 1;
                        countValue = 15;
                    } else if (id == Id.layoutRowBurst_1_20) {
                        timeValue = 1;
                        countValue = 20;
                    } else if (id == Id.layoutRowBurst_1_25) {
                        timeValue = 1;
                        countValue = 25;
                    } else if (id == Id.layoutRowBurst_1_30) {
                        timeValue = 1;
                        countValue = 30;
                    } else {
                        timeValue = G.dv.prefer.burstTime;
                        countValue = G.dv.prefer.burstCount;
                    }

                    // Only a changed pair is sent; both fields are stored together after a 0
                    // return, and the result goes to processMsgSettingChanged.
                    if (timeValue == G.dv.prefer.burstTime && countValue == G.dv.prefer.burstCount) {
                        // pass
                    } else {
                        final int newTime = timeValue;
                        final int newCount = countValue;
                        new Thread() {
                            @Override
                            public void run() {
                                int ret = G.dv.setBurstInfo(newTime, newCount);
                                if (ret == 0) {
                                    G.dv.prefer.burstTime = newTime;
                                    G.dv.prefer.burstCount = newCount;
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = ret;
                                handler.sendMessage(msg);
                            };
                        }.start();
                    }
                    dismiss();
                }
            };

            // register listener
            for (int i = 0; i < layoutBurstRows.length; i++) {
                layoutBurstRows[i].setOnClickListener(rowClickListener);
            }
        }
    }
}
