/*
 * Drives a TV server's recorder: disk space and tuner queries, recording capabilities, and
 * scheduled recordings. A recording can be created from a programme, a channel or raw XML, and
 * each create returns an id string that enable, disable and delete take. Records can also be
 * deleted by state, counted, and browsed in full or from a start index and count.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface ITVManager
{
    com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDiskSpace getDiskSpace();
    int queryTuner(com.huawei.android.multiscreen.dlna.sdk.common.DmsTVMediaInfo info);
    com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRCapabilities getRecordScheduleCapabilities();
    String createEPGScheduelRecord(com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordInfo record);
    String createChannelScheduelRecord(com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordInfo record);
    String createPVRScheduelRecord(String xml);
    boolean disableRecordSchedule(String id);
    boolean enableRecordSchedule(String id);
    boolean deleteSchedueRecordById(String id);
    boolean deleteSchedueRecordByState(com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRDelInfo info);
    int getScheduleRecordTotalCount();
    com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult browseAllScheduleRecord();
    com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult browseScheduleRecord(int startIndex, int count);
}
