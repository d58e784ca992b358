package com.zennevio.drone.bean;

/**
 * Common reply of the server: status 1 means success, msg says why not.
 */
public class BaseHttpBean {
    public int status;
    public String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
