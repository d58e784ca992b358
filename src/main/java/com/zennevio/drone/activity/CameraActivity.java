/*
 * Main flying screen. onCreate finds the views, creates the presenter and attaches it to the
 * application-wide connectionManager, starting the manager if needed. It then reuses or creates
 * the VideoStreamController that draws into frameSink. Incoming events (codes 2, 8, 150, 42, 35)
 * and button taps go to the presenter, which calls back through the CameraView and public methods
 * below. State shared with the rest of the app lives in the static AppConfig flags. One
 * main-thread Handler runs a one-second ticker, the photo countdown and a delayed Wi-Fi warning.
 * handedOver decides whether onDestroy tears the link down or leaves it to HesperCameraActivity.
 */
package com.zennevio.drone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.TargetOverlayData;
import com.zennevio.drone.bean.FaceOverlayData;
import com.zennevio.drone.camera.CameraPresenterImpl;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.contract.camera.CameraPresenter;
import com.zennevio.drone.contract.camera.CameraView;
import com.zennevio.drone.video.ImageFrameSink;
import com.zennevio.drone.video.VideoStreamController;

import java.net.DatagramSocket;

/**
 * 主相机/飞行界面（启动界面）：连上飞机的控制链路与图传，由 CameraPresenterImpl 处理各项操作
 */
public class CameraActivity extends BaseCameraActivity implements CameraView, View.OnClickListener {

    public MyApplication app;
    /**
     * Built on the first event 150 and never reset to null in this class, so the two-controller
     * dialog appears at most once per screen.
     */
    public MaterialDialog twoGcsDialog;

    private CameraPresenter presenter;
    private VideoStreamController videoController;
    private ImageFrameSink frameSink;

