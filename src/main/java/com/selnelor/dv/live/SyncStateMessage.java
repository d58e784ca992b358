package com.selnelor.dv.live;

/**
 * A state sync pushed by the camera. mode: work mode (-1 none); state: the camera's state (-1
 * none); event: event number 0-18 (Common.aEventStringRes); pasttime: seconds since the state
 * began (-1: no state to sync).
 */
public class SyncStateMessage {
    public int mode = -1;
    public int state = -1;
    public int event = 0;
    public int pasttime = -1;
}
