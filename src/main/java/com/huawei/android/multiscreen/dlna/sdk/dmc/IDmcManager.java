/*
 * The remote-device side of the stack: paired add and remove calls for six listener kinds, lookups
 * of found devices by id or by kind, and a device search. DlnaManager.start replaces the
 * implementing object, so callers should fetch it again after a restart.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IDmcManager
{
    void addCursorStatusListener(CursorStatusChangedListener l);
    void addDeviceListener(DeviceChangedListener l);
    void addHuaweiIdListener(HuaweiIdChangedListener l);
    void addMediaChangedListener(MediaChangedListener l);
    void addScheduleRecordChangedListener(ScheduleRecordChangedListener l);
    void addTextListener(TextChangedListener l);
    /**
     * Lookup by the stack's device id; DlnaManager treats a null result as an unknown device.
     */
    IRemoteDevice getDeviceById(int id);
    IDmcMediaManager getDmcMediaManager();
    java.util.List<IRemoteDmrDevice> getRemoteDmrDeviceList();
    java.util.List<IRemoteDmsDevice> getRemoteDmsDeviceList();
    java.util.List<IRemoteRcuDevice> getRemoteRcuDeviceList();
    void removeCursorStatusListener(CursorStatusChangedListener l);
    void removeDeviceListener(DeviceChangedListener l);
    void removeHuaweiIdListener(HuaweiIdChangedListener l);
    void removeMediaChangedListener(MediaChangedListener l);
    void removeScheduleRecordChangedListener(ScheduleRecordChangedListener l);
    void removeTextListener(TextChangedListener l);
    void searchDevice();
}
