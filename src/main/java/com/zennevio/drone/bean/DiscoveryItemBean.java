package com.zennevio.drone.bean;

/**
 * One shared item of the discovery list.
 */
public class DiscoveryItemBean {
    private String share_id;

    public String getShare_id() {
        return share_id;
    }
}
