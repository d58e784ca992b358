/*
 * Displays decoded I420 frames on an ImageView: it converts them to ARGB pixels on the caller's
 * thread and posts the bitmap to the main thread. onSizeChanged must set the size before any frame
 * can be drawn. Until then, or when a frame is too short, updateFrame drops it. The GL renderer
 * callbacks are empty because no GL surface is used.
 */
package com.zennevio.drone.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zennevio.drone.video.core.FrameSink;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 主界面的图传画面：I420 帧转成位图显示在 ImageView 上（不用 GL）
 */
public class ImageFrameSink implements FrameSink {
    private final ImageView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger frameCount = new AtomicInteger();
    /**
     * updateFrame copies both into locals once, so a frame is converted with a single size even if
     * onSizeChanged runs meanwhile.
     */
    private volatile int width, height;

    public ImageFrameSink(ImageView view) {
        this.view = view;
    }

    public int getFrameCount() {
        return frameCount.get();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void updateFrame(byte[] frame) {
        final int w = width, h = height;
        // An I420 frame needs w*h luma bytes plus two quarter-size chroma planes; for 640x480 that
        // is 307200 + 76800 + 76800 = 460800 bytes.
        if (w <= 0 || h <= 0 || frame.length < w * h * 3 / 2) return;
        final int[] argb = new int[w * h];
        int uBase = w * h, vBase = uBase + uBase / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (frame[y * w + x] & 0xFF) - 16;
                // Each 2x2 block of pixels shares one U and one V sample.
                int ci = (y / 2) * (w / 2) + x / 2;
                int d = (frame[uBase + ci] & 0xFF) - 128;
                int e = (frame[vBase + ci] & 0xFF) - 128;
                // Fixed-point BT.601 video-range conversion: Y 16 with neutral chroma gives c = 0
                // and black, and Y 235 gives (298*219+128)>>8 = 255, white.
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        frameCount.incrementAndGet();
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
            }
        });
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** 清空画面（链路断开时） */
    @Override
    public void requestDelayedRender(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(null);
            }
        }, delay);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
