/*
 * Shows the path extra of the chosen media as plain text in a view built in code; the type extra
 * is not read.
 */
package com.zennevio.drone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 发布所选媒体：extras "path"（文件）与 "type"（"1" 照片，"2" 视频）
 */
public class ReleaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("path"));
        setContentView(view);
    }
}
