/*
 * Copies a bitmap into a new immutable one.
 */
package com.zennevio.drone.utils;

import android.graphics.Bitmap;

/**
 * 位图复制（Glide 回收的位图不能长期持有）
 */
public class BitmapUtils {

    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A null config falls back to ARGB_8888; Bitmap.copy returns null if the copy fails.
        return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
    }
}
