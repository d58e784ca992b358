/*
 * Coordinates handing a media session between screen mirroring and DLNA push to the same physical
 * receiver, through one shared instance. mirrorToDlna needs a connected mirror session and a DLNA
 * stack running with a DMC role. It finds the DMR device whose UDN matches the mirror sink,
 * disconnects the mirror and pushes the media there. It also records that sink and the mirror
 * manager, which dlnaToMirror later uses to stop DLNA playback and reconnect the mirror. Devices
 * are matched by rewriting the sink UDN and comparing it with the UDN of each DMR.
 */
package com.huawei.android.multiscreen.sdk;

import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.mirror.sdk.api.EMirrorStatus;
import com.huawei.android.multiscreen.mirror.sdk.api.MRComponentManager;
import com.huawei.android.multiscreen.mirror.sdk.api.MRSource;
import com.huawei.android.multiscreen.mirror.sdk.structs.SDeviceDescription;

import java.util.Vector;

public class MultiScreenUtils {
    
    public static final int INT_MAX_RETRYCOUNT = 3;
    public static final int INT_RETRYTIME = 500;
    
    public static final String STRING_DLNA_SERVICE = "DlnaService";
    public static final String STRING_MIRROR_SERVICE = "MirrorService";
    private static final String TAG = "MultiScreenUtils";
    /**
     * Eagerly created at class load, so getInstance always returns this same object and every
     * caller shares its device and manager fields.
     */
    private static MultiScreenUtils instance = new MultiScreenUtils();
    
    // 当前dlna推流设备
    private IRemoteDmrDevice currDmrDevice = null;

    /**
     * Reassigned from DlnaManager.getInstance() at the start of each mirrorToDlna call.
     */
    IDlnaManager dlnaManager = DlnaManager.getInstance();
    // mirror 对象
    MRComponentManager mirrorManager = null;

    /**
     * The mirror sink remembered by mirrorToDlna so dlnaToMirror can reconnect to it. It is
     * cleared after a successful reconnect, so a second dlnaToMirror needs a fresh mirrorToDlna
     * first.
     */
    SDeviceDescription sinkDevice = null;

    private Vector<String> gServerList = new Vector<String>();

    private Thread scanThread = null;
    
    public static MultiScreenUtils getInstance(){
        return instance;
    }
    
    /**
     * 检查dmc模式
     * @return true if start success else false
     */
    private boolean isDmcStart() {

        boolean bRet = false;
        // Returns false before reading the init mode when the stack is not started.
        if (false == dlnaManager.isStarted())
        {   
            DebugLog.d(TAG,"Dlna未启动，请先启动Dlna");
        }
        else 
        {
            EDlnaInitMode eInitMode = dlnaManager.getStackInitMode();
            // True only for the four init modes that include the DMC role; for example, DMR alone
            // fails the check.
            if (eInitMode.equals(EDlnaInitMode.DMC) || eInitMode.equals(EDlnaInitMode.DMR_DMC)
                    || eInitMode.equals(EDlnaInitMode.DMS_DMC) || eInitMode.equals(EDlnaInitMode.DMS_DMR_DMC))
            {
                DebugLog.d(TAG,"Dlna启动 且未Dmc模式");
                bRet = true;
            }
            else 
            {
                DebugLog.d(TAG,"Dlna启动 但不是Dmc模式");
            }
        }

        return bRet;

    }
    
    /**
     * 推送媒体到dmr设备
     * @param dev 远程dmr设备
     * @param mediaInfo 媒体信息
     * @return true if push success else false
     */
    private boolean pushMediaToDmr(IRemoteDmrDevice dev, MediaInfo mediaInfo) {

        boolean bRet = false;
        // Without a media type, no transport call is made and false is returned.
        if (mediaInfo.getMediaInfoType() == null)
        {
            DebugLog.e(TAG,"媒体类型未知");
            return bRet;
        }

        switch (mediaInfo.getMediaInfoType()) {
        // Audio and video report success only if both push and the following play succeed; play is
        // skipped when push fails.
        case AUDIO:
        case VIDEO:
            bRet = dev.getTransportController().push(mediaInfo);
            if (bRet)
            {
                bRet = dev.getTransportController().play();
            }
            break;
        // Images are only pushed, with no play call.
        case IMAGE:
            bRet = dev.getTransportController().push(mediaInfo);
            break;
        // IMAGE_VIDEO makes no transport call, so the result stays false.
        case IMAGE_VIDEO:
            break;
        default:
            DebugLog.e(TAG,"媒体类型未知");
            break;
        }

        return bRet;

    }
    
