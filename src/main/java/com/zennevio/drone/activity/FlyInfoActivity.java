/*
 * Shows live flight-controller telemetry, version numbers and fly state on one screen, and starts
 * the stick controllers for the current device type. onCreate inflates the layout, binds views,
 * fetches the application and starts the controllers; onDestroy stops them. Bus events drive the
 * display: code 35 redraws the telemetry panel, code 107 stores the fly state and updates rest
 * time and distance, and code 210 reports a clear result as a toast. Fly state from event 107 is
 * shared state and appears only on the next code-35 redraw. The onSend and onClear handlers send
 * factory-debug values and clear requests through the application's droneManager.
 */
package com.zennevio.drone.activity;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.activity.BaseCameraActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FacDebugBean;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.bean.ZOWarningMdel;
import com.zennevio.drone.flight.ThrottleController;
import com.zennevio.drone.flight.SafeRockerController;
import com.zennevio.drone.flight.SensorController;
import com.zennevio.drone.flight.rocker.RockerRelativeLayout;
import com.zennevio.drone.flight.rocker.RockerSafeView;
import com.zennevio.drone.flight.rocker.RockerView;
import com.zennevio.drone.flight.somatosensory.SomatosensoryView;
import com.zennevio.drone.manager.ActivityManager;
import com.zennevio.drone.utils.DeviceTypeUtils;
import com.zennevio.drone.utils.FlyStateUtils;
import com.zennevio.drone.utils.ToastUtils;

public class FlyInfoActivity extends BaseCameraActivity {

    @Bind(R.id.rl_sensor_mode)
    LinearLayout rlSensorMode;
    @Bind(R.id.sensor_mode_menu)
    ImageView sensorModeMenu;
    @Bind(R.id.sensor_mode_menu2)
    ImageView sensorModeMenu2;
    @Bind(R.id.rl_sensor_touch_height)
    RelativeLayout rlSensorTouchHeight;
    @Bind(R.id.rl_sensor_touch_height2)
    RelativeLayout rlSensorTouchHeight2;
    @Bind(R.id.rl_sensor_mode_menu_area)
    RelativeLayout rlSensorModeMenuArea;
    @Bind(R.id.rl_sensor_mode_menu_area2)
    RelativeLayout rlSensorModeMenuArea2;
    @Bind(R.id.rrl_throttle_left)
    RockerRelativeLayout rrlThrottleLeft;
    @Bind(R.id.rv_throttle_right)
    RockerView rvThrottleRight;
    @Bind(R.id.rrl_throttle_right)
    RockerRelativeLayout rrlThrottleRight;
    /**
     * The private TextViews below are looked up by hand in findViews, not by ButterKnife.
     * updateFlyInfo and onEvent write to them, so findViews must run before the first event
     * arrives.
     */
    private TextView searchStarNumValue;//搜星数量
    private TextView longitudeValue;//经度
    private TextView latitudeValue;//纬度
    private TextView gpsVelXValue;
    private TextView gpsVelYValue;
    private TextView headingAngleValue;//航向角
    private TextView homeDistanceValue;//起始点距离
    private TextView flyHeight;//飞行高度
    private TextView takeoffTimeValue;//飞行时间
    private TextView voltageValue;//电压
    private TextView shockValue;//震动
    private TextView swashValue;//晃动
    private TextView attitudeAngleValue;//姿态
    private TextView closeButton;//关闭
    private TextView flyStateText;//飞行状态
    private TextView uavVersionTypeValue;//版本信息
    private TextView uavVersionNumber;
    private TextView versionType0;
    private TextView versionType1;
    private TextView versionType2;
    private TextView versionType3;
    private TextView versionType4;
    private TextView versionType5;
    private TextView versionType6;
    private TextView versionType7;
    private TextView versionType8;

