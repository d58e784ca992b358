package com.huawei.android.multiscreen.mirror.sdk.structs;

/** Stand-in for the mirror (screen-casting) SDK, not obtainable: a mirror sink device, known by its UDN. */
public class SDeviceDescription
{
    private final String udn;

    public SDeviceDescription(String udn)
    {
        this.udn = udn;
    }

    public String getUdn()
    {
        return udn;
    }
}
