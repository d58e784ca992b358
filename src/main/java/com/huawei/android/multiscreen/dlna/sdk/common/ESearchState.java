/*
 * Search progress stages, whose ordinals run from NO_SEARCH up to COMPLETED.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ESearchState
{
    NO_SEARCH, PART_SEARCH, IN_SEARCH, COMPLETED
}
