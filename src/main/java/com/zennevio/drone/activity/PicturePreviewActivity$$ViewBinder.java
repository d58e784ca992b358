/*
 * Connects PicturePreviewActivity's five views to its fields and routes clicks on
 * tv_check_origin_pic to setTvCheckOriginPic. bind finds each required view, failing with the
 * quoted description when an id is absent, and casts it into its field. unbind nulls the same
 * fields, which the activity's delayed callbacks check before touching views.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity$$ViewBinder<T extends PicturePreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sdv_content2, "field 'networkImageView2'");
    target.networkImageView2 = finder.castView(view, R.id.sdv_content2, "field 'networkImageView2'");
    view = finder.findRequiredView(source, R.id.fail_tv, "field 'fail_tv'");
    target.fail_tv = finder.castView(view, R.id.fail_tv, "field 'fail_tv'");
    view = finder.findRequiredView(source, R.id.cover_view, "field 'cover_view'");
    target.cover_view = finder.castView(view, R.id.cover_view, "field 'cover_view'");
    view = finder.findRequiredView(source, R.id.tv_check_origin_pic, "field 'tvCheckOriginPic' and method 'setTvCheckOriginPic'");
    target.tvCheckOriginPic = finder.castView(view, R.id.tv_check_origin_pic, "field 'tvCheckOriginPic'");
    // The debouncing listener ignores a click that comes right after another, and
    // setTvCheckOriginPic adds its own isFastClick check on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.setTvCheckOriginPic();
      }
    });
    view = finder.findRequiredView(source, R.id.ff_container, "field 'ffContainer'");
    target.ffContainer = finder.castView(view, R.id.ff_container, "field 'ffContainer'");
  }

  @Override
  public void unbind(T target) {
    target.networkImageView2 = null;
    target.fail_tv = null;
    target.cover_view = null;
    target.tvCheckOriginPic = null;
    target.ffContainer = null;
  }
}
