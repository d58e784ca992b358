/*
 * Binds the icon and name views of one grid cell to a ShareActivity.Holder and clears them on
 * unbind. The Holder constructor runs bind against each newly inflated item view, so source here
 * is that cell's root view, not the activity.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.zennevio.drone.R;

public class ShareActivity$Holder$$ViewBinder<T extends ShareActivity.Holder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Both ids are required, so an item layout without either one makes binding fail rather than
    // leaving the holder half filled.
    view = finder.findRequiredView(source, R.id.share_icon, "field 'share_icon'");
    target.share_icon = finder.castView(view, R.id.share_icon, "field 'share_icon'");
    view = finder.findRequiredView(source, R.id.share_name, "field 'share_name'");
    target.share_name = finder.castView(view, R.id.share_name, "field 'share_name'");
  }

  @Override public void unbind(T target) {
    target.share_icon = null;
    target.share_name = null;
  }
}
