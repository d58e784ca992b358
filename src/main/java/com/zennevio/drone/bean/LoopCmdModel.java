/*
 * Bundles a command packet with its message code and send count. The byte array is stored as
 * passed, not copied.
 */
package com.zennevio.drone.bean;

/**
 * 重复发送的指令：order 作消息码，cmdByte 为指令包，times 为发送次数
 */
public class LoopCmdModel {
    public int order;
    public byte[] cmdByte;
    public int times;

    public LoopCmdModel(int order, byte[] cmdByte, int times) {
        this.order = order;
        this.cmdByte = cmdByte;
        this.times = times;
    }
}
