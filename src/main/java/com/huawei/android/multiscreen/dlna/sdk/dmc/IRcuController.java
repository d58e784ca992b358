/*
 * Remote control of a TV: sending keys and typed text, and reading its cursor state and current
 * text.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IRcuController
{
    com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus getRemoteCursorStatus();
    String getRemoteText();
    boolean sendKey(String key);
    boolean sendText(com.huawei.android.multiscreen.dlna.sdk.common.ESendTextType type, String text);
}
