/*
 * Binds FlyInfoActivity's annotated view fields to views in its inflated layout, and releases them
 * again. bind looks up each id in the given source through the ButterKnife finder, checks the
 * view's class, and stores it on the target. unbind sets the same twenty fields back to null. bind
 * needs the layout to exist first: FlyInfoActivity calls ButterKnife.bind right after
 * setContentView, and calls ButterKnife.unbind at the end of onDestroy.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennevio.drone.R;
import com.zennevio.drone.flight.rocker.RockerRelativeLayout;
import com.zennevio.drone.flight.rocker.RockerSafeView;
import com.zennevio.drone.flight.rocker.RockerView;
import com.zennevio.drone.flight.somatosensory.SomatosensoryView;

/**
 * Generic over T so a subclass of FlyInfoActivity can be bound by the same code. Every field it
 * writes is package-visible in FlyInfoActivity, so this class must stay in the same package.
 */
public class FlyInfoActivity$$ViewBinder<T extends FlyInfoActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required. If an id is missing from source, findRequiredView fails with an
     * error that names the field from the description string. castView does the same when the view
     * has another class. The layout and these field types must therefore change together.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.rlSensorMode = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_sensor_mode, "field 'rlSensorMode'"), R.id.rl_sensor_mode, "field 'rlSensorMode'");
        target.sensorModeMenu = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sensor_mode_menu, "field 'sensorModeMenu'"), R.id.sensor_mode_menu, "field 'sensorModeMenu'");
        target.sensorModeMenu2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sensor_mode_menu2, "field 'sensorModeMenu2'"), R.id.sensor_mode_menu2, "field 'sensorModeMenu2'");
        target.rlSensorTouchHeight = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_sensor_touch_height, "field 'rlSensorTouchHeight'"), R.id.rl_sensor_touch_height, "field 'rlSensorTouchHeight'");
        target.rlSensorTouchHeight2 = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_sensor_touch_height2, "field 'rlSensorTouchHeight2'"), R.id.rl_sensor_touch_height2, "field 'rlSensorTouchHeight2'");
        target.rlSensorModeMenuArea = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_sensor_mode_menu_area, "field 'rlSensorModeMenuArea'"), R.id.rl_sensor_mode_menu_area, "field 'rlSensorModeMenuArea'");
        target.rlSensorModeMenuArea2 = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_sensor_mode_menu_area2, "field 'rlSensorModeMenuArea2'"), R.id.rl_sensor_mode_menu_area2, "field 'rlSensorModeMenuArea2'");
        // The rocker and somatosensory fields use custom view classes. castView accepts only those
        // classes or their subclasses, so replacing one of these layout elements with a plain view
        // fails at bind time.
        target.rrlThrottleLeft = (RockerRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rrl_throttle_left, "field 'rrlThrottleLeft'"), R.id.rrl_throttle_left, "field 'rrlThrottleLeft'");
        target.rvThrottleRight = (RockerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_throttle_right, "field 'rvThrottleRight'"), R.id.rv_throttle_right, "field 'rvThrottleRight'");
        target.rrlThrottleRight = (RockerRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rrl_throttle_right, "field 'rrlThrottleRight'"), R.id.rrl_throttle_right, "field 'rrlThrottleRight'");
        target.svControllLeft = (SomatosensoryView) finder.castView((View) finder.findRequiredView(source, R.id.sv_controll_left, "field 'svControllLeft'"), R.id.sv_controll_left, "field 'svControllLeft'");
        target.rvThrottleLeft = (RockerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_throttle_left, "field 'rvThrottleLeft'"), R.id.rv_throttle_left, "field 'rvThrottleLeft'");
        target.rsvLeft = (RockerSafeView) finder.castView((View) finder.findRequiredView(source, R.id.rsv_left, "field 'rsvLeft'"), R.id.rsv_left, "field 'rsvLeft'");
        target.rsvRight = (RockerSafeView) finder.castView((View) finder.findRequiredView(source, R.id.rsv_right, "field 'rsvRight'"), R.id.rsv_right, "field 'rsvRight'");
        target.rlTouchMode = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_touch_mode, "field 'rlTouchMode'"), R.id.rl_touch_mode, "field 'rlTouchMode'");
        target.llRockerMode = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_rocker_mode, "field 'llRockerMode'"), R.id.ll_rocker_mode, "field 'llRockerMode'");
        target.safeRockerArea = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_safe_rocker_area, "field 'safeRockerArea'"), R.id.ll_safe_rocker_area, "field 'safeRockerArea'");
        // ll_rocker and view_cali_pop are declared as plain View. They skip the castView check,
        // and any view class under these ids is accepted.
        target.ll_rocker = (View) finder.findRequiredView(source, R.id.ll_rocker, "field 'll_rocker'");
        target.view_cali_pop = (View) finder.findRequiredView(source, R.id.view_cali_pop, "field 'view_cali_pop'");
        target.btn_on_off = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.btn_on_off, "field 'btn_on_off'"), R.id.btn_on_off, "field 'btn_on_off'");
    }

    /**
     * Clears each field that bind set, so the target no longer holds the layout's views; code that
     * reads these fields after unbind sees null. A field added to bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.rlSensorMode = null;
        target.sensorModeMenu = null;
        target.sensorModeMenu2 = null;
        target.rlSensorTouchHeight = null;
        target.rlSensorTouchHeight2 = null;
        target.rlSensorModeMenuArea = null;
        target.rlSensorModeMenuArea2 = null;
        target.rrlThrottleLeft = null;
        target.rvThrottleRight = null;
        target.rrlThrottleRight = null;
        target.svControllLeft = null;
        target.rvThrottleLeft = null;
        target.rsvLeft = null;
        target.rsvRight = null;
        target.rlTouchMode = null;
        target.llRockerMode = null;
        target.safeRockerArea = null;
        target.ll_rocker = null;
        target.view_cali_pop = null;
        target.btn_on_off = null;
    }
}
