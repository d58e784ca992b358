/*
 * Fills the four view fields of VolumeControllViewPop from an inflated layout, and clears them
 * again. bind looks up each id in source, casts the view to the field's type and assigns it
 * directly, so the fields must not be private. unbind sets all four to null.
 */
package com.zennevio.drone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennevio.drone.R;
import com.zennevio.drone.widgets.CustomVolumeShape;

// Generated code from Butter Knife. Do not modify!
public class VolumeControllViewPop$$ViewBinder<T extends com.zennevio.drone.dialog.VolumeControllViewPop> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing. The volume_number
    // view is stored in the field volume_numbler.
    view = finder.findRequiredView(source, R.id.iv_volume_controll, "field 'iv_volume_controll'");
    target.iv_volume_controll = (ImageView) finder.castView(view, R.id.iv_volume_controll, "field 'iv_volume_controll'");
    view = finder.findRequiredView(source, R.id.tv_result_tips, "field 'tv_result_tips'");
    target.tv_result_tips = (TextView) finder.castView(view, R.id.tv_result_tips, "field 'tv_result_tips'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back'");
    target.btn_back = (Button) finder.castView(view, R.id.btn_back, "field 'btn_back'");
    view = finder.findRequiredView(source, R.id.volume_number, "field 'volume_numbler'");
    target.volume_numbler = (CustomVolumeShape) finder.castView(view, R.id.volume_number, "field 'volume_numbler'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields means the popup no longer holds its views after unbind.
    target.iv_volume_controll = null;
    target.tv_result_tips = null;
    target.btn_back = null;
    target.volume_numbler = null;
  }
}
