/*
 * Fills the six view fields of a ShareActivity from its layout and clears them again. bind looks
 * up each view by its id in source, casts it to the field's declared type and stores it on target.
 * unbind sets the same fields back to null. ShareActivity runs bind through ButterKnife.bind(this)
 * right after setContentView, so every id must already exist in the inflated layout.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.zennevio.drone.R;
import com.zennevio.drone.widgets.NetworkImageView;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message when the id is absent, so
    // a layout without any of these ids stops binding at once instead of leaving a null field
    // behind.
    view = finder.findRequiredView(source, R.id.image_left, "field 'image_left'");
    target.image_left = finder.castView(view, R.id.image_left, "field 'image_left'");
    view = finder.findRequiredView(source, R.id.rl_top, "field 'rl_top'");
    target.rl_top = finder.castView(view, R.id.rl_top, "field 'rl_top'");
    view = finder.findRequiredView(source, R.id.image_top, "field 'image_top'");
    target.image_top = finder.castView(view, R.id.image_top, "field 'image_top'");
    view = finder.findRequiredView(source, R.id.ll_play, "field 'll_play'");
    target.ll_play = finder.castView(view, R.id.ll_play, "field 'll_play'");
    view = finder.findRequiredView(source, R.id.share_gridview, "field 'share_gridview'");
    target.share_gridview = finder.castView(view, R.id.share_gridview, "field 'share_gridview'");
    view = finder.findRequiredView(source, R.id.share_later, "field 'share_later'");
    target.share_later = finder.castView(view, R.id.share_later, "field 'share_later'");
  }

  /**
   * Nulling the fields drops the target's references to the bound views once it no longer needs
   * them.
   */
  @Override public void unbind(T target) {
    target.image_left = null;
    target.rl_top = null;
    target.image_top = null;
    target.ll_play = null;
    target.share_gridview = null;
    target.share_later = null;
  }
}
