package com.zennevio.drone.activity;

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
import com.zennevio.drone.bean.ZDOverlayData2;
import com.zennevio.drone.bean.ZOOverlayData1;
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
    public MaterialDialog twoGcsDialog;

    private CameraPresenter presenter;
    private VideoStreamController videoController;
    private ImageFrameSink frameSink;

    private View llTopBar, llRightMenu, tvUnconnected;
    private TextView tvBattery, tvStatus;
    private Button btnRecord;
    private int photoCount = 1;
    private boolean busy;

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
        frameSink = new ImageFrameSink((ImageView) findViewById(R.id.iv_fpv));

        new CameraPresenterImpl(this);
        presenter.initSound();
        presenter.applyVibrateSetting();
        presenter.registerNetStateReceiver();
        hideConnectedViews();

        // 控制链路与图传
        app.connectionManager.setPresenter(presenter);
        if (!app.connectionManager.isStarted()) {
            app.connectionManager.start();
        }
        videoController = new VideoStreamController();
        videoController.setSink(frameSink);
        app.connectionManager.setVideoStreamController(videoController);
        videoController.start(app);
        videoController.setSurfaceReady(true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        presenter.unregisterNetStateReceiver();
        presenter.releaseSound();
        closeConnection(false);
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
            case 35:
                FlyControllerEntity e = (FlyControllerEntity) pCenter.getData();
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
                presenter.onTakePhotoClick();
                break;
            case R.id.btn_record:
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
        tvStatus.setText(ok ? path : "");
    }

    public void onRecordStartResult(boolean ok, String path) {
        btnRecord.setText(R.string.stop_record);
        tvStatus.setText(path);
    }

    public void onRecordStopResult(boolean ok) {
        stopRecordView();
    }

    public void stopRecordView() {
        btnRecord.setText(R.string.record);
    }

    public void showTargetOverlay(ZDOverlayData2 data) {
    }

    public void showFaceOverlay(ZOOverlayData1 data) {
    }

    public void clearOverlay() {
    }

    public void exitRecognize() {
        AppConfig.recognizeState = 0;
    }

    public void stopRecognize() {
        AppConfig.recognizeState = 0;
    }

    public void exitControlMode() {
        AppConfig.isRotating = false;
        AppConfig.isInFlyMode = false;
    }

    public void hideConnectedViews() {
        llTopBar.setVisibility(View.GONE);
        llRightMenu.setVisibility(View.GONE);
        tvUnconnected.setVisibility(View.VISIBLE);
    }

    public void showConnectedViews() {
        llTopBar.setVisibility(View.VISIBLE);
        llRightMenu.setVisibility(View.VISIBLE);
        tvUnconnected.setVisibility(View.GONE);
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
    }

    public void resetTrackMode() {
        AppConfig.isFaceTrack = false;
        AppConfig.isGestureTrack = false;
        AppConfig.isTargetSelected = false;
        AppConfig.isTrackStarted = false;
    }

    public void setTargetMode(int mode) {
    }

    public void onFirstReport(boolean ok) {
        tvStatus.setText(R.string.network_connect);
    }

    public void setSizeOptionEnabled(boolean enabled) {
    }

    public void hideMenus() {
    }

    public void startAutoLand() {
        app.commandSender.land();
    }

    public void startLand() {
        app.commandSender.land();
    }

    public void setPhotoCount(int count) {
        photoCount = count;
    }

    public void onTrackShutter() {
    }

    public void onTrackStart() {
    }

    public void clearTrackTarget() {
    }

    // ---- BaseCameraActivity（语音指令） ----
    @Override
    public void onCameraModeChanged(int mode) {
    }

    @Override
    public void takePhoto() {
        presenter.onTakePhotoClick();
    }

    @Override
    public void showWarningTip(String tip) {
        new com.zennevio.drone.dialog.TipsPop(this, tip).show();
    }
}
