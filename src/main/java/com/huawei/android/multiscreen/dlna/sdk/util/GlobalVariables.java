/*
 * Remembers across app restarts which DMR device content was last pushed to, and holds a static
 * device-down flag with a plain getter and setter. The device is saved by its UDN in the default
 * SharedPreferences. On read, the UDN is mapped back to a device id from the DMC manager's current
 * DMR list.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

import java.util.ArrayList;
import java.util.List;

/** 全局变量 */
public class GlobalVariables
{

  private static boolean    mCurrentDeviceDown = false;
  /**
   * Preference key under which the last pushed device's UDN is stored.
   */
  private static String     LAST_DMR_UDN       = "last dmr und";
  private static boolean    isSaveXML          = false;

  /** @return 返回上次上屏的DMR */
  public static int getLastPushDMR()
  {

    /** 获取上屏的设备 */
    if (DlnaManager.getInstance().getContext() != null)
    {
      SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(DlnaManager.getInstance().getContext());
      String udn = sp.getString(LAST_DMR_UDN, "");
      // Returns 0 when there is no context, when nothing matches, or when the saved device is no
      // longer in the list. The loop runs over a copy of the list, so it works on a snapshot.
      List<IRemoteDmrDevice> deviceList = new ArrayList<IRemoteDmrDevice>(
        DlnaManager.getInstance().getDmcManager().getRemoteDmrDeviceList());
      for (IRemoteDmrDevice device : deviceList)
      {
        if (udn.equals(device.getUDN()))
        {
          return device.getDeviceId();
        }
      }
    }
    return 0;

  }

  /** @return 当前收到DMR下掉清单状态 */
  public static boolean ismCurrentDeviceDown()
  {
    return mCurrentDeviceDown;
  }

  /** 设置上次上屏的DMR
   * 
   * @param deviceId device ID */
  public static void setLastPushDMR(int deviceId)
  {

    /** 保存上屏的设备 */
    IRemoteDevice pushDevice = DlnaManager.getInstance().getDmcManager()
      .getDeviceById(deviceId);
    // Nothing is saved when the id is unknown or names a non-DMR device, so the earlier saved
    // choice stays.
    if (pushDevice != null && pushDevice instanceof IRemoteDmrDevice)
    {
      String udn = pushDevice.getUDN();

      /** 存入SharedPreferences */
      SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(DlnaManager.getInstance().getContext());
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(LAST_DMR_UDN, udn);
      // commit writes the preference synchronously before returning.
      editor.commit();
    }

  }

  /** 设置当前收到DMR下掉清单状态
   * 
   * @param mDeviceDown 当前收到DMR下掉清单状态 */
  public static void setmCurrentDeviceDown(boolean mDeviceDown)
  {
    GlobalVariables.mCurrentDeviceDown = mDeviceDown;
  }

}
