/*
 * Binds the activity's progress bar, page container and title text by resource id, and a missing
 * view fails the bind. Clicks on the left icon go to the activity's onClick through a debouncing
 * listener, which drops rapid repeat taps. unbind clears only the three view fields and leaves the
 * click listener on its view.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

public class WebViewNewActivity$$ViewBinder<T extends com.zennevio.drone.activity.WebViewNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pb_progress, "field 'pb_progress'");
    target.pb_progress = (ProgressBar) finder.castView(view, R.id.pb_progress, "field 'pb_progress'");
    view = finder.findRequiredView(source, R.id.wv_linearlayout, "field 'wv_linearlayout'");
    target.wv_linearlayout = (LinearLayout) finder.castView(view, R.id.wv_linearlayout, "field 'wv_linearlayout'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // The left icon is only looked up so a listener can be attached. No field holds it, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.pb_progress = null;
    target.wv_linearlayout = null;
    target.tv_title = null;
  }
}
