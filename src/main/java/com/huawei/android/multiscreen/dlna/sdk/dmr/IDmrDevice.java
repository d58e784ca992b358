/*
 * Declares a renderer device that exposes its transport controller and a string id to read and
 * set.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

public interface IDmrDevice
{
    IDmrTransportController getDmrTransportController();
    String getHuaweiId();
    boolean setHuaweiId(String id);
}
