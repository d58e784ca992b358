/*
 * Fills ZhaJiPop's three view fields from an inflated layout and clears them again.
 */
package com.zennevio.drone.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennevio.drone.R;

// Generated code from Butter Knife. Do not modify!
public class ZhaJiPop$$ViewBinder<T extends com.zennevio.drone.dialog.ZhaJiPop> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is required and cast to its field's type. The ll_zha_ji_page view is stored as a
    // RelativeLayout, and a missing id fails with the quoted field description.
    view = finder.findRequiredView(source, R.id.iv_white_circle, "field 'ivWhiteCircle'");
    target.ivWhiteCircle = (ImageView) finder.castView(view, R.id.iv_white_circle, "field 'ivWhiteCircle'");
    view = finder.findRequiredView(source, R.id.rl_road, "field 'rlRoad'");
    target.rlRoad = (RelativeLayout) finder.castView(view, R.id.rl_road, "field 'rlRoad'");
    view = finder.findRequiredView(source, R.id.ll_zha_ji_page, "field 'll_zha_ji_page'");
    target.ll_zha_ji_page = (RelativeLayout) finder.castView(view, R.id.ll_zha_ji_page, "field 'll_zha_ji_page'");
  }

  @Override public void unbind(T target) {
    // Nulling all three fields leaves the popup without references to its views.
    target.ivWhiteCircle = null;
    target.rlRoad = null;
    target.ll_zha_ji_page = null;
  }
}
