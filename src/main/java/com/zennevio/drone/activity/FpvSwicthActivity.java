/*
 * Lets the user pick one of three FPV video resolutions, shows a mark on the chosen row and closes
 * after a choice. onCreate binds the views, asks the camera manager for the FPV state and shows
 * the choice stored under "fpv_value". An enabled tap sets CameraSettings.fpvMode, saves the
 * preference, posts a mode-specific event and then event 41, and finishes the screen. Event 40
 * redraws the mark and preference from CameraBaseParamModel's FPV byte. Preference values run from
 * 1 to 3, while fpvMode and the FPV byte run from 0 to 2.
 */
package com.zennevio.drone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.config.CameraSettings;
import com.zennevio.drone.bean.CameraBaseParamModel;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.manager.ActivityManager;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for choosing the FPV resolution. Taps take effect while the link is up (already open, or
 * an event with code 2) and stop after an event with code 8.
 */
public class FpvSwicthActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.commom)
    TextView commom;
    @Bind(R.id.iv_fpv_low)
    ImageView ivFpvLow;
    @Bind(R.id.rl_fpv_low)
    RelativeLayout rlFpvLow;
    @Bind(R.id.iv_fpv_high)
    ImageView ivFpvHigh;
    @Bind(R.id.rl_fpv_high)
    RelativeLayout rlFpvHigh;
    @Bind(R.id.iv_fpv_bad)
    ImageView ivFpvBad;
    @Bind(R.id.rl_fpv_bad)
    RelativeLayout rlFpvBad;
    /**
     * Set in onCreate and used for its cameraManager.
     */
    MyApplication app;
    /**
     * Starts as the link state, so taps do nothing until the drone is connected (event 2).
     */
    private boolean clickEnabled = AppConfig.droneConnected;


    private boolean isClickEnabled() {
        return clickEnabled;
    }

    private void initViews() {
        rlFpvLow.setOnClickListener(this);
        rlFpvHigh.setOnClickListener(this);
        rlFpvBad.setOnClickListener(this);
        // This listener replaces the activity listener set on the high row above, so high-row taps
        // log an extra line before reaching the same onClick.
        rlFpvHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("CameraSetting111", "click 00");
                FpvSwicthActivity.this.onClick(v);
            }
        });

        // Defaults to 1 when nothing is stored. A value outside 1 to 3 matches no case and leaves
        // all three marks as the layout declares them.
        int value = (int) PrefsUtils.get(this, "fpv_value", 1);

        switch (value) {
            case 1://1-VGA 2-720 3-320
                ivFpvLow.setVisibility(View.VISIBLE);
                ivFpvHigh.setVisibility(View.GONE);
                ivFpvBad.setVisibility(View.GONE);
                break;
            case 2:
                ivFpvLow.setVisibility(View.GONE);
                ivFpvBad.setVisibility(View.GONE);
                ivFpvHigh.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivFpvLow.setVisibility(View.GONE);
                ivFpvBad.setVisibility(View.VISIBLE);
                ivFpvHigh.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick({R.id.back})
    public void back2CameraActivity() {
        // Closes this screen by class through ActivityManager.
        ActivityManager.getInstance().finishActivity(FpvSwicthActivity.class);
    }

    @Override
    public void onClick(View v) {
        LogUtils.d("CameraSetting111", "click");
        switch (v.getId()) {
            case R.id.rl_fpv_low:
                // Example: tapping the low row saves preference 1, sets fpvMode 0 and posts 37
                // then 41. The high row maps to 2, 1 and 38, and the 320 row maps to 3, 2 and 43.
                // Each case is ignored while clickEnabled is false.
                if (isClickEnabled()) {
                    ivFpvLow.setVisibility(View.VISIBLE);
                    ivFpvHigh.setVisibility(View.GONE);
                    ivFpvBad.setVisibility(View.GONE);
                    PrefsUtils.put(this, "fpv_value", 1);

                    CameraSettings.fpvMode = 0;
                    LogUtils.d("CameraSetting111", "VGA");

                    EventBus.getDefault().post(new EventCenter(37));
                    EventBus.getDefault().post(new EventCenter(41));
                    back2CameraActivity();
                }
                break;
            case R.id.rl_fpv_high:
                if (isClickEnabled()) {
                    CameraSettings.fpvMode = 1;

                    ivFpvLow.setVisibility(View.GONE);
                    ivFpvBad.setVisibility(View.GONE);
                    ivFpvHigh.setVisibility(View.VISIBLE);
                    PrefsUtils.put(this, "fpv_value", 2);

                    EventBus.getDefault().post(new EventCenter(38));
                    EventBus.getDefault().post(new EventCenter(41));
                    back2CameraActivity();
                    LogUtils.d("CameraSetting111", "720");
                }
                break;
            case R.id.rl_fpv_bad:
                if (isClickEnabled()) {
                    CameraSettings.fpvMode = 2;
                    LogUtils.d("CameraSetting111", "320");
                    ivFpvLow.setVisibility(View.GONE);
                    ivFpvBad.setVisibility(View.VISIBLE);
                    ivFpvHigh.setVisibility(View.GONE);
                    PrefsUtils.put(this, "fpv_value", 3);
                    EventBus.getDefault().post(new EventCenter(43));
                    EventBus.getDefault().post(new EventCenter(41));
                    back2CameraActivity();
                }
                break;
        }


    }

    @Override
    protected void handleEvent(EventCenter pCenter) {
        byte temp;
        int msgType = pCenter.getEventCode();
        pCenter.getData();
        switch (msgType) {
            case 2:
                // The current value is not checked, so a repeated 2 or 8 simply sets the same
                // state again.
                clickEnabled = true;
                break;
            case 8:
                clickEnabled = false;
                break;
            case 40:
                // The FPV byte uses 0 to 2 like fpvMode, so it is mapped to preferences 1 to 3.
                // Any other value changes neither the marks nor the stored preference.
                temp = CameraBaseParamModel.getInstance().FPV;
                LogUtils.d("CameraSetting111", "receive message:" + temp);
                if (temp == 0) {
                    ivFpvLow.setVisibility(View.VISIBLE);
                    ivFpvHigh.setVisibility(View.GONE);
                    ivFpvBad.setVisibility(View.GONE);
                    PrefsUtils.put(this, "fpv_value", 1);
                } else if (temp == 1) {
                    ivFpvLow.setVisibility(View.GONE);
                    ivFpvBad.setVisibility(View.GONE);
                    ivFpvHigh.setVisibility(View.VISIBLE);
                    PrefsUtils.put(this, "fpv_value", 2);
                } else if (temp == 2) {
                    ivFpvLow.setVisibility(View.GONE);
                    ivFpvBad.setVisibility(View.VISIBLE);
                    ivFpvHigh.setVisibility(View.GONE);
                    PrefsUtils.put(this, "fpv_value", 3);
                }
                break;
        }
    }

    @Override
    protected boolean needsEventBus() {
        // Forces registration whatever the base class hooks return, so handleEvent receives the
        // link and FPV events.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpv);
        // Binding has to follow setContentView so the binder can find the views. initViews comes
        // after it because it uses the bound fields.
        ButterKnife.bind(this);
        app = (MyApplication) getApplication();

        // initViews first shows the stored preference, and a later event 40 replaces it with the
        // camera's reported value.
        app.cameraManager.requestFpvState();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This nulls the view fields after the base onDestroy has already unregistered from
        // EventBus, so handleEvent can no longer reach them.
        ButterKnife.unbind(this);
    }
}
