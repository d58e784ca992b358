/*
 * Binds the text input, preview image and send button of a ShareEditActivity, and routes clicks on
 * the send button to its tvSendShare method. unbind clears the three fields. All three ids are
 * required, so a layout missing any of them fails binding.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

public class ShareEditActivity$$ViewBinder<T extends ShareEditActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.et_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.img_shara_pic, "field 'imgSharaPic'");
    target.imgSharaPic = finder.castView(view, R.id.img_shara_pic, "field 'imgSharaPic'");
    view = finder.findRequiredView(source, R.id.tv_send_share, "field 'tvSendShare' and method 'tvSendShare'");
    target.tvSendShare = finder.castView(view, R.id.tv_send_share, "field 'tvSendShare'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps starts
    // tvSendShare once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.tvSendShare();
      }
    });
  }

  /**
   * The click listener stays on the view, and only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.tvContent = null;
    target.imgSharaPic = null;
    target.tvSendShare = null;
  }
}
