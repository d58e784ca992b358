package com.zennevio.drone.bean;

/**
 * User-info reply read by net.UserInfoCallback.
 */
public class UserInfoBean extends BaseHttpBean {
    public MyZeroMainModel data;
}
