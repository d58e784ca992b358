/*
 * Plays a local video full-screen. start packs the path and title into the intent, and onCreate
 * reads them back, sets the window title and begins playback.
 */
package com.zennevio.drone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * 播放本地视频：extras "path"、"title"
 */
public class ZOPlayVideoActivity extends Activity {

    /**
     * Use this to launch the screen so the extra keys match the ones onCreate reads.
     */
    public static void start(Context context, String path, String title) {
        context.startActivity(new Intent(context, ZOPlayVideoActivity.class).putExtra("path", path).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        setTitle(getIntent().getStringExtra("title"));
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}
