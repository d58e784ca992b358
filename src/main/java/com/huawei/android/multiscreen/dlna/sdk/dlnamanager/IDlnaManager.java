/*
 * A read-only view of the stack: whether it runs, its mode and its device manager.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

public interface IDlnaManager
{
    boolean isStarted();
    EDlnaInitMode getStackInitMode();
    com.huawei.android.multiscreen.dlna.sdk.dmc.IDmcManager getDmcManager();
}
