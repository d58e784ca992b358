/*
 * Fills a ShareDialog.Holder's share_icon and share_name from the row view given as source, and
 * fails if either id is missing. Holder's constructor calls ButterKnife.bind(this, itemView),
 * which uses this binder. unbind clears both fields.
 */
package com.zennevio.drone.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennevio.drone.R;

public class ShareDialog$Holder$$ViewBinder<T extends ShareDialog.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
