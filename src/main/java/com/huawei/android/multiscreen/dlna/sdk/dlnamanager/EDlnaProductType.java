/*
 * Device kinds; DlnaManager matches stack names to these ignoring case, otherwise Unknown.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

public enum EDlnaProductType
{
    Unknown, Phone, Pad, TV, STB, PC
}