    private View llTopBar, llRightMenu, tvUnconnected;
    private TextView tvBattery, tvStatus;
    private Button btnRecord;
    /**
     * Shots per shutter for takeBurstPhoto and the countdown; it stays 1 until setPhotoCount
     * changes it.
     */
    private int photoCount = 1;
    /**
     * busy marks a shot in progress and is cleared by onPhotoResult. handedOver becomes true once
     * the screen has switched to HesperCameraActivity, and then onDestroy skips closeConnection.
     */
    private boolean busy, handedOver;
    private com.zennevio.drone.dialog.VolumeControllViewPop voicePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        app = (MyApplication) getApplication();
        llTopBar = findViewById(R.id.ll_top_bar);
        llRightMenu = findViewById(R.id.ll_right_menu);
        tvUnconnected = findViewById(R.id.tv_unconnected);
        tvBattery = (TextView) findViewById(R.id.tv_battery);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        btnRecord = (Button) findViewById(R.id.btn_record);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_voice).setOnClickListener(this);
        frameSink = new ImageFrameSink((ImageView) findViewById(R.id.iv_fpv));
        // Must run before hideConnectedViews below, which uses bottomBar and btnWifi set in
        // initControls.
        initControls();

        // presenter is assigned only in setPresenter, and the next lines already use it, so
        // building CameraPresenterImpl has to end with that call.
        new CameraPresenterImpl(this);
        presenter.initSound();
        presenter.applyVibrateSetting();
        presenter.registerNetStateReceiver();
        hideConnectedViews();

        // 控制链路与图传
        app.connectionManager.setPresenter(presenter);
        // The connection manager lives in the application and may already be running from an
        // earlier screen, so it is started only once.
        if (!app.connectionManager.isStarted()) {
            app.connectionManager.start();
        }
        videoController = app.connectionManager.getVideoStreamController();
        if (videoController == null) {      // 从主界面转来时沿用它的图传（解码器只初始化一次）
            videoController = new VideoStreamController();
            app.connectionManager.setVideoStreamController(videoController);
            videoController.start(app);
        }
        // A reused controller and a new one are both pointed at this screen's frameSink.
        videoController.setSink(frameSink);
        videoController.setSurfaceReady(true, null);
        if (app.connectionManager.isLinkUp()) {
            presenter.onNetConnected();     // 接手已连通的链路（从主界面转来）
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        // Removing before posting keeps at most one pending warning, due 3 s after the latest
        // resume.
        handler.removeCallbacks(wifiWarning);
        handler.postDelayed(wifiWarning, 3000);   // 3 秒后仍未连上：看手机 Wi-Fi 是否支持飞机的频段
    }

    @Override
    protected void onDestroy() {
        // Drops the ticker, the countdown and the Wi-Fi warning, so none of them runs on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (voicePop != null) {
            voicePop.stop();
        }
        presenter.unregisterNetStateReceiver();
        presenter.releaseSound();
        if (!handedOver) {
            closeConnection(false);         // 转到 Hesper 界面时链路、presenter 与图传留给它
        }
        // Comes after closeConnection, which still calls presenter.resetCameraState.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Override
    protected void handleEvent(EventCenter pCenter) {
        switch (pCenter.getEventCode()) {
            case 2: // 链路连通
                presenter.onNetConnected();
                break;
            case 8: // 链路断开
                presenter.onNetDisconnected();
                break;
            case 150: // 飞机上还连着另一个控制端
                if (twoGcsDialog == null) twoGcsDialog = presenter.showTwoGcsDialog();
                break;
            case 42: // 飞机信息：Hesper 机型转到它的主界面，链路与图传留给它
                // getClass() equals CameraActivity only for this exact class, so a subclass never
                // hands over; handedOver stops a repeated event 42 from starting a second screen.
                if (AppConfig.droneType == 2 && getClass() == CameraActivity.class && !handedOver) {
                    handedOver = true;
                    startActivity(new Intent(this, HesperCameraActivity.class));
                    finish();
                }
                break;
            case 35:
                FlyControllerEntity e = (FlyControllerEntity) pCenter.getData();
                // Event 35 carries a FlyControllerEntity, whose batteryPercentage fills the
                // battery_value string.
                tvBattery.setText(getString(R.string.battery_value, e.batteryPercentage));
                break;
            default:
                break;
        }
    }

    public ImageFrameSink getFrameSink() {
        return frameSink;
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // While face, gesture or target tracking is on, the shot goes through
                // sendPhotoCommand. Otherwise photoMode 1 starts the countdown and 0 shoots at
                // once.
                if (AppConfig.isFaceTrack || AppConfig.isGestureTrack || AppConfig.isTrackStarted) {
                    presenter.sendPhotoCommand();   // 跟踪中由视觉模块拍照
                } else if (photoMode == 1) {
                    startTimerPhoto();
                } else {
                    presenter.onTakePhotoClick();
                }
                break;
            case R.id.btn_record:
                // Stopping resets the button at once; starting waits for onRecordStartResult to
                // change the label.
                if (AppConfig.isRecording) {
                    presenter.stopRecordIfRunning();
                    stopRecordView();
                } else {
                    presenter.startVideo();
                }
                break;
            case R.id.btn_exit:
                presenter.onExitClick();
                break;
            case R.id.btn_voice: // 语音指令
                // A new pop is made only when none is showing, so taps while it is open do
                // nothing.
                if (voicePop == null || !voicePop.isShowing()) {
                    voicePop = new com.zennevio.drone.dialog.VolumeControllViewPop(this, app, this);
                    voicePop.show(v);
                }
                break;
            default:
                break;
        }
    }

    // ---- CameraView ----
    @Override
    public void setPresenter(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void takeSinglePhoto() {
        // busy stays true until onPhotoResult clears it.
        setBusy(true);
        presenter.onShutter(1);
    }

    @Override
    public void takeBurstPhoto() {
        setBusy(true);
        presenter.onShutter(photoCount);
    }

    @Override
    public void closeConnection(boolean reconnect) {
        presenter.resetCameraState();   // 相机状态回到未连接（录像、定时拍照等）
        // The presenter and controller are detached from the manager before release, so the next
        // CameraActivity finds no controller and builds a fresh one.
        app.connectionManager.setPresenter(null);
        app.connectionManager.setVideoStreamController(null);
        if (videoController != null) {
            videoController.release();
            videoController = null;
        }
        app.connectionManager.close();
    }

    // ---- presenter 回调 ----
    public void onPhotoResult(boolean ok, String path) {
        setBusy(false);
        // Clears both busy and AppConfig.isTakingPhoto, which startTimerPhoto checks before
        // starting a new countdown.
        AppConfig.isTakingPhoto = false;
        tvStatus.setText(ok ? path : "");
    }

    public void onRecordStartResult(boolean ok, String path) {
        // On failure the label goes back to record and isRecording is cleared through
        // stopRecordView.
        if (!ok) {
            stopRecordView();
            return;
        }
        btnRecord.setText(R.string.stop_record);
        tvStatus.setText(path);
    }

    public void onRecordStopResult(boolean ok) {
        stopRecordView();
    }

    public void stopRecordView() {
        btnRecord.setText(R.string.record);
        AppConfig.isRecording = false;
    }

    public void showTargetOverlay(TargetOverlayData data) {
        overlay.show(java.util.Collections.singletonList(toScreen(data.rect)), android.graphics.Color.GREEN);
        // Selecting a target arms btn_track, whose click starts tracking only while
        // isTargetSelected is true; the button stays disabled once tracking has started.
        AppConfig.isTargetSelected = true;
        btnTrack.setEnabled(!AppConfig.isTrackStarted);
    }

    public void showFaceOverlay(FaceOverlayData data) {
        java.util.List<android.graphics.RectF> boxes = new java.util.ArrayList<>();
        // Every face rectangle is mapped with toScreen, and all of them are drawn together in
        // yellow.
        for (android.graphics.Rect r : data.faceData) boxes.add(toScreen(r));
        overlay.show(boxes, android.graphics.Color.YELLOW);
    }

    public void clearOverlay() {
        overlay.clear();
    }

    public void exitRecognize() {
        // exitRecognize and stopRecognize do the same work: recognition state back to 0, then
        // endTargetMode.
        AppConfig.recognizeState = 0;
        endTargetMode();
    }

    public void stopRecognize() {
        AppConfig.recognizeState = 0;
        endTargetMode();
    }

    public void exitControlMode() {
        AppConfig.isRotating = false;
        AppConfig.isInFlyMode = false;
        btnFly.setText(R.string.fly_mode);
    }

    public void hideConnectedViews() {
        // hideConnectedViews and showConnectedViews toggle the same five views in opposite ways.
        llTopBar.setVisibility(View.GONE);
        llRightMenu.setVisibility(View.GONE);
        tvUnconnected.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        btnWifi.setVisibility(View.VISIBLE);
    }

    public void showConnectedViews() {
        llTopBar.setVisibility(View.VISIBLE);
        llRightMenu.setVisibility(View.VISIBLE);
        tvUnconnected.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        btnWifi.setVisibility(View.GONE);
    }

    public void resetFlyViews() {
        tvBattery.setText("");
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** 打开图传：告诉飞机手机的视频端口 */
    public void startPreview() {
        AppConfig.isPreviewing = true;
        AppConfig.isVideoReceiving = true;
        AppConfig.isVideoShowing = true;
        // With no datagram socket the preview flags are still set but openVideo is not called.
        DatagramSocket videoSocket = app.connectionManager.getDatagramSocket();
        if (videoSocket != null) {
            app.droneController.openVideo(videoSocket.getLocalPort());
        }
    }

    public void stopPreview() {
        AppConfig.isVideoReceiving = false;
        AppConfig.isVideoShowing = false;
        app.droneController.closeVideo();
        frameSink.requestDelayedRender(0);
    }

    public void stopFaceTrack() {
        AppConfig.isFaceTrack = false;
        clearOverlay();
        app.droneController.sendTrack(0, (byte) 0);
    }

    public void resetTrackMode() {
        // Clears all four tracking flags but leaves recognizeState alone; callers reset that
        // separately.
        AppConfig.isFaceTrack = false;
        AppConfig.isGestureTrack = false;
        AppConfig.isTargetSelected = false;
        AppConfig.isTrackStarted = false;
    }

    public void setTargetMode(int mode) {
        // targetMode changes only here. btn_dual asks the presenter for the other mode, and the
        // label follows when the presenter calls back.
        targetMode = mode;
        btnDual.setText(mode == 0 ? R.string.single_mode : R.string.dual_mode);
    }

    public void onFirstReport(boolean ok) {
        tvStatus.setText(R.string.network_connect);
        if (!AppConfig.isRecording) {
            app.droneController.requestRecordTime();   // 飞机若还在录像，应答后由 presenter 停掉
        }
    }

    public void setSizeOptionEnabled(boolean enabled) {
        btnSize.setEnabled(enabled);
    }

    public void hideMenus() {
        speedMenu.setVisibility(View.GONE);
    }

    public void startAutoLand() {
        // startAutoLand and startLand differ only in the status text; both call
        // commandSender.land.
        tvStatus.setText(R.string.auto_landing);
        app.commandSender.land();
    }

    public void startLand() {
        tvStatus.setText(R.string.landing);
        app.commandSender.land();
    }

    public void setPhotoCount(int count) {
        photoCount = count;
        Button photo = (Button) findViewById(R.id.btn_take_photo);
        // For example, a count of 3 shows take_photo_burst with 3, while 1 or less shows the plain
        // label.
        if (count > 1) photo.setText(getString(R.string.take_photo_burst, count));
        else photo.setText(R.string.take_photo);
    }

    public void onTrackShutter() {
        setBusy(true);
        clearOverlay();
        btnTrack.setEnabled(false);
    }

    public void onTrackStart() {
        tvStatus.setText(R.string.tracking);
        btnTrack.setEnabled(false);
    }

    public void clearTrackTarget() {
        clearOverlay();
        btnTrack.setEnabled(false);
    }

    // ---- BaseCameraActivity（语音指令） ----
    @Override
    public void onCameraModeChanged(int mode) {
    }

    @Override
    public void takePhoto() {
        // The voice-command path shoots like a tap in normal mode, without the countdown or the
        // tracking checks.
        presenter.onTakePhotoClick();
    }

    @Override
    public void showWarningTip(String tip) {
        new com.zennevio.drone.dialog.TipsPop(this, tip).show();
    }

    // ---- 拍照、录像、跟踪、飞行与其余控件（底栏） ----
    private final android.os.Handler handler = new android.os.Handler();
    private com.zennevio.drone.widgets.TrackOverlayView overlay;
    private View bottomBar, speedMenu, btnWifi;
    private Button btnSize, btnSound, btnTrack, btnDual, btnFly, btnSpeed, btnPhotoMode;
    private TextView tvCountdown;
    /** 拍照模式：0 普通，1 定时（按拍照键后倒数 3 秒） */
    private int photoMode;
    private int targetMode, timerCount;

    private void initControls() {
        overlay = (com.zennevio.drone.widgets.TrackOverlayView) findViewById(R.id.overlay);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        speedMenu = findViewById(R.id.ll_speed_menu);
        btnWifi = findViewById(R.id.btn_wifi);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
        btnPhotoMode = (Button) findViewById(R.id.btn_photo_mode);
        btnSize = (Button) findViewById(R.id.btn_size);
        btnSound = (Button) findViewById(R.id.btn_sound);
        btnTrack = (Button) findViewById(R.id.btn_track);
        btnDual = (Button) findViewById(R.id.btn_dual);
        btnFly = (Button) findViewById(R.id.btn_fly);
        btnSpeed = (Button) findViewById(R.id.btn_speed);
        btnSpeed.setText(getString(R.string.speed, 1));
        // The shutter-mute preference defaults to false, so the first label is sound_on.
        boolean muted = (Boolean) com.zennevio.drone.utils.PrefsUtils.get(this, "isphotomute", false);
        btnSound.setText(muted ? R.string.sound_off : R.string.sound_on);
        int[] ids = {R.id.btn_wifi, R.id.btn_photo_mode, R.id.btn_size, R.id.btn_sound,
                R.id.btn_face, R.id.btn_gesture, R.id.btn_target, R.id.btn_track,
                R.id.btn_dual, R.id.btn_fly, R.id.btn_speed, R.id.btn_speed1,
                R.id.btn_speed2, R.id.btn_speed3, R.id.btn_land, R.id.btn_more};
        // Every bottom-bar button shares the controls listener, which branches on the view id.
        for (int id : ids) {
            findViewById(id).setOnClickListener(controls);
        }
        // Starts the ticker one second from now; it reposts itself until onDestroy removes the
        // callbacks.
        handler.postDelayed(ticker, 1000);
    }

    /**
     * A field initialiser, so the listener exists before onCreate calls initControls.
     */
    private final View.OnClickListener controls = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_wifi) {
                presenter.openWifiSettings();
            } else if (id == R.id.btn_photo_mode) {
                // Flips between 0 and 1, and the presenter is told each time.
                photoMode = 1 - photoMode;
                btnPhotoMode.setText(photoMode == 1 ? R.string.photo_mode_timer : R.string.photo_mode_normal);
                presenter.onPhotoModeChanged(photoMode);
            } else if (id == R.id.btn_size || id == R.id.btn_more) {
                presenter.openMoreFunctions();   // 照片尺寸等相机参数在「更多功能」里
            } else if (id == R.id.btn_sound) {
                // Reads the stored value and inverts it; saveShutterMute gets the new value and
                // the label follows it.
                boolean muted = !(Boolean) com.zennevio.drone.utils.PrefsUtils.get(CameraActivity.this, "isphotomute", false);
                presenter.saveShutterMute(muted);
                btnSound.setText(muted ? R.string.sound_off : R.string.sound_on);
            } else if (id == R.id.btn_face || id == R.id.btn_gesture) {
                boolean face = id == R.id.btn_face;
                // Tapping the button of the mode already on stops tracking and clears both flags.
                // Otherwise any target recognition is ended, every track flag is cleared, and
                // exactly one of face or gesture is set before the command goes out.
                if (face ? AppConfig.isFaceTrack : AppConfig.isGestureTrack) {
                    stopFaceTrack();
                    AppConfig.isGestureTrack = false;
                } else {
                    if (AppConfig.recognizeState != 0) stopRecognize();
                    resetTrackMode();
                    AppConfig.isFaceTrack = face;
                    AppConfig.isGestureTrack = !face;
                    presenter.sendFaceTrackCommand();
                }
            } else if (id == R.id.btn_target) {
                // State 0 starts recognition; any other state, 1 or 2, ends it through
                // stopRecognize.
                if (AppConfig.recognizeState == 0) {
                    resetTrackMode();
                    AppConfig.recognizeState = 1;   // 识别中：飞机的视觉模块发来目标框
                    presenter.resetModule();
                } else {
                    stopRecognize();
                }
            } else if (id == R.id.btn_track) {
                // Ignored until showTargetOverlay has marked a target as selected.
                if (AppConfig.isTargetSelected) {
                    AppConfig.isTrackStarted = true;
                    AppConfig.recognizeState = 2;   // 跟踪识别到的目标
                    presenter.sendFaceTrackCommand();
                }
            } else if (id == R.id.btn_dual) {
                presenter.onModeSwitch(targetMode == 0 ? 1 : 0);
            } else if (id == R.id.btn_fly) {
                presenter.enterFlyMode();
                btnFly.setText(R.string.fly_mode_on);
            } else if (id == R.id.btn_speed) {
                // Toggles the speed menu; picking a speed hides it again.
                speedMenu.setVisibility(speedMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else if (id == R.id.btn_speed1 || id == R.id.btn_speed2 || id == R.id.btn_speed3) {
                // btn_speed1 to btn_speed3 map to speeds 1 to 3, which also label btn_speed.
                int speed = id == R.id.btn_speed1 ? 1 : id == R.id.btn_speed2 ? 2 : 3;
                presenter.setSpeed(speed);
                btnSpeed.setText(getString(R.string.speed, speed));
                hideMenus();
            } else if (id == R.id.btn_land) {
                presenter.onLandingClick();
            }
        }
    };

    /** 目标识别/跟踪结束：清掉框，停飞机的视觉模块 */
    private void endTargetMode() {
        AppConfig.isTargetSelected = false;
        AppConfig.isTrackStarted = false;
        clearOverlay();
        btnTrack.setEnabled(false);
        app.droneController.stopModules();
    }

    /** 视频坐标 → 屏幕坐标（与图传画面相同的缩放，iv_fpv 的图像矩阵） */
    private android.graphics.RectF toScreen(android.graphics.Rect r) {
        ImageView fpv = (ImageView) findViewById(R.id.iv_fpv);
        android.graphics.RectF f = new android.graphics.RectF(r);
        // For example, with a 2x image matrix and no translation, rect (10, 20, 110, 70) maps to
        // (20, 40, 220, 140).
        fpv.getImageMatrix().mapRect(f);
        // The image matrix excludes the view's padding, so padding is added after mapping; 8 px of
        // padding moves the example to (28, 48, 228, 148).
        f.offset(fpv.getPaddingLeft(), fpv.getPaddingTop());
        return f;
    }

    /** 定时拍照：倒数 3 秒后拍 */
    private void startTimerPhoto() {
        // A countdown already running or a photo in progress makes the tap do nothing.
        if (AppConfig.isTimerPhoto || AppConfig.isTakingPhoto) return;
        AppConfig.isTimerPhoto = true;
        presenter.onPhotoModeChanged(photoMode);
        // timerTick shows 3, 2 and 1 a second apart and shoots on its fourth run, about 3 s after
        // the tap.
        timerCount = 3;
        tvCountdown.setVisibility(View.VISIBLE);
        handler.post(timerTick);
    }

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!AppConfig.isTimerPhoto) {          // 断开或回到界面时已取消
                tvCountdown.setVisibility(View.GONE);
                return;
            }
            // timerCount-- shows the old value, so 1 is the last digit; the next run finds 0 and
            // falls through to the shot.
            if (timerCount > 0) {
                tvCountdown.setText(String.valueOf(timerCount--));
                handler.postDelayed(this, 1000);
                return;
            }
            tvCountdown.setVisibility(View.GONE);
            setBusy(true);
            presenter.onTimerPhotoTick(photoCount);
            // The flag is cleared only after the shot is requested, and the presenter is then told
            // the mode again.
            AppConfig.isTimerPhoto = false;
            presenter.onPhotoModeChanged(photoMode);
        }
    };

    /** 每秒：录像时间（手机计时）；断开时交给 presenter 做定时检查 */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (AppConfig.isRecording) {
                // Recording time comes from getRecordSeconds, converted to milliseconds for
                // formatDuration.
                tvStatus.setText(com.zennevio.drone.utils.DateUtils.formatDuration(app.droneController.getRecordSeconds() * 1000));
            }
            // While disconnected, the presenter gets periodicCheck once per second.
            if (!AppConfig.isConnected) {
                presenter.periodicCheck();
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable wifiWarning = new Runnable() {
        @Override
        public void run() {
            presenter.showWifiWarning();
        }
    };

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; the presenter shows the exit confirmation
        // instead.
        presenter.showExitDialog(R.string.exit_app_confirm);
    }
}
