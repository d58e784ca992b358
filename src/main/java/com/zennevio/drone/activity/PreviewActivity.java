/*
 * Shows one photo full-screen by reading the path array and position from the intent and loading
 * that path into a NetworkImageView.
 */
package com.zennevio.drone.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zennevio.drone.widgets.NetworkImageView;

/**
 * 照片预览：extras "array"（全部路径）、"sum"、"type"、"position"（显示的那张）
 */
public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkImageView image = new NetworkImageView(this);
        setContentView(image);
        String[] paths = getIntent().getStringArrayExtra("array");
        int position = getIntent().getIntExtra("position", 0);
        // A missing array or out-of-range position leaves the image empty; for example, position 2
        // with two paths loads nothing. The sum and type extras are not read.
        if (paths != null && position >= 0 && position < paths.length) {
            image.loadImage(paths[position]);
        }
    }
}
