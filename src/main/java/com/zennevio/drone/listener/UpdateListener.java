/*
 * Callbacks a prompt calls with the user's answer: onConfirm or onCancel.
 */
package com.zennevio.drone.listener;

/**
 * 升级提示的选择
 */
public interface UpdateListener {
    void onConfirm();

    void onCancel();
}
