package com.huawei.android.multiscreen.mirror.sdk.api;

/** Stand-in for the mirror (screen-casting) SDK, not obtainable: gives the one mirror source of this phone. */
public class MRComponentManager
{
    private static final MRComponentManager INSTANCE = new MRComponentManager();

    private final MRSource source = new MRSource();

    public static MRComponentManager getInstance()
    {
        return INSTANCE;
    }

    public MRSource getMRSource()
    {
        return source;
    }
}
