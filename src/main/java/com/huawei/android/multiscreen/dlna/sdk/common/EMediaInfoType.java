/*
 * Media categories; only the first five are cached by DmsDataCacheState.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum EMediaInfoType
{
    IMAGE, AUDIO, VIDEO, TUNER, IMAGE_VIDEO, EPG, FOLDER
}