    private TextView xekfVelX;
    private TextView xekfVelY;
    private TextView xekfVelD;
    private TextView ztwVersionNumber;
    private TextView batteryVersion;
    private TextView shortCircuitCount;
    private TextView restTime;
    private TextView restDistance;
    @Bind(R.id.sv_controll_left)
    SomatosensoryView svControllLeft;
    @Bind(R.id.rv_throttle_left)
    RockerView rvThrottleLeft;
    @Bind(R.id.rsv_left)
    RockerSafeView rsvLeft;
    @Bind(R.id.rsv_right)
    RockerSafeView rsvRight;
    @Bind(R.id.rl_touch_mode)
    RelativeLayout rlTouchMode;
    @Bind(R.id.ll_rocker_mode)
    LinearLayout llRockerMode;
    @Bind(R.id.ll_safe_rocker_area)
    LinearLayout safeRockerArea;
    /**
     * Created in setupControllers and stopped and nulled by stopControllers. A null value means no
     * controller of that kind is running.
     */
    private SensorController sensorController;
    private SensorManager sensorManager;
    private ThrottleController throttleController;
    private SafeRockerController safeRockerController;
    private EditText testInput1;
    private EditText testInput2;
    private EditText testInput3;
    private EditText testInput4;
    /**
     * Read from DeviceTypeUtils in setupControllers. It chooses both AppConfig.productType and
     * which control panel is visible.
     */
    private int deviceType;


    /**
     * 飞机状态
     */
    private int flyStateCode;
    /**
     * Set by initApplication. setupControllers, onSend and onClear all use it, so it must be
     * assigned before any of them runs.
     */
    MyApplication myApplication;
    private LinearLayout someBtnLayout;
    @Bind(R.id.ll_rocker)
    View ll_rocker;
    @Bind(R.id.view_cali_pop)
    View view_cali_pop;
    @Bind(R.id.btn_on_off)
    TextView btn_on_off;

    /**
     * The order matters. The layout must be set before bind and findViews can find views, and
     * initApplication must run before setupControllers because the controllers are built with
     * myApplication.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_info);
        ButterKnife.bind(this);
        findViews();
        initApplication();
        setupControllers();
    }


    /**
     * Controllers are stopped before super.onDestroy, while the bound views they were given are
     * still set. The views are unbound last.
     */
    @Override
    protected void onDestroy() {
        stopControllers();
        super.onDestroy();
        ButterKnife.unbind(this);
    }


    /**
     * Maps version types 0 to 8 to string resources. Any other value, including types 9 to 11,
     * which setVersionText does handle, gives an empty label.
     */
    private String getVersionTypeText(int versionType) {
        switch (versionType) {
            case 0:
                return ToastUtils.getString(R.string.version_type_0);
            case 1:
                return ToastUtils.getString(R.string.version_type_1);
            case 2:
                return ToastUtils.getString(R.string.version_type_2);
            case 3:
                return ToastUtils.getString(R.string.version_type_3);
            case 4:
                return ToastUtils.getString(R.string.version_type_4);
            case 5:
                return ToastUtils.getString(R.string.version_type_5);
            case 6:
                return ToastUtils.getString(R.string.version_type_6);
            case 7:
                return ToastUtils.getString(R.string.version_type_7);
            case 8:
                return ToastUtils.getString(R.string.version_type_8);
            default:
                return "";
        }
    }

    /**
     * Routes one version value to the view for its type. Each telemetry frame carries a single
     * type in reserved1, so the fields fill in one by one as frames with different types arrive.
     * An unknown type changes nothing.
     */
    private void setVersionText(int versionType, String versionNum) {
        switch (versionType) {
            case 0:
                versionType0.setText(versionNum);
                break;
            case 1:
                versionType1.setText(versionNum);
                break;
            case 2:
                versionType2.setText(versionNum);
                break;
            case 3:
                versionType3.setText(versionNum);
                break;
            case 4:
                versionType4.setText(versionNum);
                break;
            case 5:
                versionType5.setText(versionNum);
                break;
            case 6:
                versionType6.setText(versionNum);
                break;
            case 7:
                versionType7.setText(versionNum);
                break;
            case 8:
                versionType8.setText(versionNum);
                break;
            case 9:
                ztwVersionNumber.setText(versionNum);
                break;
            case 10:
                batteryVersion.setText(versionNum);
                break;
            case 11:
                // versionNum is version + 20150000, built by updateFlyInfo, so subtracting it back
                // gives the raw version. For example, "20150042" gives 42. Long arithmetic keeps
                // the subtraction from overflowing.
                long shortCount = Long.parseLong(versionNum) - 20150000L;
                shortCircuitCount.setText(String.valueOf(shortCount));
                break;
        }
    }

