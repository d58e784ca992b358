/*
 * Warning fields for flight state, return state, remaining time and distance.
 */
package com.zennevio.drone.bean;

/**
 * 飞行状态告警（事件 107）：飞行状态、返航状态、剩余时间（秒）、剩余距离（米）
 */
public class ZOWarningMdel {
    public int flyState, backState, restTime, restDistance;
}
