/*
 * Adds a short-video button and an orbit-preparation panel on top of the main camera screen.
 * onCreate runs the parent setup, sets droneType to 2 and lays the overlay over the parent's
 * content. It then hands the stretch views to a StretchVideoController and receives that
 * controller's callbacks at the bottom of the class. handleEvent keeps the latest event-35 report,
 * so the orbit button can copy the aircraft's position into GlobalState before the panel opens.
 * onDestroy unregisters the controller from the bus before the parent's teardown.
 */
package com.zennevio.drone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.config.state.GlobalState;
import com.zennevio.drone.flight.StretchVideoController;

/**
 * Hesper 机型的主相机界面：在主界面（含语音指令）之上加拉伸短视频和绕行准备
 */
public class HesperCameraActivity extends CameraActivity {

    private StretchVideoController stretchController;
    private View btnShortVideo, btnVoice, orbitPanel;
    /**
     * Most recent flight-controller report. It is null until the first event 35 arrives, and the
     * orbit button copies no target while it is null.
     */
    private FlyControllerEntity lastReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.droneType = 2;
        View overlay = getLayoutInflater().inflate(R.layout.layout_hesper_camera, null);
        // addContentView layers the full-screen overlay on top of the content the parent already
        // set, instead of replacing it.
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnVoice = findViewById(R.id.btn_voice);
        btnShortVideo = findViewById(R.id.btn_short_video);
        orbitPanel = findViewById(R.id.fl_orbit);
        btnShortVideo.setOnClickListener(this);
        findViewById(R.id.btn_orbit).setOnClickListener(this);
        stretchController = new StretchVideoController(app, this, (ImageView) findViewById(R.id.iv_stretch),
                (TextView) findViewById(R.id.tv_record_route), (TextView) findViewById(R.id.tv_stretch_time),
                (TextView) findViewById(R.id.tv_tuichu));
    }

    @Override
    protected void onDestroy() {
        stretchController.unregisterBus();
        super.onDestroy();
    }

    @Override
    protected void handleEvent(EventCenter pCenter) {
        // Event 35 is assumed to carry a FlyControllerEntity for the cast. Every event still
        // reaches the parent afterwards.
        if (pCenter.getEventCode() == 35) {
            lastReport = (FlyControllerEntity) pCenter.getData();
        }
        super.handleEvent(pCenter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_short_video:
                // 拉伸短视频：先提示，确认后选时长与角度
                AppConfig.shortVideoType = 0;
                btnShortVideo.setSelected(true);
                stretchController.showShortVideoTip();
                break;
            case R.id.btn_orbit:
                // 以飞机当前位置和高度为绕行目标点，显示半径/高度准备图
                if (orbitPanel.getVisibility() != View.VISIBLE && lastReport != null) {
                    GlobalState.targetLat = lastReport.uavLat;
                    GlobalState.targetLng = lastReport.uavLng;
                    // Raw height is divided by 10 as a float; for example, 125 becomes 12.5.
                    GlobalState.targetHeight = lastReport.height / 10f;
                    GlobalState.baseHeight = 0;
                }
                orbitPanel.setVisibility(orbitPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    // ---- StretchVideoController 回调 ----
    public void onStretchDialogClosed() {
        btnShortVideo.setSelected(false);
    }

    /** 0 短视频进行中（不能再开），1 普通 */
    public void setShortVideoState(int state) {
        // Only state 1 enables the button. Any other value disables it, not just 0.
        btnShortVideo.setEnabled(state == 1);
    }

    /** 录制中语音指令不可用 */
    public void setShortVideoRecording(boolean recording) {
        btnVoice.setEnabled(!recording);
    }
}
