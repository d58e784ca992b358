package com.huawei.android.multiscreen.dlna.sdk.common;

/** Why the player state sync failed, with the last value that was read. */
public class SyncFaildMessage
{
    private Object lastValue;
    private String message;

    public Object getLastValue()
    {
        return lastValue;
    }

    public void setLastValue(Object lastValue)
    {
        this.lastValue = lastValue;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
