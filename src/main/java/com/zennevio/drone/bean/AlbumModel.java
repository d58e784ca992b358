package com.zennevio.drone.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The media of one picker grid: all photos or all videos.
 */
public class AlbumModel {
    private boolean video;
    private final List<MediaModel> data = new ArrayList<>();

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public List<MediaModel> getData() {
        return data;
    }
}