    /**
     * Toggles between the button panel and the rocker area so that exactly one of them is visible.
     * The button text becomes 显示 ("show") when the panel is hidden and 隐藏 ("hide") when it is
     * shown. It takes a View so it matches the click-handler signature.
     */
    public void onShow(View view) {
        if (someBtnLayout.getVisibility() == View.VISIBLE) {
            someBtnLayout.setVisibility(View.GONE);
            ll_rocker.setVisibility(View.VISIBLE);
            btn_on_off.setText("显示");
        } else {
            someBtnLayout.setVisibility(View.VISIBLE);
            ll_rocker.setVisibility(View.GONE);
            btn_on_off.setText("隐藏");
        }
    }

    /**
     * Stops each running controller and nulls the reference, so calling this again, or after
     * setupControllers failed partway, does no double stop.
     */
    private void stopControllers() {
        if (sensorController != null) {
            sensorController.stop();
            sensorController = null;
        }
        if (throttleController != null) {
            throttleController.stop();
            throttleController = null;
        }
        if (safeRockerController != null) {
            safeRockerController.stop();
            safeRockerController = null;
        }
    }

    /**
     * All three controllers are always created and started whatever the device type; the mode
     * methods at the end only choose which panel is visible. The calibration popup starts hidden.
     */
    private void setupControllers() {
        view_cali_pop.setVisibility(View.GONE);
        deviceType = DeviceTypeUtils.getDeviceType();
        // Device type 3 sets productType 129, and every other type sets 116. This is a global
        // written on every call.
        if (deviceType == 3) {
            AppConfig.productType = 129;
        } else {
            AppConfig.productType = 116;
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Stop any existing controllers before replacing them, so a repeated call never leaves two
        // running on the same views and sensors.
        stopControllers();
        sensorController = new SensorController(myApplication, this, sensorManager,
                sensorModeMenu, sensorModeMenu2,
                rlSensorTouchHeight, rlSensorTouchHeight2,
                rlSensorModeMenuArea, rlSensorModeMenuArea2,
                null, null, svControllLeft);
        sensorController.start();
        throttleController = new ThrottleController(myApplication, this,
                rrlThrottleLeft, rrlThrottleRight, rvThrottleLeft, rvThrottleRight);
        throttleController.start();
        safeRockerController = new SafeRockerController(myApplication, rsvLeft, rsvRight, this);
        safeRockerController.start();
        // Type 1 shows the sensor panel, type 3 the safe-rocker panel, and any other value the
        // plain rocker panel.
        if (deviceType == 1) {
            showSensorMode();
        } else if (deviceType == 3) {
            showSafeRockerMode();
        } else {
            showRockerMode();
        }
    }

    /**
     * Each of the three mode methods hides the touch-mode layout and leaves exactly one of the
     * remaining three panels visible.
     */
    private void showSensorMode() {
        rlTouchMode.setVisibility(View.GONE);
        rlSensorMode.setVisibility(View.VISIBLE);
        llRockerMode.setVisibility(View.GONE);
        safeRockerArea.setVisibility(View.GONE);
    }

    private void showRockerMode() {
        rlTouchMode.setVisibility(View.GONE);
        rlSensorMode.setVisibility(View.GONE);
        llRockerMode.setVisibility(View.VISIBLE);
        safeRockerArea.setVisibility(View.GONE);
    }

    private void showSafeRockerMode() {
        rlTouchMode.setVisibility(View.GONE);
        rlSensorMode.setVisibility(View.GONE);
        llRockerMode.setVisibility(View.GONE);
        safeRockerArea.setVisibility(View.VISIBLE);
    }


    /**
     * A missing id here would leave a field null and make the later setText or setOnClickListener
     * calls throw, so this list must match activity_flight_info.
     */
    private void findViews() {
        someBtnLayout = (LinearLayout) findViewById(R.id.some_btn);
        xekfVelX = (TextView) findViewById(R.id.tv_xekf_velx);
        xekfVelY = (TextView) findViewById(R.id.tv_xekf_vely);
        xekfVelD = (TextView) findViewById(R.id.tv_xekf_veld);
        searchStarNumValue = (TextView) findViewById(R.id.textView_SearchStarNum_Value);
        longitudeValue = (TextView) findViewById(R.id.textView_Longitude_Value);
        latitudeValue = (TextView) findViewById(R.id.textView_Latitude_Value);
        gpsVelXValue = (TextView) findViewById(R.id.textView_GPSVelx_Value);
        gpsVelYValue = (TextView) findViewById(R.id.textView_GPSVely_Value);
        uavVersionNumber = (TextView) findViewById(R.id.uav_version_number);
        ztwVersionNumber = (TextView) findViewById(R.id.ztw_version_number);
        batteryVersion = (TextView) findViewById(R.id.tv_battery_version);
        shortCircuitCount = (TextView) findViewById(R.id.short_circuit_count);
        restTime = (TextView) findViewById(R.id.tv_rest_time);
        restDistance = (TextView) findViewById(R.id.tv_rest_distance);
        headingAngleValue = (TextView) findViewById(R.id.textView_HeadingAngle_Value);
        attitudeAngleValue = (TextView) findViewById(R.id.tv_attitude_agnle);
        homeDistanceValue = (TextView) findViewById(R.id.textView_HomeDistance_Value);
        flyHeight = (TextView) findViewById(R.id.tv_fly_height);
        flyStateText = (TextView) findViewById(R.id.tv_flystate);
        takeoffTimeValue = (TextView) findViewById(R.id.tv_takeoffTime);
        voltageValue = (TextView) findViewById(R.id.tv_voltage);
        shockValue = (TextView) findViewById(R.id.tv_shock);
        swashValue = (TextView) findViewById(R.id.tv_swash);
        closeButton = (TextView) findViewById(R.id.button_close);
        // Closes the screen through the app's ActivityManager rather than calling finish directly.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishCurrentActivity();
            }
        });
        uavVersionTypeValue = (TextView) findViewById(R.id.uav_version_type_value);
        versionType0 = (TextView) findViewById(R.id.version_type_0);
        versionType1 = (TextView) findViewById(R.id.version_type_1);
        versionType2 = (TextView) findViewById(R.id.version_type_2);
        versionType3 = (TextView) findViewById(R.id.version_type_3);
        versionType4 = (TextView) findViewById(R.id.version_type_4);
        versionType5 = (TextView) findViewById(R.id.version_type_5);
        versionType6 = (TextView) findViewById(R.id.version_type_6);
        versionType7 = (TextView) findViewById(R.id.version_type_7);
        versionType8 = (TextView) findViewById(R.id.version_type_8);

        // The four fields read by onSend: three floats and one 0–255 byte value.
        testInput1 = (EditText) findViewById(R.id.testInput1);
        testInput2 = (EditText) findViewById(R.id.testInput2);
        testInput3 = (EditText) findViewById(R.id.testInput3);
        testInput4 = (EditText) findViewById(R.id.testInput4);
    }

    /**
     * The cast assumes the manifest's application class is MyApplication; otherwise this throws
     * ClassCastException.
     */
    private void initApplication() {
        myApplication = (MyApplication) FlyInfoActivity.this.getApplication();
    }

    @Override
    protected boolean shouldShowStatusBar() {
        return true;
    }

    @Override
    public void onLayoutReady() {

    }

    @Override
    public void onValueChanged(int axis, float value) {

    }

    /**
     * The payload type depends on the event code, so each case casts getData to the type its code
     * carries. Other codes are ignored.
     */
    @Override
    protected void onEvent(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case 35: // 飞控数据
                FlyControllerEntity flyControllerEntity = (FlyControllerEntity) eventCenter.getData();
                updateFlyInfo(flyControllerEntity);
                break;
            case 107: // 飞行状态、剩余时间和距离
                ZOWarningMdel warningMdel = (ZOWarningMdel) eventCenter.getData();
                // Only stored here. The text view shows it on the next code-35 update, so it can
                // lag one telemetry frame behind.
                flyStateCode = FlyStateUtils.toFlyStateCode(warningMdel.flyState);
                restTime.setText(warningMdel.restTime + "s");
                restDistance.setText(warningMdel.restDistance + "m");
                break;
            case 210: // 清除飞行数据的结果
                ResultModel resultModel = (ResultModel) eventCenter.getData();
                // The toast reports the result of a clear request such as those that onClear
                // sends.
                if (resultModel.result) {
                    ToastUtils.showToast(R.string.fly_info_clear_succ);
                } else {
                    ToastUtils.showToast(R.string.fly_info_clear_fail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds every telemetry field from one frame. Two-byte values are combined as high * 256 +
     * low, and the version type in reserved1 selects which version view receives the version.
     */
    public void updateFlyInfo(FlyControllerEntity flyControllerEntity) {
        // Reads the two bytes as a signed 16-bit value: anything above 32767 wraps negative. For
        // example, high 255 and low 254 give 65534, then 65534 - 65536 = -2.
        int xekfVelXResult = flyControllerEntity.speedXHighBit * 256 + flyControllerEntity.speedXLowBit;
        if (xekfVelXResult > 32767) {
            xekfVelXResult = xekfVelXResult - 65536;
        }
        xekfVelX.setText(String.valueOf(xekfVelXResult));

        // speedY is shown as it arrives, with no byte combining or sign correction.
        xekfVelY.setText(String.valueOf(flyControllerEntity.speedY));

        int xekfVelDResult = flyControllerEntity.speedDHeightBit * 256 + flyControllerEntity.speedDLowBit;
        if (xekfVelDResult > 32767) {
            xekfVelDResult = xekfVelDResult - 65536;
        }
        xekfVelD.setText(String.valueOf(xekfVelDResult));

        searchStarNumValue.setText(String.valueOf(flyControllerEntity.gpsNumber));
        longitudeValue.setText(String.valueOf(flyControllerEntity.uavLng));
        latitudeValue.setText(String.valueOf(flyControllerEntity.uavLat));
        gpsVelXValue.setText(String.valueOf(flyControllerEntity.speedGpsX));
        gpsVelYValue.setText(String.valueOf(flyControllerEntity.speedGpsY));

        uavVersionNumber.setText(String.valueOf(flyControllerEntity.temperature));

        headingAngleValue.setText(String.valueOf(flyControllerEntity.direction));

        // Home distance is combined the same way as the speeds but without the sign correction, so
        // it is treated as unsigned. For example, high 1 and low 44 give 300.
        int distance = flyControllerEntity.distanceFromStartPointLowBit;
        distance = distance + flyControllerEntity.distanceFromStartPointHighBit * 256;
        homeDistanceValue.setText(String.valueOf(distance));
        flyHeight.setText(String.valueOf(flyControllerEntity.height));
        flyStateText.setText(String.valueOf(flyStateCode));
        takeoffTimeValue.setText(String.valueOf(flyControllerEntity.flyTime));
        //飞控电压 /4096*20 V
        String flyControlVoltage = String.format("%.2f", (flyControllerEntity.flyControlVoltage
                / 4096.0) * 20);
        // The %.2f format uses the default locale, so the decimal separator can differ by device.
        // For example, raw 2048 gives 2048 / 4096 * 20 = 10.00.
        voltageValue.setText(flyControlVoltage);
        shockValue.setText(String.valueOf(flyControllerEntity.shockCoefficient));
        swashValue.setText(String.valueOf(flyControllerEntity.shakingCoefficient));
        // The direction words come from the signs: negative pitch gives the front label and
        // positive roll gives the left label. Every minus sign is then removed, so only magnitudes
        // remain. For example, pitch -5 and roll 3 become front5 left3.
        String attitudeAngleInput = "";
        attitudeAngleInput += flyControllerEntity.pitchAngle < 0 ? ToastUtils.getString(R.string.front) : ToastUtils.getString(R.string.back);
        attitudeAngleInput += flyControllerEntity.pitchAngle;
        attitudeAngleInput += " ";
        attitudeAngleInput += flyControllerEntity.rollAngle > 0 ? ToastUtils.getString(R.string.left) : ToastUtils.getString(R.string.right);
        attitudeAngleInput += flyControllerEntity.rollAngle;
        attitudeAngleInput = attitudeAngleInput.replace("-","");
        attitudeAngleValue.setText(attitudeAngleInput);
        // The offset added here is removed again in setVersionText case 11. Other types show the
        // full offset number.
        setVersionText(flyControllerEntity.reserved1, String.valueOf(flyControllerEntity.version + 20150000));
        uavVersionTypeValue.setText(getVersionTypeText(flyControllerEntity.reserved1));
    }

    @Override
    public void onCameraModeChanged(int mode) {
    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * Validates in stages: any empty field, or any value that fails to parse, shows the same toast
     * and sends nothing. Float.valueOf also accepts forms such as "1e3".
     */
    public void onSend(View view) {
        String m1 = testInput1.getText().toString();
        String m2 = testInput2.getText().toString();
        String m3 = testInput3.getText().toString();
        String m4 = testInput4.getText().toString();
        if ("".equals(m1) || "".equals(m2) || "".equals(m3) || "".equals(m4)) {
            ToastUtils.showToast("请输入测试数据");
            return;
        }
        int m4Int;
        float f1;
        float f2;
        float f3;
        try {
            m4Int = Integer.parseInt(m4);
            f1 = Float.valueOf(m1);
            f2 = Float.valueOf(m2);
            f3 = Float.valueOf(m3);
        } catch (NumberFormatException e) {
            ToastUtils.showToast("请输入测试数据");
            return;
        }
        // The fourth value must fit one unsigned byte, because it is stored as a char in
        // factoryDebugC4. For example, 256 is rejected and 255 is sent as char 255.
        if (m4Int < 0 || m4Int > 255) {
            ToastUtils.showToast("最后一位测试数据超出范围");
            return;
        }
        FacDebugBean facDebugBean = new FacDebugBean();
        facDebugBean.factoryDebugF1 = f1;
        facDebugBean.factoryDebugF2 = f2;
        facDebugBean.factoryDebugF3 = f3;
        facDebugBean.factoryDebugC4 = (char) m4Int;
        myApplication.droneManager.sendFactoryDebug(facDebugBean);
        // The inputs are cleared only after a successful send. On a failed check the user's text
        // is kept so it can be corrected.
        clearTestInputs();
    }

    private void clearTestInputs() {
        testInput1.setText("");
        testInput2.setText("");
        testInput3.setText("");
        testInput4.setText("");
    }

    /**
     * Sends three separate clear requests with selectors 0, 1 and 2, one after another. Any result
     * that arrives as event 210 is shown as a toast in onEvent.
     */
    public void onClear(View view) {
        myApplication.droneManager.clearFlyData((byte) 0);
        myApplication.droneManager.clearFlyData((byte) 1);
        myApplication.droneManager.clearFlyData((byte) 2);
    }
}
