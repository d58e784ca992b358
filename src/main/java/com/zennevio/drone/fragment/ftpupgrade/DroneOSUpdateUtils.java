/*
 * Fetches the newest flight-control OS package info from the server at /Apps/version and caches it
 * as JSON in preferences, per aircraft type, along with red-dot flags that say whether the server
 * version is newer than the local one. getOSVersionInfoFromServer queries the drone named in the
 * stored "droneProductName" preference. In its success callback it temporarily rewrites that
 * preference to TAKE, HESPER or MARK, whichever has not been queried yet, and calls itself again,
 * so one call can cascade into several requests. The static mContext and the check flags are the
 * state shared across these calls, and nothing in this class clears the flags.
 */
package com.zennevio.drone.fragment.ftpupgrade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.UpgradePackageBean;
import com.zennevio.drone.manager.SessionManager;
import com.zennevio.drone.net.HttpRequestUtils;
import com.zennevio.drone.net.ResponseCallback;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DroneOSUpdateUtils {
    /**
     * Set by the first request method that finds it null and kept afterwards; the callbacks use it
     * for preferences and for the chained request.
     */
    private static Context mContext;
    private static final String TAG = "DroneOSUpdateUtils";

    /**
     * 获取最新的dobbyOS版本号
     * SessionManager中没有版本号时，读取对应飞机在本地存储的OS版本号
     */
    public static long getLatestDobbyOSVersion(String droneName ) {
        // SessionManager.latestDobbyOSVersion is one value shared by all three names, so when it
        // is non-zero TAKE, HESPER and MARK all return it, and only when it is 0 is the per-drone
        // stored value used. Example: SessionManager holds 0 and dobbyOSversionTake holds 200, so
        // TAKE returns 200. Any other name, null included, returns 0.
        long version = 0;
        if("TAKE".equals(droneName)){
            if(SessionManager.latestDobbyOSVersion==0){
                version = getStoredDobbyOSVersion(droneName);
                return version;
            }
            version =SessionManager.latestDobbyOSVersion;
            return version;
        }else if("HESPER".equals(droneName)){
            if(SessionManager.latestDobbyOSVersion==0){
                version = getStoredDobbyOSVersion(droneName);
                return version;
            }
            version =SessionManager.latestDobbyOSVersion;
            return version;
        }else if("MARK".equals(droneName)){
            if(SessionManager.latestDobbyOSVersion==0){
                version = getStoredDobbyOSVersion(droneName);
                return version;
            }
            version =SessionManager.latestDobbyOSVersion;
            return version;
        }
        return version;
    }

    /**
     * 获取本地存储的最新连接的飞机名字
     */
    public static String getLatestDroneName(){
        String droneName = "noneNameDefault";
        // Returns "noneNameDefault" when nothing is stored; during a request chain this key
        // temporarily holds the drone being queried rather than the connected one.
        droneName = (String) PrefsUtils.get(MyApplication.getInstance(),"droneProductName", "noneNameDefault");
        return droneName;
    }

    public static void get24HZOSVersionInfoFromServer(Context context) {
        // Later calls never replace a context that is already held.
        if(mContext==null){
            mContext=context;
        }
        Map<String, String> params = new HashMap<>();
        params.put("upobject", "3");
        //以MARK的OS版本号作为查询参数
        params.put("vname", String.valueOf(getLatestDobbyOSVersion("MARK")));
        HttpRequestUtils.getWithParams(context, "/Apps/version", params, new ResponseCallback<UpgradePackageBean>() {
            @Override
            public void onFailure(String info) {
                LogUtils.d(TAG,"Utils**请求服务端飞控os信息-onFailure");
            }

            @Override
            public void onSuccess(UpgradePackageBean bean) {
                // A response counts only when status is 1, data is present and versionName is
                // non-empty; otherwise, and on failure, the stored entries stay as they were.
                if (bean != null && bean.getStatus() == 1 && bean.data != null && !TextUtils.isEmpty(bean.data.versionName)) {
                    DobbyOSVersionInfo dobbyOSVersionInfo = new DobbyOSVersionInfo();
                    //md5
                    dobbyOSVersionInfo.md5 = bean.data.md5;
                    //系统版本号----服务器返回的
                    dobbyOSVersionInfo.systemVersion = bean.data.versionCode;
                    //下载的url地址
                    dobbyOSVersionInfo.downLoadUrl = bean.data.storeurl;
                    //下载系统的版本号的文件名字
                    dobbyOSVersionInfo.fileName = bean.data.filename;
                    //下载系统文件的大小
                    dobbyOSVersionInfo.fileSize = (int) bean.data.filesize;
                    //是否需要强制更新系统版本号
                    dobbyOSVersionInfo.force = bean.data.force;
                    //更新记录信息
                    dobbyOSVersionInfo.records = bean.data.records;
                    String serverOSversion = new Gson().toJson(dobbyOSVersionInfo);
                    //服务器上影像模块的OS最新信息 serverOSversionForMark24G
                    PrefsUtils.put(MyApplication.getInstance(), "serverOSversionForMark24G", serverOSversion);
                    //服务器上影像模块的升级信息
                    if(bean.data.otypeId==6){
                        // The same JSON is written under this second key only when the server tags
                        // the package with otypeId 6.
                        PrefsUtils.put(MyApplication.getInstance(),"serverOSversionMark24G", serverOSversion);
                    }
                }
            }
        });
    }
    /**
     * Mark which drone types getOSVersionInfoFromServer has already requested, and the chain stops
     * once all three are true; nothing in this class resets them, so after that, later calls query
     * only the current drone.
     */
    private static boolean checkTake=false;
    private static boolean checkHesper=false;
    private static boolean checkMark=false;

    /**
     * Reads the per-drone version key; 0 means nothing stored or an unrecognised name.
     */
    private static long getStoredDobbyOSVersion(String droneName){
        if("TAKE".equals(droneName)){
            return (long) PrefsUtils.get(ToastUtils.getAppContext(), "dobbyOSversionTake", 0l);
        }else if("HESPER".equals(droneName)){
            return (long) PrefsUtils.get(ToastUtils.getAppContext(), "dobbyOSversionHesper", 0l);
        }else if("MARK".equals(droneName)){
            return (long) PrefsUtils.get(ToastUtils.getAppContext(), "dobbyOSversionMark", 0l);
        }
        return 0;
    }

    private static void checkWhichDrone(String droneName){
        // droneName must be non-null because equals is called on it; an unrecognised name sets no
        // flag, so that request does not count toward ending the chain.
        if(droneName.equals("TAKE")){
            checkTake=true;
        }else if(droneName.equals("HESPER")){
            checkHesper=true;
        }else if(droneName.equals("MARK")){
            checkMark=true;
        }
    }

    /**
     * 得到飞控服务端的OS信息，转换为对应的DobbyOSVersionInfo，并按飞机类型（Take、Mark、Hesper）分别保存
     */
    public static void getOSVersionInfoFromServer(final Context context) {
        if(mContext==null){
            mContext=context;
        }
        LogUtils.d(TAG,"Utils**请求服务端飞控os信息-当前飞机:"+getLatestDroneName());
        Map<String, String> params = new HashMap<>();
        params.put("upobject", "3");
        // The vname here and the name captured below are both read before this method returns,
        // which is what lets the chaining code restore the preference right after its recursive
        // call.
        params.put("vname", String.valueOf(getLatestDobbyOSVersion(DroneFTPUpdateUtils.getLatestDroneName())));
        HttpRequestUtils.updateDroneMode();
        //标记当前飞机已查询
        final String queriedDrone = getLatestDroneName();
        checkWhichDrone(queriedDrone);

        HttpRequestUtils.getWithParamsDefault(context, "/Apps/version", params, new ResponseCallback<UpgradePackageBean>() {
            @Override
            public void onFailure(String info) {
                LogUtils.d(TAG,"Utils**请求服务端飞控os信息-onFailure");

            }

            @Override
            public void onSuccess(UpgradePackageBean bean) {
                if (bean != null && bean.getStatus() == 1 && bean.data != null && !TextUtils.isEmpty(bean.data.versionName)) {
                    DobbyOSVersionInfo dobbyOSVersionInfo = new DobbyOSVersionInfo();
                    //md5
                    dobbyOSVersionInfo.md5 = bean.data.md5;
                    //系统版本号----服务器返回的
                    dobbyOSVersionInfo.systemVersion = bean.data.versionCode;
                    //下载的url地址
                    dobbyOSVersionInfo.downLoadUrl = bean.data.storeurl;
                    //下载系统的版本号的文件名字
                    dobbyOSVersionInfo.fileName = bean.data.filename;
                    //下载系统文件的大小
                    dobbyOSVersionInfo.fileSize = (int) bean.data.filesize;
                    //是否需要强制更新系统版本号
                    dobbyOSVersionInfo.force = bean.data.force;
                    //更新记录信息
                    dobbyOSVersionInfo.records = bean.data.records;
                    String serverOSversion = new Gson().toJson(dobbyOSVersionInfo);
                    Log.i(TAG,"os update respone:"+ dobbyOSVersionInfo.toString());
                    // 存储当前查询的服务器上最新的OS信息
                    PrefsUtils.put(MyApplication.getInstance(), "serverOSversion", serverOSversion);
                    //获取当前的本机的系统版本，相比较得到，是否需要更新，以便于标记显示「有新的更新」
                    boolean isConnectedDrone = queriedDrone.equals(getLatestDroneName());
                    long dobbyOSVersion = isConnectedDrone ? (long) PrefsUtils.get(mContext, "dobbyOSversion", 0l)
                            : getStoredDobbyOSVersion(queriedDrone);
                    Log.i(TAG,"dobbyOSVersion:"+ dobbyOSVersion);
                    // A local version of 0 counts as unknown and never shows the dot. Example:
                    // server systemVersion 105 against local 100 sets the flag true; against local
                    // 0 or 105 it sets it false.
                    if (isConnectedDrone && dobbyOSVersionInfo.systemVersion > dobbyOSVersion && dobbyOSVersion != 0) {
                        //显示「有新的更新」
                        PrefsUtils.put(mContext, "isShowOSRedDot", true);
                        Log.i(TAG,"dobbyOSVersion:"+"设置为红色"+ dobbyOSVersion);
                    } else if (isConnectedDrone) {
                        //不显示
                        PrefsUtils.put(mContext, "isShowOSRedDot", false);
                    }
                    /**
                     * 按飞机类型分别保存OS信息至本地存储，以飞机的类型名字作为不同的Key值
                     */
                    int i = bean.data.otypeId;//区分是那款飞机
                    // otypeId chooses the per-type key: 0 for Take, 4 for Hesper, 5 for Mark; any
                    // other value stores no per-type entry and leaves the per-type red dots
                    // unchanged, though the event below is still posted.
                    switch (i){
                        case 0:
                            PrefsUtils.put(MyApplication.getInstance(),"serverOSversiontTake", serverOSversion);
                            //判断是红点显示还是不显示！
                            if (dobbyOSVersionInfo.systemVersion > dobbyOSVersion && dobbyOSVersion != 0) {
                                //显示「有新的更新」
                                PrefsUtils.put(mContext, "isShowOSRedDotTake", true);
                                Log.i(TAG,"dobbyOSVersion:"+"设置为红色"+ dobbyOSVersion);
                                LogUtils.d(TAG,"保存Take镜像信息!");

                            } else {
                                //不显示
                                PrefsUtils.put(mContext, "isShowOSRedDotTake", false);
                            }
                            break;
                        case 4:
                            PrefsUtils.put(MyApplication.getInstance(),"serverOSversionHesper", serverOSversion);
                            if (dobbyOSVersionInfo.systemVersion > dobbyOSVersion && dobbyOSVersion != 0) {
                                //显示「有新的更新」
                                PrefsUtils.put(mContext, "isShowOSRedDotHesper", true);
                                Log.i(TAG,"dobbyOSVersion:"+"设置为红色"+ dobbyOSVersion);
                            } else {
                                //不显示
                                PrefsUtils.put(mContext, "isShowOSRedDotHesper", false);
                            }
                            break;
                        case 5:
                            PrefsUtils.put(MyApplication.getInstance(),"serverOSversionMark", serverOSversion);
                            if (dobbyOSVersionInfo.systemVersion > dobbyOSVersion && dobbyOSVersion != 0) {
                                //显示「有新的更新」
                                PrefsUtils.put(mContext, "isShowOSRedDotMark", true);
                                Log.i(TAG,"dobbyOSVersion:"+"设置为红色"+ dobbyOSVersion);
                            } else {
                                //不显示
                                PrefsUtils.put(mContext, "isShowOSRedDotMark", false);
                            }
                            break;
                    }
                    // 红点标记已更新，通知打开着的设置页重画
                    EventBus.getDefault().post(new EventCenter(143));
                }
                //依次查询尚未查询过的飞机
                String connectedDrone = getLatestDroneName();
                if(!checkTake){
                    // Overwrites the stored last-connected drone name so the recursive call
                    // queries this drone. The connected drone's name is put back once that call
                    // has been issued. This runs even when the response was
                    // rejected.
                    PrefsUtils.put(MyApplication.getInstance(),"droneProductName", "TAKE");
                    if (mContext==null) return;
                } else if (!checkHesper) {
                    PrefsUtils.put(MyApplication.getInstance(),"droneProductName", "HESPER");
                    if (mContext==null) return;

                } else if (!checkMark) {
                    PrefsUtils.put(MyApplication.getInstance(),"droneProductName", "MARK");
                    if (mContext==null) return;
                } else {
                    // All three types have been queried, so the chain ends and the preference is
                    // left as it is.
                    return;
                }
                // The recursive call reads droneProductName and sets its flag before returning, so
                // the connected name can be put back on the next line. Example: connected MARK is
                // queried first, its response queries TAKE, TAKE's response queries HESPER, and
                // HESPER's response finds every flag set and stops.
                getOSVersionInfoFromServer(mContext);
                PrefsUtils.put(MyApplication.getInstance(),"droneProductName", connectedDrone);
            }
        });
    }


}
