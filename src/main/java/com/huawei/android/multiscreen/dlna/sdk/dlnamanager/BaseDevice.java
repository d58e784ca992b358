package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/** A role this phone itself plays on the network (local renderer DmrDevice, local server DmsDevice). */
public class BaseDevice
{
}
