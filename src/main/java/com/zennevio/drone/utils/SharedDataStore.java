/*
 * Saves bitmaps as PNG files under a named folder in app-private storage, one file per key.
 */
package com.zennevio.drone.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录下按名字分组的数据（如用户头像），位图存为 PNG 文件：files/&lt;name&gt;/&lt;key&gt;.png
 */
public class SharedDataStore {
    private final File dir;

    public SharedDataStore(Context context, String name) {
        // The constructor only builds the path; the folder is created by the first putBitmap.
        dir = new File(context.getFilesDir(), name);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            // Any existing file for the key is overwritten. Quality 100 has no effect on PNG,
            // which is lossless.
            out = new FileOutputStream(new File(dir, key + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e("SharedDataStore", "putBitmap " + key + ": " + e.getMessage());
        } finally {
            // The stream is closed on every path, and close errors are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
