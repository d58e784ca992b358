/*
 * One check on a path; ShareFileManagerEx uses one as the client filter beside its default.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

public interface IShareFileFilter
{
    boolean isValidSharePath(String path);
}
