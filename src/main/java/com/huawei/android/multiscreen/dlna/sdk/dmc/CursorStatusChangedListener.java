/*
 * Told a device's text-cursor state, which DlnaManager maps from the stack's integer.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface CursorStatusChangedListener
{
    void onCursorStatusChange(int deviceId, com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus status);
}