    /**
     * 搜索dmr设备
     * @param sId dmr设备的id
     * @return  dmr设备
     */
    private IRemoteDmrDevice searchDmrByUDN(String sId) {

        // Returns null for a null id or when no DMR in the manager's list has the converted UDN;
        // otherwise it returns the first match.
        IRemoteDmrDevice dev = null;
        if (null != sId)
        {
            String dmrKey = sinkUdnConvertToDmrUdn(sId);

            DebugLog.d(TAG,"dmrUdn = " + dmrKey);
            // 遍历Dmr列表
            for (IRemoteDmrDevice tempDev : dlnaManager.getDmcManager()
                    .getRemoteDmrDeviceList())
            {
                dev = tempDev;
                DebugLog.d(TAG,"dev.udn= " + dev.getUDN());
                if (dev.getUDN().equals(dmrKey))
                {
                    DebugLog.d(TAG,"找到Sink对应的 Dmr设备 name" + dev.getName());
                    return dev;
                }
            }
            // 未找到对应的dmr设备
            dev = null;
        }
        else 
        {
            DebugLog.d(TAG,"searchDmrByUdn failed, sinkUdn == null");
        }

        return dev;
    }

    /**
     * 将sink id转换为dmr id
     * @param sinkUdn  sink id
     * @return  dmr id
     */
    private String sinkUdnConvertToDmrUdn(String sinkUdn) {

        // Every occurrence of "3333" in the sink UDN becomes "1111", so a sink UDN of "ab3333cd"
        // maps to "ab1111cd". A UDN without that substring is returned unchanged.
        return sinkUdn.replace("3333", "1111");
    }
    
    
    /**
     * DLNA转到多屏协同
     * @return true if dlna to mirror success else false
     */
    public boolean dlnaToMirror() {
        
        boolean bRet = false;
        
        // Both fields are only set by earlier calls: currDmrDevice by mirrorToDlna or
        // findDlnaDeviceByMirrorDevice, and mirrorManager only by mirrorToDlna.
        if (null != currDmrDevice && null != mirrorManager)
        {
            MRSource mrSource = mirrorManager.getMRSource();
            // Continues only when a source exists and is not already connected. A missing
            // sinkDevice then falls through and returns false with no log.
            if (null == mrSource || EMirrorStatus.CONNECTED == mrSource.getMirrorStatus())
            {
                DebugLog.d(TAG,"Mirror 对象获取失败");
            }
            else {
                if (null != sinkDevice)
                {
                    // 停止dlna 播放
                    if (currDmrDevice.getTransportController().stop())
                    {
                        // Playback is stopped and synchronization stopped before the mirror
                        // connect is attempted.
                        currDmrDevice.getTransportController().stopSync();
        
                        // 连接mirror 设备
                        int iRes = mirrorManager.getMRSource().connect(sinkDevice);
                        // A connect result of 0 counts as success; any other value leaves the
                        // result false and keeps sinkDevice for a retry.
                        if (0 == iRes)
                        {    
                            DebugLog.d(TAG,"Mirror connect success");
                            bRet = true;
                            sinkDevice = null;
                        }
                        else 
                        {
                            DebugLog.d(TAG,"Mirror connect failed");
                        }
        
                    }
                    else 
                    {
                        DebugLog.d(TAG,"Dlna stop push err!");
                    }
                }
                
            }
        }
        else 
        {
            DebugLog.d(TAG,"currDmrDevice==null 当前无Dlna推送");
        }
        
        return bRet;
    }
    
    
    /**
     * 根据sink设备查找对应的dmr设备
     * @param sink 当前连接的sink设备
     * @return 对应的dmr设备
     */
    public IRemoteDmrDevice findDlnaDeviceByMirrorDevice(SDeviceDescription sink) {
        
        // Besides returning the match, this overwrites currDmrDevice, which also changes the
        // target that dlnaToMirror stops. A null sink returns null and leaves the field untouched.
        if (sink == null)
        {
            return null;
        }
        else 
        {
            currDmrDevice = searchDmrByUDN(sink.getUdn());
        }
        
        return currDmrDevice;
    }
    
