package com.zennevio.drone.bean;

/**
 * The cell chosen in a picker grid: type "1" photo, "2" video.
 */
public class MediaEvent {
    public String type;
    public String path;
    public int position;

    public MediaEvent(String type, String path, int position) {
        this.type = type;
        this.path = path;
        this.position = position;
    }
}
