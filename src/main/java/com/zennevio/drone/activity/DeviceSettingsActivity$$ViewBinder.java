/*
 * Copies the views of the device settings layout into the matching fields of a
 * DeviceSettingsActivity and attaches the exit icon's click handler, and unbind later nulls those
 * same fields. Each view is looked up by resource id, so a field's name does not have to match its
 * id. findRequiredView throws when an id is absent, and the quoted description names the field in
 * that error.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

/**
 * Generic over subclasses of the abstract activity, so one binder can fill the fields of any
 * concrete settings screen.
 */
public class DeviceSettingsActivity$$ViewBinder<T extends DeviceSettingsActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each castView checks the found view against the
    // field's declared type and fails on a mismatch.
    View view;
    view = (View) finder.findRequiredView(source, R.id.fm_container, "field 'fmContainer'");
    target.fmContainer = (FrameLayout) finder.castView(view, R.id.fm_container, "field 'fmContainer'");
    view = (View) finder.findRequiredView(source, R.id.device_setting_fragment_title, "field 'deviceSettingFragmentTitle'");
    target.deviceSettingFragmentTitle = (TextView) finder.castView(view, R.id.device_setting_fragment_title, "field 'deviceSettingFragmentTitle'");
    // The description names both the field and the exit method because this one view feeds both of
    // them.
    view = (View) finder.findRequiredView(source, R.id.device_setting_exit, "field 'deviceSettingExit' and method 'exit'");
    target.deviceSettingExit = (ImageView) finder.castView(view, R.id.device_setting_exit, "field 'deviceSettingExit'");
    // The debouncing listener drops further clicks until the re-enable step it posts to the view
    // has run, so a quick double tap reaches exit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.exit();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_other_dot, "field 'ivOtherDot'");
    target.ivOtherDot = (ImageView) finder.castView(view, R.id.iv_other_dot, "field 'ivOtherDot'");
    view = (View) finder.findRequiredView(source, R.id.rb_settings_new_compass, "field 'rbSettingsNewCompass'");
    target.rbSettingsNewCompass = (RelativeLayout) finder.castView(view, R.id.rb_settings_new_compass, "field 'rbSettingsNewCompass'");
    view = (View) finder.findRequiredView(source, R.id.rb_settings_new_camera, "field 'rbSettingsNewCamera'");
    target.rbSettingsNewCamera = (RelativeLayout) finder.castView(view, R.id.rb_settings_new_camera, "field 'rbSettingsNewCamera'");
    view = (View) finder.findRequiredView(source, R.id.rb_settings_new_connect, "field 'rbSettingsNewConnect'");
    target.rbSettingsNewConnect = (RelativeLayout) finder.castView(view, R.id.rb_settings_new_connect, "field 'rbSettingsNewConnect'");
    view = (View) finder.findRequiredView(source, R.id.rb_settings_new_drone, "field 'rbSettingsNewDrone'");
    target.rbSettingsNewDrone = (RelativeLayout) finder.castView(view, R.id.rb_settings_new_drone, "field 'rbSettingsNewDrone'");
    view = (View) finder.findRequiredView(source, R.id.rb_settings_new_more, "field 'rbSettingsNewMore'");
    target.rbSettingsNewMore = (RelativeLayout) finder.castView(view, R.id.rb_settings_new_more, "field 'rbSettingsNewMore'");
    view = (View) finder.findRequiredView(source, R.id.iv_new_compass, "field 'ivNewCompass'");
    target.ivNewCompass = (ImageView) finder.castView(view, R.id.iv_new_compass, "field 'ivNewCompass'");
    // The id iv_new_rc is bound to ivNewConnect, and the activity dims this icon together with the
    // connect tab.
    view = (View) finder.findRequiredView(source, R.id.iv_new_rc, "field 'ivNewConnect'");
    target.ivNewConnect = (ImageView) finder.castView(view, R.id.iv_new_rc, "field 'ivNewConnect'");
    view = (View) finder.findRequiredView(source, R.id.iv_new_more, "field 'ivNewMore'");
    target.ivNewMore = (ImageView) finder.castView(view, R.id.iv_new_more, "field 'ivNewMore'");
    view = (View) finder.findRequiredView(source, R.id.iv_settings, "field 'ivSettings'");
    target.ivSettings = (ImageView) finder.castView(view, R.id.iv_settings, "field 'ivSettings'");
    view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack'");
    target.mIvBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'mIvBack'");
  }

  @Override
  public void unbind(T target) {
    // Nulls each field bound above. The click listener set on the exit view stays attached to that
    // view.
    target.fmContainer = null;
    target.deviceSettingFragmentTitle = null;
    target.deviceSettingExit = null;
    target.ivOtherDot = null;
    target.rbSettingsNewCompass = null;
    target.rbSettingsNewCamera = null;
    target.rbSettingsNewConnect = null;
    target.rbSettingsNewDrone = null;
    target.rbSettingsNewMore = null;
    target.ivNewCompass = null;
    target.ivNewConnect = null;
    target.ivNewMore = null;
    target.ivSettings = null;
    target.mIvBack = null;
  }
}
