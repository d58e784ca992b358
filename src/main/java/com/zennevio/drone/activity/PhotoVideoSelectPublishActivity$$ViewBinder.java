/*
 * Connects the views of PhotoVideoSelectPublishActivity's layout to its fields and clears them
 * again. bind looks up each of seven ids in the source through the Finder, casts each view to its
 * field's type and assigns it. unbind sets the same seven fields to null so the activity stops
 * holding those views.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennevio.drone.R;

public class PhotoVideoSelectPublishActivity$$ViewBinder<T extends PhotoVideoSelectPublishActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is absent, so every one of
   * these seven ids must exist in the layout held by source. Each lookup-and-cast pair stands
   * alone, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_left, "field 'imageViewLeft'");
    target.imageViewLeft = finder.castView(view, R.id.image_left, "field 'imageViewLeft'");
    view = finder.findRequiredView(source, R.id.image_right, "field 'imageViewRight'");
    target.imageViewRight = finder.castView(view, R.id.image_right, "field 'imageViewRight'");
    view = finder.findRequiredView(source, R.id.text_center, "field 'text_center'");
    target.text_center = finder.castView(view, R.id.text_center, "field 'text_center'");
    view = finder.findRequiredView(source, R.id.id_gridView, "field 'mGirdView'");
    target.mGirdView = finder.castView(view, R.id.id_gridView, "field 'mGirdView'");
    view = finder.findRequiredView(source, R.id.txt_preview, "field 'txt_preview'");
    target.txt_preview = finder.castView(view, R.id.txt_preview, "field 'txt_preview'");
    view = finder.findRequiredView(source, R.id.txt_use, "field 'txt_use'");
    target.txt_use = finder.castView(view, R.id.txt_use, "field 'txt_use'");
    view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rl_bottom'");
    target.rl_bottom = finder.castView(view, R.id.rl_bottom, "field 'rl_bottom'");
  }

  /**
   * Clears exactly the fields that bind sets; the view fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.imageViewLeft = null;
    target.imageViewRight = null;
    target.text_center = null;
    target.mGirdView = null;
    target.txt_preview = null;
    target.txt_use = null;
    target.rl_bottom = null;
  }
}
