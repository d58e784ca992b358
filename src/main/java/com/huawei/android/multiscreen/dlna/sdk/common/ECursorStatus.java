/*
 * Lists three cursor states; declaration order fixes their ordinals, so INVALID is 2.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ECursorStatus
{
    NONETEXT, TEXT, INVALID
}
