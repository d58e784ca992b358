/*
 * Holds three float factory debug values and one char value.
 */
package com.zennevio.drone.bean;

/**
 * 工厂调试参数
 */
public class FacDebugBean {
    public float factoryDebugF1, factoryDebugF2, factoryDebugF3;
    public char factoryDebugC4;
}
