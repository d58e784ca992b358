/*
 * Told the text a remote device reports, by device id.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface TextChangedListener
{
    void onTextChange(int deviceId, String text);
}
