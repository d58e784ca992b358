/*
 * Carries the aircraft's reply as a success flag plus an untyped payload that callers must cast
 * case by case.
 */
package com.zennevio.drone.bean;

/**
 * 飞机应答：成功标志 + 数据（成功时为结果，失败时为错误码 Byte）
 */
public class ResultModel {
    public boolean result;
    public Object data;

    public ResultModel() {
    }

    public ResultModel(boolean result, Object data) {
        this.result = result;
        this.data = data;
    }
}
