/*
 * Wires ShareDialog's views for ButterKnife. bind looks up share_gridview and close in source and
 * stores them on the target. Both close and out_side get click listeners that call exit(), but
 * out_side is never stored. findRequiredView fails when an id is missing from the layout, and
 * unbind nulls the two stored fields.
 */
package com.zennevio.drone.widgets;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

public class ShareDialog$$ViewBinder<T extends ShareDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_gridview, "field 'share_gridview'");
    target.share_gridview = finder.castView(view, R.id.share_gridview, "field 'share_gridview'");
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'exit'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so a fast double tap calls exit() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.exit();
      }
    });
    view = finder.findRequiredView(source, R.id.out_side, "method 'exit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.share_gridview = null;
    target.close = null;
  }
}
