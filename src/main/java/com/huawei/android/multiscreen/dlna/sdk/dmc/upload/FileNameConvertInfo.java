/*
 * Carries the pair that MetaDataUtil.fileNameConvertToMimeType returns: a UPnP class such as
 * object.item.videoItem and a protocolInfo string such as http-get:*:video/mp4:*.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

public class FileNameConvertInfo
{
    private String mimeClass;
    private String mimeProtocol;

    public String getMimeClass()
    {
        return mimeClass;
    }

    public void setMimeClass(String mimeClass)
    {
        this.mimeClass = mimeClass;
    }

    public String getMimeProtocol()
    {
        return mimeProtocol;
    }

    public void setMimeProtocol(String mimeProtocol)
    {
        this.mimeProtocol = mimeProtocol;
    }
}