    /**
     * 判断dmr设备和sink设备信息是否一致
     * @param sink sink设备信息
     * @param dmr dmr设备信息
     * @return true if it is the same else false
     */
    public boolean isTheSameDevice(SDeviceDescription sink, IRemoteDmrDevice dmr){
        if(sink != null && dmr != null){
            // Same UDN rewrite as the DMR search, so the sink and the DMR match when the converted
            // sink UDN equals the DMR's UDN.
            return sinkUdnConvertToDmrUdn(sink.getUdn()).equals(dmr.getUDN());
        }
        return false;
    }
    
    /**
     * 多屏协同转DLNA推送
     * @param info 媒体信息
     * @return true if mirror to dlna success else false
     */
    public boolean mirrorToDlna(MediaInfo info){
        boolean bRet = false;
        
        // Both managers are fetched again here, and mirrorManager is stored for later use by
        // dlnaToMirror.
        dlnaManager = DlnaManager.getInstance();

        // mirror 对象
        mirrorManager = MRComponentManager.getInstance();

        DebugLog.d(TAG,"in mirrorToDlna");

        if (dlnaManager == null || mirrorManager == null)
        {
            DebugLog.d(TAG,"mirrorToDlna failed dlnaService or mirrorService isn't start");
            return bRet;
        }
        
        MRSource source = mirrorManager.getMRSource();
        if (source == null)
        {
            DebugLog.d(TAG,"can not get source");
            return bRet;
        }
        SDeviceDescription dev = source.getConnectedDevice();
        EMirrorStatus mirrorStatus = source.getMirrorStatus();
        // The switch needs both a running DMC-capable DLNA stack and a CONNECTED mirror status;
        // otherwise only an error is logged and false is returned.
        DebugLog.d(TAG,"source.getDev.udn= " + (dev != null ? dev.getUdn() : null) + "mirrorStatus = "
                + source.getMirrorStatus().equals(EMirrorStatus.CONNECTED));
        // 检查dmc模式
        if (!isDmcStart()
                || !source.getMirrorStatus().equals(EMirrorStatus.CONNECTED))
        {
            DebugLog.e(TAG,"mirror 连接状态错误");
        }
        else 
        {

            // Stored before the DMR lookup so a later dlnaToMirror or the reconnect below can
            // reach the same sink.
            this.sinkDevice = source.getConnectedDevice();
            String sSinkUdn = null;
            if( sinkDevice != null ){
                sSinkUdn = sinkDevice.getUdn();
            }
            
            // A null sink UDN makes the search return null, which ends in the not-found branch.
            currDmrDevice = searchDmrByUDN(sSinkUdn);

            if (null != currDmrDevice)
            {
                // The mirror is released before pushing. A nonzero result aborts without pushing
                // and leaves the mirror state as the source reports it.
                int iRet = source.disconnect();

                if (iRet != 0)
                {
                    
                    DebugLog.d(TAG,"Mirror disconnect failed");
                } else {
                    bRet = pushMediaToDmr(currDmrDevice, info);
                    if(!bRet){
                        // 推送失败，重连mirror
                        DebugLog.d(TAG, "媒体推送失败  重新连接Mirror");
                        // Restores the mirror to the saved sink when the push fails; the connect
                        // result is not checked, and the method still returns false.
                        source.connect(sinkDevice);
                    }
                }

            } else {
                DebugLog.d(TAG,"找不到Sink 对应的Dmr设备");
            }
        }
        
        return bRet;
    }
    

}
