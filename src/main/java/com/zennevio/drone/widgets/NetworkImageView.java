/*
 * ImageView that loads a web address or local path through Glide, showing an optional default
 * resource first and using it as the placeholder and error image.
 */
package com.zennevio.drone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 按地址（网址或本地路径）加载图片的 ImageView；加载中与失败时显示默认图
 */
public class NetworkImageView extends ImageView {
    private int defaultImage;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImage(int resId) {
        this.defaultImage = resId;
    }

    public void loadImage(String url) {
        if (defaultImage != 0) {
            // The default is set before the empty-address check, so a null or empty address still
            // leaves the default image visible.
            setImageResource(defaultImage);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        if (defaultImage != 0) {
            Glide.with(getContext()).load(url).placeholder(defaultImage).error(defaultImage).into(this);
        } else {
            Glide.with(getContext()).load(url).into(this);
        }
    }
}
