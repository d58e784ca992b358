/*
 * Pairs a fixed integer event code with an optional typed payload for the bus. The one-argument
 * constructor leaves the payload null.
 */
package com.zennevio.drone.bean;

/**
 * EventBus 事件：事件码 + 数据
 */
public class EventCenter<T> {
    private final int eventCode;
    private T data;

    public EventCenter(int eventCode) {
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
