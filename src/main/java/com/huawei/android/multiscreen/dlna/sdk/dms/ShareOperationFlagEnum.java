/*
 * Tags a path as added to or removed from the share list, and can travel in a Parcel as its
 * ordinal.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import android.os.Parcel;
import android.os.Parcelable;

/** Whether a path is to be added to or removed from the local server's share list. */
public enum ShareOperationFlagEnum implements Parcelable
{
    ADD_SHARE_FLAG(0), REMOVE_SHARE_FLAG(1);

    public static final Parcelable.Creator<ShareOperationFlagEnum> CREATOR = new Parcelable.Creator<ShareOperationFlagEnum>()
    {
        @Override
        public ShareOperationFlagEnum createFromParcel(Parcel in)
        {
            // The int must be 0 or 1; for example 1 gives REMOVE_SHARE_FLAG.
            return values()[in.readInt()];
        }

        @Override
        public ShareOperationFlagEnum[] newArray(int size)
        {
            return new ShareOperationFlagEnum[size];
        }
    };

    private final int value;

    private ShareOperationFlagEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the ordinal, which equals value for both constants, so REMOVE_SHARE_FLAG goes out
        // as 1 and createFromParcel maps it back.
        dest.writeInt(ordinal());
    }
}
