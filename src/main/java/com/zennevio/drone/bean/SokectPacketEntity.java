/*
 * Wraps one UDP packet's bytes. Port, command id and head keep their zero defaults until they are
 * assigned.
 */
package com.zennevio.drone.bean;

/**
 * 一个 UDP 包：数据、目的端口（发送用）、命令码与包头（接收用）
 */
public class SokectPacketEntity {
    public byte[] blockdata;
    public int port;
    public byte commondID;
    public byte head;

    public SokectPacketEntity(byte[] blockdata) {
        this.blockdata = blockdata;
    }
}
