/*
 * Binds FpvSwicthActivity's annotated view fields from its layout and wires up the back button's
 * click. bind looks up each id with findRequiredView, which fails when the view is missing, then
 * casts the view to the field type and assigns it. The back view also gets a
 * DebouncingOnClickListener that calls back2CameraActivity, which suppresses rapid repeated taps.
 * unbind sets every bound field back to null.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

public class FpvSwicthActivity$$ViewBinder<T extends FpvSwicthActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'back2CameraActivity'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back2CameraActivity();
      }
    });
    // The description string is used only in the error raised when the view is absent or has the
    // wrong type.
    target.commom = finder.castView(finder.findRequiredView(source, R.id.commom, "field 'commom'"), R.id.commom, "field 'commom'");
    target.ivFpvLow = finder.castView(finder.findRequiredView(source, R.id.iv_fpv_low, "field 'ivFpvLow'"), R.id.iv_fpv_low, "field 'ivFpvLow'");
    target.rlFpvLow = finder.castView(finder.findRequiredView(source, R.id.rl_fpv_low, "field 'rlFpvLow'"), R.id.rl_fpv_low, "field 'rlFpvLow'");
    target.ivFpvHigh = finder.castView(finder.findRequiredView(source, R.id.iv_fpv_high, "field 'ivFpvHigh'"), R.id.iv_fpv_high, "field 'ivFpvHigh'");
    target.rlFpvHigh = finder.castView(finder.findRequiredView(source, R.id.rl_fpv_high, "field 'rlFpvHigh'"), R.id.rl_fpv_high, "field 'rlFpvHigh'");
    target.ivFpvBad = finder.castView(finder.findRequiredView(source, R.id.iv_fpv_bad, "field 'ivFpvBad'"), R.id.iv_fpv_bad, "field 'ivFpvBad'");
    target.rlFpvBad = finder.castView(finder.findRequiredView(source, R.id.rl_fpv_bad, "field 'rlFpvBad'"), R.id.rl_fpv_bad, "field 'rlFpvBad'");
  }

  @Override
  public void unbind(T target) {
    target.back = null;
    target.commom = null;
    target.ivFpvLow = null;
    target.rlFpvLow = null;
    target.ivFpvHigh = null;
    target.rlFpvHigh = null;
    target.ivFpvBad = null;
    target.rlFpvBad = null;
  }
}
