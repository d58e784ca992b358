package com.zennevio.drone.bean;

/**
 * One file of a picker grid with its label (date of a photo, length of a video).
 */
public class MediaModel {
    private String path;
    private String time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
