/*
 * Shows one image full screen in a zoomable PhotoView, first as a cached, centre-cropped load and
 * then, on request, as the source image with download progress. onCreate reads the ImageUrlObj
 * extra into imageUrl, and initViews loads it at once; tapping the image closes the activity.
 * Tapping tv_check_origin_pic, unless isFastClick rejects it, registers a ProgressInterceptor
 * listener that writes the percentage into that button. It then loads imageUrl again into a target
 * that hides cover_view on success or shows fail_tv on failure.
 */
package com.zennevio.drone.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.BaseActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.utils.ProgressInterceptor;
import com.zennevio.drone.utils.ToastUtils;

import me.lxw.dtl.util.UiThreadUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturePreviewActivity extends BaseActivity {
    @Bind(R.id.cover_view)
    FrameLayout cover_view;
    @Bind(R.id.sdv_content2)//显示图片全屏
    PhotoView networkImageView2;
    @Bind(R.id.fail_tv)
    TextView fail_tv;
    @Bind(R.id.tv_check_origin_pic)
    TextView tvCheckOriginPic;
    @Bind(R.id.ff_container)
    FrameLayout ffContainer;

    /**
     * Null when the intent carries no ImageUrlObj extra.
     */
    private String imageUrl;

    @Override
    protected void onEventReceived(EventCenter event) {

    }

    /**
     * Needs bound views and imageUrl, which onCreate sets first.
     */
    private void initViews() {
        networkImageView2.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v2) {
                finish();
            }
        });
        //设置按钮文字
        tvCheckOriginPic.setText(R.string.look_origin_pic);
        loadImage(imageUrl, networkImageView2);
    }

    /**
     * 加载原图
     */
    private void loadOriginPicture() {
        // Shows 0% before the first progress callback.
        tvCheckOriginPic.setText("0%");
        ProgressInterceptor.ProgressListener progressListener = new ProgressInterceptor.ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Multiplying before dividing keeps integer precision, for example 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                int progress = (int) ((bytesRead * 100) / contentLength);
                // Progress arrives off the UI thread, so the label update is posted to it. The
                // checks skip the update once unbind has nulled the field or the activity is
                // finishing.
                UiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(tvCheckOriginPic == null){
                            return;
                        }
                        if(isFinishing()){
                            return;
                        }
                        // At 100 the button is hidden, and the text set just after is not seen.
                        if(progress == 100){
                            tvCheckOriginPic.setVisibility(View.GONE);
                        }
                        tvCheckOriginPic.setText(progress + "%");
                    }
                });
            }
        };
        //注册进度监听器
        ProgressInterceptor.addListener(getApplicationContext(), progressListener);
        // Uses the application context, and DiskCacheStrategy.SOURCE caches the downloaded
        // original; dontAnimate shows it without a fade.
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate().into(createImageTarget());
    }

    @NonNull
    private GlideDrawableImageViewTarget createImageTarget() {
        // Each call builds a new target bound to networkImageView2. Glide may call back after the
        // activity starts finishing or the views are unbound, so both callbacks check first.
        return new GlideDrawableImageViewTarget(networkImageView2) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                if(isFinishing() || cover_view == null){
                    return;
                }
                cover_view.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if(isFinishing() || fail_tv == null){
                    return;
                }
                fail_tv.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    protected boolean usesDefaultTitle() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_preview);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("ImageUrlObj");
        }
        initViews();
    }

    /**
     * The first, lighter load: a placeholder until ready, centre-cropped and cached with
     * DiskCacheStrategy.ALL. It is tied to this activity through Glide.with(this), unlike the
     * application-context load of the original.
     */
    public void loadImage(String urlPic, ImageView imageView) {
        Glide.with(this)
                .load(urlPic)
                .placeholder(R.mipmap.ic_gf_default_photo)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Asks for a garbage collection, then unbind nulls the view fields that the pending progress
     * and Glide callbacks check for.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
        ButterKnife.unbind(this);
    }

    /**
     * Reached through the debouncing binder listener; isFastClick drops rapid repeats so the
     * original is not requested several times.
     */
    @OnClick(R.id.tv_check_origin_pic)
    public void setTvCheckOriginPic() {
        if(ToastUtils.isFastClick()){
            //点击过于频繁
            return;
        }
        loadOriginPicture();
    }
}
