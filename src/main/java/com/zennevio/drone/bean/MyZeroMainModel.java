package com.zennevio.drone.bean;

/**
 * Reply of the account server: status (1 ok, 210 unregistered, other failures) and, in data, the user's
 * fields.
 */
public class MyZeroMainModel {
    public int status;
    public String msg;
    public MyZeroMainModel data;

    public String uid;
    public String avatar;
    public String bg_url;
    public int sex;
    public String nname;
    public String mobile;
    public String address;

    @Override
    public String toString() {
        return "MyZeroMainModel{status=" + status + ", msg=" + msg + ", data=" + data + ", uid=" + uid
                + ", nname=" + nname + "}";
    }
}
