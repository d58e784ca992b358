/*
 * Parcelable value pairing a filesystem path with the share operation to apply to it, as consumed
 * by the batch update in DmsDevice.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareFileObject implements Parcelable {

    private String mPath;

    private ShareOperationFlagEnum mShareOperationFlag;

    public static final Parcelable.Creator<ShareFileObject> CREATOR = new Parcelable.Creator<ShareFileObject>() {

        @Override
        public ShareFileObject createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public ShareFileObject[] newArray(int size) {
            return null;
        }
    };

    public ShareFileObject(final String path, final ShareOperationFlagEnum operationFlag) {
        this.mPath = path;
        this.mShareOperationFlag = operationFlag;
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return mPath;
    }

    public ShareOperationFlagEnum getShareOperationFlag() {
        return mShareOperationFlag;
    }

    public void setPath(final String path) {
        this.mPath = path;
    }

    public void setShareOperationFlag(ShareOperationFlagEnum shareOperationFlag) {
        this.mShareOperationFlag = shareOperationFlag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeParcelable(mShareOperationFlag, flags);
    }

}
