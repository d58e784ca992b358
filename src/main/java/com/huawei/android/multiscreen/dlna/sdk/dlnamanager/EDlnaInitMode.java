/*
 * Stack start modes; the ordinal is sent to the stack, so their order matters.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

public enum EDlnaInitMode
{
    DMC, DMR, DMS, DMR_DMC, DMS_DMC, DMS_DMR, DMS_DMR_DMC
}
