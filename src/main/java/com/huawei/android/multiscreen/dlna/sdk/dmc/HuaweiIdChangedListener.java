/*
 * Single-method listener that receives an IRemoteDmrDevice together with a string id passed
 * alongside it.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface HuaweiIdChangedListener
{
    void onHuaweiIdChanged(IRemoteDmrDevice d, String huaweiId);
}
