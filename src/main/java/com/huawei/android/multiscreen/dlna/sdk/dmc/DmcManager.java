/*
 * Keeps the DLNA controller's registry of remote devices and its listener lists, and keeps a local
 * database cache of media-server contents in step with those servers. addDevice and removeDevice
 * maintain one map of all devices plus typed maps for DMS, DMR and RCU devices. On DEVICE_UP of a
 * media server, notifyDeviceChanged starts threads that fetch the first page of each media
 * category and the server's feature list. Every fetch goes through cacheMedia, which runs a native
 * search, parses the XML reply and inserts it through BrowseResultDao. When a server reports a
 * change, notifyMediaChangedFromUniswitch parses the change XML and, per media type, either
 * deletes the listed items and fetches the items in an update-ID range, or wipes and refetches
 * that type. The shared DmsDeviceDataStateManager holds a per-device, per-type lock, search state,
 * item count and system update ID, and each fetch takes its type's lock first.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.ChangeResInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSearchResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.LastDelXmlHandle;
import com.huawei.android.multiscreen.dlna.sdk.xml.ParseResult;
import com.huawei.android.multiscreen.dlna.sdk.xml.XmlSAXParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DmcManager implements IDmcManager
{
    /**
     * Event code for notifyDeviceChanged. This value calls onDeviceUp and also starts the initial
     * media fetch for a media server; any other value is delivered as a down event.
     */
    public static final int DEVICE_UP = 0;
    
    /**
     * Event code that clearAllDevice passes for each dropped device, which routes listeners to
     * onDeviceDown.
     */
    public static final int DEVICE_DOWN = 1;
    
    private static final String TAG = "DmcManager";
    
    /** 排序标准 **/
    private static final String sortCriteria = "";
    
    /** 单次获取媒体信息条数 **/
    private int cacheSize = 30;
    
    /** 设备变化通知监听器列表 **/
    private List<DeviceChangedListener> deviceChangeListenerList = new ArrayList<DeviceChangedListener>();
    
    /**
     * Listeners told by notifyMediaChanged after new pages land in the database. Each listener
     * list in this class is guarded by synchronizing on the list itself in its add, remove and
     * notify methods.
     */
    private List<MediaChangedListener> mediaChangedListenerList = new ArrayList<MediaChangedListener>();
    
    /**
     * Listeners called by notifyHuaweiIdChanged for a DMR device, under the same null-pruning and
     * drop-on-throw rules as the other lists.
     */
    private List<HuaweiIdChangedListener> huaweiIdChangedListenerList = new ArrayList<HuaweiIdChangedListener>();
    
    /**
     * Handed out as-is by getDmcMediaManager; nothing else in this class reads it.
     */
    private IDmcMediaManager dmcMediaManager = new DmcMediaManager();
    
    /** 按设备ID分类保存的所有远端设备列表 <设备ID,设备信息>*/
    private Map<Integer, IRemoteDevice> deviceMap = new ConcurrentHashMap<Integer, IRemoteDevice>();
    
    /** 按设备ID分类保存的远端DMS设备列表 */
    private Map<Integer, IRemoteDmsDevice> deviceDMSMap = new ConcurrentHashMap<Integer, IRemoteDmsDevice>();
    
    /** 按设备ID分类保存的远端DMR设备列表 */
    private Map<Integer, IRemoteDmrDevice> deviceDMRMap = new ConcurrentHashMap<Integer, IRemoteDmrDevice>();

    
    /**
     * Remote-control devices keyed by ID. clearRCUDevice empties this map and deletes their cached
     * data without touching deviceMap, so the two can disagree afterwards.
     */
    private Map<Integer, IRemoteRcuDevice> deviceRCUMap = new ConcurrentHashMap<Integer, IRemoteRcuDevice>();

    
    /** DMS设备数据状态管理器 */
    private DmsDeviceDataStateManager dmsDeviceDataStateManager = new DmsDeviceDataStateManager();
    
    /**
     * Listeners for notifyTextChanged, which are called with the device ID and the text.
     */
    private List<TextChangedListener> textListenerList = new ArrayList<TextChangedListener>();
    
    /**
     * Listeners for notifyCursorStatusChanged, which are called with the device ID and the new
     * status.
     */
    private List<CursorStatusChangedListener> cursorStatusListenerList = new ArrayList<CursorStatusChangedListener>();
    
    /**
     * Listeners for notifyScheduleRecordChanged, which are called with the record ID and its size
     * value.
     */
    private List<ScheduleRecordChangedListener> scheduleRecordChangedListenerList = new ArrayList<ScheduleRecordChangedListener>();
    
    /**
     * Registers the data-state manager as the first device listener. On every up or down event it
     * is therefore called before any listener added later through addDeviceListener, so its
     * per-device state exists before the initial fetch threads start.
     */
    public DmcManager()
    {
        deviceChangeListenerList.add(dmsDeviceDataStateManager);
    }
    
    /**
     * searchCriteria 搜索标准 deviceId 设备Id
     */
    private DlnaSearchResultInfo cacheMedia(final int deviceId,
            final String searchCriteria, int fromIndex, int startIndex,
            String serachSortCriteria, boolean isUpdateVersion)
    {
        // Fetches one page of a device's content and stores it. The native search starts at
        // container "0" with filter "*" and begins at fromIndex; every caller here fills
        // startIndex with cacheSize, which is 30. A null from the native call, or a reply with no
        // result string, gives null. Callers read null as "no page", which ends the paging loop in
        // getLastChangeMedia and skips the count update in getPartMedia.
        DebugLog.i(TAG, "cacheMedia  deviceId:" + deviceId
                + "   searchCriteria:" + searchCriteria);
        long time = System.currentTimeMillis();
        DlnaSearchResultInfo searchResultInfo = DlnaUniswitch.getInstance()
                .dlnaApiDmcSearch(deviceId, "0", fromIndex, startIndex, "*",
                        searchCriteria, serachSortCriteria);
        if (null == searchResultInfo
                || null == searchResultInfo.getSearchResult())
        {
            return null;
        }
        // isUpdateVersion is true only on the change-range path in getLastChangeMedia and false
        // for first-page fetches. The parser receives it together with the device ID.
        ParseResult parseResult = XmlSAXParser.parseXML(
                searchResultInfo.getSearchResult(), deviceId, isUpdateVersion);
        if (null == parseResult)
        {
            // A parse that yields nothing discards the native result too. Callers therefore never
            // see a page count for rows that were not inserted.
            searchResultInfo = null;
        }
        else
        {
            // Only a parsed page reaches the database; the insert runs on the caller's thread,
            // which here is always a worker thread.
            BrowseResultDao.getIntance().insertData(parseResult);
        }
        return searchResultInfo;
    }
    
    /**
     * Runs on DEVICE_UP, and only media servers are handled. Each category fetch runs on its own
     * thread, so notifyDeviceChanged returns without waiting on the network. getPartMedia's
     * per-type lock keeps a second fetch of the same category from overlapping one that is still
     * running.
     */
    private void dealWithDeviceChanged(final IRemoteDevice device)
    {
        if (null != device && device instanceof IRemoteDmsDevice)
        {
            if (null == dmsDeviceDataStateManager)
            {
                DebugLog.e(TAG, "dmsDeviceDataStateManager is NULL");
                return;
            }
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Audio is always fetched as its own category, whatever the product type.
                    getPartMedia(device.getDeviceId(), EMediaInfoType.AUDIO,
                            false);
                }
            }).start();
            // Servers of Unknown product type get separate IMAGE and VIDEO caches, and every other
            // product type gets one combined IMAGE_VIDEO cache. notifyMediaChangedFromUniswitch
            // makes the same split when it decides what to refresh, so the two places must change
            // together.
            if (device.getProductType() == EDlnaProductType.Unknown)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getPartMedia(device.getDeviceId(), EMediaInfoType.IMAGE,
                                false);
                    }
                }).start();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getPartMedia(device.getDeviceId(), EMediaInfoType.VIDEO,
                                false);
                    }
                }).start();
            }
            else
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getPartMedia(device.getDeviceId(),
                                EMediaInfoType.IMAGE_VIDEO, false);
                    }
                }).start();
            }
            // Reads the server's feature list. Support for TUNER and EPG is set by a plain
            // substring test on the enum names, so for example any list text containing "TUNER"
            // turns tuner support on. The device is cast to RemoteDmsDevice, the concrete type
            // that carries these setters.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String featureList = DlnaUniswitch.getInstance()
                            .dlnaApiDmcGetFeatureList(device.getDeviceId());
                    if (featureList != null)
                    {
                        ((RemoteDmsDevice) device)
                                .setIsSupportTUNER(featureList
                                        .contains(EMediaInfoType.TUNER.name()));
                        ((RemoteDmsDevice) device)
                                .setIsSupportEPG(featureList
                                        .contains(EMediaInfoType.EPG.name()));
                        DebugLog.d(
                                TAG,
                                "featureList success +  "
                                        + EMediaInfoType.TUNER.name()
                                        + ((RemoteDmsDevice) device)
                                                .canSupportTUNER()
                                        + "   "
                                        + EMediaInfoType.EPG.name()
                                        + ((RemoteDmsDevice) device)
                                                .canSupportEPG());
                        // Tuner content is fetched only once support is known, so it runs in this
                        // thread after the feature list rather than in parallel with the other
                        // categories.
                        if (((RemoteDmsDevice) device).canSupportTUNER())
                        {
                            getPartMedia(device.getDeviceId(),
                                    EMediaInfoType.TUNER, false);
                        }
                    }
                    else
                    {
                        // Without a feature list both flags keep their earlier values and no tuner
                        // fetch happens for this device-up.
                        DebugLog.w(TAG, "getfeatureList failed");
                    }
                }
            }).start();
        }
    }
    
    /**
     * Applies an incremental change to one type: deletes the items listed in the change, then
     * fetches the items whose update ID lies between oldSystemUpdateID and the new ID. It is
     * called only when isHuaweiLastChange chose LastChange, which requires the type to be fully
     * cached.
     */
    private void dealWithMediaChangeForLastChange(final int deviceId,
            final ChangeResInfo changeResInfo, final EMediaInfoType type,
            final int oldSystemUpdateID)
    {
        // Taking the type's lock and releasing it at once is a busy check. If a fetch of this type
        // holds the lock, the change is skipped entirely, with no deletes and no range fetch.
        if (dmsDeviceDataStateManager.lock(deviceId, type))
        {
            dmsDeviceDataStateManager.unLock(deviceId, type);
        }
        else
        {
            return;
        }
        // A null change info, as parseChangeRes returns on any failure, leaves the cache as it is.
        if (null != changeResInfo)
        {
            // Deletes go to the DAO in slices of DEL_ITEM_MAX, which is 100. With 250 IDs, k is 2,
            // so the loop sends [0,100) and [100,200) and the remainder check sends [200,250).
            // With exactly 200 IDs the remainder is 0 and no third call is made; with 40 IDs the
            // loop runs zero times and only the remainder call is made.
            int step = DEL_ITEM_MAX;
            if (changeResInfo.getDelList() != null)
            {
                int i = 0;
                int g = 0, k = changeResInfo.getDelList().size() / step;
                for (; g < k; g++)
                {
                    BrowseResultDao.getIntance()
                            .deleteDeviceDataFromLastDel(
                                    deviceId,
                                    type,
                                    changeResInfo.getDelList().subList(i,
                                            i + step));
                    // i always marks the start of the next unsent slice, so after the loop it is k
                    // times 100 and the remainder slice starts there.
                    i = i + step;
                }
                if (changeResInfo.getDelList().size() % step > 0)
                {
                    BrowseResultDao.getIntance()
                            .deleteDeviceDataFromLastDel(
                                    deviceId,
                                    type,
                                    changeResInfo.getDelList().subList(i,
                                            changeResInfo.getDelList().size()));
                }
            }
            // The range fetch runs on a new thread and takes the type's lock itself. The deletes
            // above finish on the caller's thread before that thread is started.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    getLastChangeMedia(deviceId, type, oldSystemUpdateID,
                            changeResInfo.getSystemUpdateID());
                }
            }).start();
        }
        
    }
    
    /**
     * Full refresh of one type, chosen by the type's current search state. Each branch first
     * resets the state to NO_SEARCH with count 0 through initSearchState, and, when it gets that
     * far, deletes the device's cached rows for the type through deleteDeviceDataPartial.
     * NO_SEARCH and any other state fall to default and do nothing.
     */
    private void dealWithMediaChangeForOthers(IMediaManager mediaManager,
            final int deviceId, final EMediaInfoType type,
            ESearchState searchState)
    {
        switch (searchState)
        {
        // Only a first page was cached: wipe it and fetch a new first page on a background thread.
        // Passing true makes getPartMedia notify media listeners afterwards and, for AUDIO and
        // TUNER, leave the stored system update ID alone.
        case PART_SEARCH:
            initSearchState(deviceId, type);
            BrowseResultDao.getIntance().deleteDeviceDataPartial(deviceId, type);
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    getPartMedia(deviceId, type, true);
                }
            }).start();
            break;
        // Everything was cached: wipe it and hand the reload to the device's media manager through
        // cacheAllMedia, on the calling thread.
        case COMPLETED:
            initSearchState(deviceId, type);
            BrowseResultDao.getIntance().deleteDeviceDataPartial(deviceId, type);
            mediaManager.cacheAllMedia(type);
            break;
        // A full load is running. The device's continue flag is cleared first, then the type's
        // lock is tried. If the lock is held elsewhere, nothing is deleted or reloaded here; if it
        // is won, the rows are deleted under it and cacheAllMedia runs only when unLock reports
        // success.
        case IN_SEARCH:
            initSearchState(deviceId, type);
            dmsDeviceDataStateManager.setIsContinue(deviceId, false);
            if (dmsDeviceDataStateManager.lock(deviceId, type))
            {
                BrowseResultDao.getIntance().deleteDeviceDataPartial(deviceId, type);
                if (dmsDeviceDataStateManager.unLock(deviceId, type))
                {
                    mediaManager.cacheAllMedia(type);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Pages through the items of one type whose objectUpdateID lies in [oldSystemUpdateId,
     * newSystemUpdateID], caching each page and notifying media listeners after each one. It holds
     * the type's lock for the whole loop and returns at once if another fetch holds it.
     */
    private void getLastChangeMedia(int deviceId, EMediaInfoType type,
            int oldSystemUpdateId, int newSystemUpdateID)
    {
        DlnaSearchResultInfo searchResultInfo;
        String searchCriteria = "";
        int curIndex = 0;
        if (!dmsDeviceDataStateManager.lock(deviceId, type))
        {
            return;
        }
        int increaseIndex = 0;
        // The criteria add an update-ID range to the type's class filter; for an old ID of 10 and
        // a new ID of 15 the suffix is upnp:objectUpdateID:[10,15]. IMAGE and AUDIO match derived
        // classes, VIDEO matches one exact class, and IMAGE_VIDEO matches either. All but TUNER
        // exclude items that have a refID. A type without a case searches with an empty criteria
        // string.
        switch(type)
        {
            case IMAGE:
                searchCriteria = "(upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false)"
                        + " and "
                        + "upnp:objectUpdateID:[" + oldSystemUpdateId + ","
                        + newSystemUpdateID + "]";
                break;
            case AUDIO:
                searchCriteria = "(upnp:class derivedfrom \"object.item.audioItem\" and @refID exists false)"
                        + " and "
                        + "upnp:objectUpdateID:[" + oldSystemUpdateId + ","
                        + newSystemUpdateID + "]";
                break;
            case VIDEO:
                searchCriteria = "(upnp:class = \"object.item.videoItem\" and @refID exists false)"
                        + " and "
                        + "upnp:objectUpdateID:[" + oldSystemUpdateId + ","
                        + newSystemUpdateID + "]";
                break;
            case TUNER:
                searchCriteria = "upnp:class derivedfrom \"object.item.videoItem.videoBroadcast\""
                        + " and " + "upnp:objectUpdateID:["
                        + oldSystemUpdateId + "," + newSystemUpdateID + "]";
                break;
            case IMAGE_VIDEO:
                searchCriteria = "((upnp:class derivedfrom \"object.item.imageItem\"  or upnp:class = \"object.item.videoItem\") and @refID exists false)"
                        + " and "
                        + "upnp:objectUpdateID:[" + oldSystemUpdateId + ","
                        + newSystemUpdateID + "]";
                break;
            default:
                break;
        }
        // The offset grows by the previous page's result count. Pages of 30, 30 and 12 give
        // offsets 0, 30 and 60, then a fourth call at 72. The loop stops when a page returns 0
        // items or cacheMedia returns null.
        do
        {
            curIndex += increaseIndex;
            searchResultInfo = cacheMedia(deviceId, searchCriteria, curIndex,
                    cacheSize, "", true);
            if (null != searchResultInfo)
            {
                increaseIndex = searchResultInfo.getResultCount();
                // Listeners hear about each stored page, not just the end of the update, so they
                // may be called several times for one change.
                notifyMedia(deviceId, type);
            }
        }
        while (null != searchResultInfo
                && searchResultInfo.getResultCount() > 0);
        // Released once paging ends, whether it ended on an empty page or on a null result.
        dmsDeviceDataStateManager.unLock(deviceId, type);
    }
    
    /**
     * Fetches and caches the first page of one type, at offset 0 with cacheSize items. It then
     * records the type as PART_SEARCH with the server's total count and may raise the stored
     * system update ID. Every case holds the type's lock while it works. If the lock is taken
     * elsewhere, the method returns without notifying anyone.
     */
    private void getPartMedia(int deviceId, EMediaInfoType type,
            boolean isFromUpdateID)
    {
        DlnaSearchResultInfo searchResultInfo;
        switch (type)
        {
        case IMAGE:
            // Criteria for image, audio, video and the combined type come from
            // MediaManager.getSearchCriteriaByDevice, for the device as looked up through the
            // DlnaManager singleton. TUNER uses a fixed class filter instead.
            if (dmsDeviceDataStateManager
                    .lock(deviceId, EMediaInfoType.IMAGE))
            {
                searchResultInfo = new DlnaSearchResultInfo();
                searchResultInfo = cacheMedia(
                        deviceId,
                        MediaManager
                                .getSearchCriteriaByDevice(
                                        DlnaManager.getInstance()
                                                .getDmcManager()
                                                .getDeviceById(deviceId),
                                        type), 0, cacheSize, "", false);

                // The state becomes PART_SEARCH even when the fetch returned null. Later change
                // notices then treat this type as fetched and refresh it.
                dmsDeviceDataStateManager.setImageSearchState(deviceId,
                        ESearchState.PART_SEARCH);
                if (null != searchResultInfo)
                {
                    int mediaTotalCount = searchResultInfo
                            .getMediaTotalCount();
                    // The server's total item count is stored for this type, while only the first
                    // page was inserted.
                    dmsDeviceDataStateManager.setImageSearchCount(deviceId,
                            mediaTotalCount);
                    int systemUpdateId = searchResultInfo.getSystemUpdateId();
                    // Here the stored system update ID can only rise: a server reply of 40
                    // replaces a stored 35, while a reply of 30 leaves 35 in place.
                    if (systemUpdateId > dmsDeviceDataStateManager
                            .getSystemUpdateID(deviceId))
                    {
                        dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                                systemUpdateId);
                    }
                }
                dmsDeviceDataStateManager.unLock(deviceId,
                        EMediaInfoType.IMAGE);
                DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId
                        + "    searchImageResultInfo unLock");
            }
            else
            {
                return;
            }
            break;
        case AUDIO:
            if (dmsDeviceDataStateManager
                    .lock(deviceId, EMediaInfoType.AUDIO))
            {
                searchResultInfo = new DlnaSearchResultInfo();
                searchResultInfo = cacheMedia(
                        deviceId,
                        MediaManager
                                .getSearchCriteriaByDevice(
                                        DlnaManager.getInstance()
                                                .getDmcManager()
                                                .getDeviceById(deviceId),
                                        type), 0, cacheSize, "", false);
                dmsDeviceDataStateManager.setAudioSearchState(deviceId,
                        ESearchState.PART_SEARCH);
                if (null != searchResultInfo)
                {
                    int mediaTotalCount = searchResultInfo
                            .getMediaTotalCount();
                    dmsDeviceDataStateManager.setAudioSearchCount(deviceId,
                            mediaTotalCount);
                    int systemUpdateId = searchResultInfo.getSystemUpdateId();
                    // AUDIO, and TUNER below, skip raising the ID when called from a change
                    // notice; IMAGE, VIDEO and IMAGE_VIDEO raise it in either case. On that path
                    // notifyMediaChangedFromUniswitch has already stored the ID carried by the
                    // change.
                    if (systemUpdateId > dmsDeviceDataStateManager
                            .getSystemUpdateID(deviceId)
                            && !isFromUpdateID)
                    {
                        dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                                systemUpdateId);
                    }
                }
                dmsDeviceDataStateManager.unLock(deviceId,
                        EMediaInfoType.AUDIO);
                DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId
                        + "    searchAudioResultInfo unLock");
            }
            else
            {
                return;
            }
            break;
        case VIDEO:
            if (dmsDeviceDataStateManager
                    .lock(deviceId, EMediaInfoType.VIDEO))
            {
                searchResultInfo = new DlnaSearchResultInfo();
                searchResultInfo = cacheMedia(
                        deviceId,
                        MediaManager
                                .getSearchCriteriaByDevice(
                                        DlnaManager.getInstance()
                                                .getDmcManager()
                                                .getDeviceById(deviceId),
                                        type), 0, cacheSize, "", false);
                dmsDeviceDataStateManager.setVideoSearchState(deviceId,
                        ESearchState.PART_SEARCH);
                if (null != searchResultInfo)
                {
                    int mediaTotalCount = searchResultInfo
                            .getMediaTotalCount();
                    dmsDeviceDataStateManager.setVideoSearchCount(deviceId,
                            mediaTotalCount);
                    int systemUpdateId = searchResultInfo.getSystemUpdateId();
                    if (systemUpdateId > dmsDeviceDataStateManager
                            .getSystemUpdateID(deviceId))
                    {
                        dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                                systemUpdateId);
                    }
                }
                dmsDeviceDataStateManager.unLock(deviceId,
                        EMediaInfoType.VIDEO);
                DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId
                        + "    searchVideoResultInfo unLock");
            }
            else
            {
                return;
            }
            break;
        case TUNER:
            if (dmsDeviceDataStateManager
                    .lock(deviceId, EMediaInfoType.TUNER))
            {
                searchResultInfo = new DlnaSearchResultInfo();
                // Tuner items are selected by the broadcast video class alone, with no refID
                // filter and no per-device criteria.
                searchResultInfo = cacheMedia(
                        deviceId,
                        "upnp:class derivedfrom \"object.item.videoItem.videoBroadcast\"", 0, cacheSize,
                        "", false);
                dmsDeviceDataStateManager.setTunerSearchState(deviceId,
                        ESearchState.PART_SEARCH);
                if (null != searchResultInfo)
                {
                    int mediaTotalCount = searchResultInfo
                            .getMediaTotalCount();
                    dmsDeviceDataStateManager.setTunerSearchCount(deviceId,
                            mediaTotalCount);
                    int systemUpdateId = searchResultInfo.getSystemUpdateId();
                    if (systemUpdateId > dmsDeviceDataStateManager
                            .getSystemUpdateID(deviceId)
                            && !isFromUpdateID)
                    {
                        dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                                systemUpdateId);
                    }
                }
                dmsDeviceDataStateManager.unLock(deviceId,
                        EMediaInfoType.TUNER);
                DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId
                        + "    searchTunerResultInfo unLock");
            }
            else
            {
                return;
            }
            break;
        case IMAGE_VIDEO:
            if (dmsDeviceDataStateManager.lock(deviceId,
                    EMediaInfoType.IMAGE_VIDEO))
            {
                searchResultInfo = new DlnaSearchResultInfo();
                searchResultInfo = cacheMedia(
                        deviceId,
                        MediaManager
                                .getSearchCriteriaByDevice(
                                        DlnaManager.getInstance()
                                                .getDmcManager()
                                                .getDeviceById(deviceId),
                                        type), 0, cacheSize, "", false);
                dmsDeviceDataStateManager.setImageVideoSearchState(deviceId,
                        ESearchState.PART_SEARCH);
                if (null != searchResultInfo)
                {
                    int mediaTotalCount = searchResultInfo
                            .getMediaTotalCount();
                    dmsDeviceDataStateManager.setImageVideoSearchCount(
                            deviceId, mediaTotalCount);
                    int systemUpdateId = searchResultInfo.getSystemUpdateId();
                    if (systemUpdateId > dmsDeviceDataStateManager
                            .getSystemUpdateID(deviceId))
                    {
                        dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                                systemUpdateId);
                    }
                }
                dmsDeviceDataStateManager.unLock(deviceId,
                        EMediaInfoType.IMAGE_VIDEO);
                DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId
                        + "    searchImageVideoResultInfo unLock");
            }
            else
            {
                return;
            }
            break;
        default:
            break;
        }
        // Only refetches triggered by a change notice tell media listeners; the first fetch after
        // DEVICE_UP stays silent. A type that matched no case still reaches this point and
        // notifies.
        if (isFromUpdateID)
        {
            notifyMedia(deviceId, type);
        }
    }
    
    /**
     * Resets one type's state to NO_SEARCH with count 0; a type with no case is left untouched.
     * Every branch of dealWithMediaChangeForOthers calls this first, so a type looks unfetched
     * while its refresh runs.
     */
    private void initSearchState(int deviceId, EMediaInfoType type)
    {
        switch(type)
        {
            case AUDIO:
                dmsDeviceDataStateManager.setAudioSearchState(deviceId,
                        ESearchState.NO_SEARCH);
                dmsDeviceDataStateManager.setAudioSearchCount(deviceId, 0);
                break;
            case IMAGE:
                dmsDeviceDataStateManager.setImageSearchState(deviceId,
                        ESearchState.NO_SEARCH);
                dmsDeviceDataStateManager.setImageSearchCount(deviceId, 0);
                break;    
            case VIDEO:
                dmsDeviceDataStateManager.setVideoSearchState(deviceId,
                        ESearchState.NO_SEARCH);
                dmsDeviceDataStateManager.setVideoSearchCount(deviceId, 0);
                break;
            case TUNER:
                dmsDeviceDataStateManager.setTunerSearchState(deviceId,
                        ESearchState.NO_SEARCH);
                dmsDeviceDataStateManager.setTunerSearchCount(deviceId, 0);
                break;
            case IMAGE_VIDEO:
                dmsDeviceDataStateManager.setImageVideoSearchState(deviceId,
                        ESearchState.NO_SEARCH);
                dmsDeviceDataStateManager.setImageVideoSearchCount(deviceId, 0);
                break;
            default:
                break;
        }
    }
    
    /**
     * Chooses how to refresh one type. LastChange needs the getIsFromHuaWei flag set, a
     * changed-type text that is empty or names the type, and that type's search state COMPLETED.
     * Without the flag, or with no change info at all, the answer is UpdateForAll. With the flag
     * set but the type not named, the answer is NoNeed, and callers then do nothing for that type.
     */
    private EUpdateState isHuaweiLastChange(ChangeResInfo changeResInfo,
            EMediaInfoType type, int deviceId)
    {
        EUpdateState isUpdate = EUpdateState.NoNeed;
        if (null != changeResInfo && changeResInfo.getIsFromHuaWei())
        {
            switch(type)
            {
                case IMAGE:
                    // Matching is a substring test on enum names. For example, a changed-type text
                    // of "IMAGE_VIDEO" also matches IMAGE here, and an empty text matches every
                    // type.
                    if ((TextUtils.isEmpty(changeResInfo.getChangedType()) || changeResInfo
                            .getChangedType().contains(EMediaInfoType.IMAGE.name())))
                    {
                        // Incremental updates apply only to a fully cached type; a partly cached
                        // or in-progress type is rebuilt instead.
                        if (dmsDeviceDataStateManager
                                .getImageSearchState(deviceId) == ESearchState.COMPLETED)
                        {
                            isUpdate = EUpdateState.LastChange;
                        }
                        else
                        {
                            isUpdate = EUpdateState.UpdateForAll;
                        }
                    }
                    break;
                case AUDIO:
                    if ((TextUtils.isEmpty(changeResInfo.getChangedType()) || changeResInfo
                            .getChangedType().contains(EMediaInfoType.AUDIO.name())))
                    {
                        if (dmsDeviceDataStateManager
                                .getAudioSearchState(deviceId) == ESearchState.COMPLETED)
                        {
                            isUpdate = EUpdateState.LastChange;
                        }
                        else
                        {
                            isUpdate = EUpdateState.UpdateForAll;
                        }
                    }
                    break;    
                case VIDEO:
                    if ((TextUtils.isEmpty(changeResInfo.getChangedType()) || changeResInfo
                            .getChangedType().contains(EMediaInfoType.VIDEO.name())))
                    {
                        if (dmsDeviceDataStateManager
                                .getVideoSearchState(deviceId) == ESearchState.COMPLETED)
                        {
                            isUpdate = EUpdateState.LastChange;
                        }
                        else
                        {
                            isUpdate = EUpdateState.UpdateForAll;
                        }
                    }
                    break;
                case TUNER:
                    if ((TextUtils.isEmpty(changeResInfo.getChangedType()) || changeResInfo
                            .getChangedType().contains(EMediaInfoType.TUNER.name())))
                    {
                        if (dmsDeviceDataStateManager
                                .getTunerSearchState(deviceId) == ESearchState.COMPLETED)
                        {
                            isUpdate = EUpdateState.LastChange;
                        }
                        else
                        {
                            isUpdate = EUpdateState.UpdateForAll;
                        }
                    }
                    break;
                case IMAGE_VIDEO:
                    // The combined type matches if either IMAGE or VIDEO appears, so "AUDIO,VIDEO"
                    // selects it as well as AUDIO.
                    if ((TextUtils.isEmpty(changeResInfo.getChangedType())
                            || changeResInfo.getChangedType().contains(EMediaInfoType.IMAGE.name()) || changeResInfo
                            .getChangedType().contains(EMediaInfoType.VIDEO.name())))
                    {
                        if (dmsDeviceDataStateManager
                                .getImageVideoSearchState(deviceId) == ESearchState.COMPLETED)
                        {
                            isUpdate = EUpdateState.LastChange;
                        }
                        else
                        {
                            isUpdate = EUpdateState.UpdateForAll;
                        }
                    }
                    break;
                default:
                    // Types without their own case, such as EPG, get a full refresh whenever the
                    // flag is set.
                    isUpdate = EUpdateState.UpdateForAll;
                    break;
            }
        }
        else
        {
            // A change without the flag can't be applied item by item, so the type is rebuilt.
            isUpdate = EUpdateState.UpdateForAll;
        }
        return isUpdate;
    }
    
    /**
     * Routes through the DmcManager held by the DlnaManager singleton rather than this instance,
     * so the listeners registered on that instance are the ones told.
     */
    private void notifyMedia(int deviceId, EMediaInfoType type)
    {
        ((DmcManager) (DlnaManager.getInstance().getDmcManager()))
                .notifyMediaChanged(deviceId, type);
    }
    
    /**
     * Turns the change XML into a ChangeResInfo holding the system update ID, the deleted-item
     * list, the from-HuaWei flag and the changed class text, all read from a LastDelXmlHandle
     * after parsing. Null input, a failure to create the parser or reader, or an IO or SAX error
     * during parsing each return null, so a caller never gets a partly filled result.
     */
    private ChangeResInfo parseChangeRes(final String updateInfo)
    {
        ChangeResInfo changResInfo = null;
        if (null != updateInfo)
        {
            changResInfo = new ChangeResInfo();
            LastDelXmlHandle lastDel = new LastDelXmlHandle();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parseXML = null;
            try
            {
                parseXML = factory.newSAXParser();
            }
            catch (ParserConfigurationException e)
            {
                DebugLog.e(TAG, "parseChangeRes happened ParserConfigurationException");
                parseXML = null;
                changResInfo = null;
            }
            catch (SAXException e)
            {
                DebugLog.e(TAG, "parseChangeRes happened SAXException");
                parseXML = null;
                changResInfo = null;
            }
            if (null != parseXML)
            {
                XMLReader xmlReader = null;
                try
                {
                    xmlReader = parseXML.getXMLReader();
                }
                catch (SAXException e1)
                {
                    DebugLog.e(TAG, "parseChangeRes happened SAXException");
                    xmlReader = null;
                    changResInfo = null;
                }
                if (null != xmlReader)
                {
                    xmlReader.setContentHandler(lastDel);
                    // 不加载外部实体
                    xmlReader.setEntityResolver(new EntityResolver()
                    {
                        @Override
                        public InputSource resolveEntity(String publicId,
                                String systemId)
                        {
                            // A document that references an external entity still parses, with
                            // that entity read as empty text.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    StringReader stringReader = null;
                    try
                    {
                        String xml = updateInfo;
                        // Turns the escaped &lt;, &gt; and &quot; back into markup before parsing.
                        // Other entity references are left for the parser.
                        xml = xml.replace("&lt;", "<").replace("&quot;", "\"")
                                .replace("&gt;", ">");
                        stringReader = new StringReader(xml);
                        InputSource is = new InputSource(stringReader);
                        // The handler collects its fields while the reader walks the document;
                        // nothing is copied out until parsing has finished without an exception.
                        xmlReader.parse(is);
                    }
                    catch (IOException e)
                    {
                        DebugLog.e(TAG, "parseChangeRes happened IOException");
                        changResInfo = null;
                    }
                    catch (SAXException e)
                    {
                        DebugLog.e(TAG, "parseChangeRes happened SAXException");
                        changResInfo = null;
                    }
                    finally
                    {
                        if (null != stringReader)
                        {
                            stringReader.close();
                        }
                    }
                }
            }
            // Fields are copied only on success; every failure path above has already set the
            // result to null.
            if (null != changResInfo)
            {
                changResInfo.setSystemUpdateID(lastDel.getSystemUpdateId());
                changResInfo.setDelList(lastDel.getDelList());
                changResInfo.setIsFromHuaWei(lastDel.getIsFromHuawei());
                changResInfo.setChangedType(lastDel.getChangedClass());
            }
        }
        return changResInfo;
    }
    
    /**
     * Each add method appends under the list's own lock with no duplicate check, so a listener
     * added twice is called twice per event. Each remove method drops one occurrence through
     * List.remove.
     */
    @Override
    public void addCursorStatusListener(
            CursorStatusChangedListener cursorStatusChangeListener)
    {
        synchronized (cursorStatusListenerList)
        {
            this.cursorStatusListenerList.add(cursorStatusChangeListener);
        }
    }
    
    /**
     * Records a device under its ID. deviceMap always takes the new object, while each typed map
     * keeps an existing entry: re-adding ID 5 replaces it in deviceMap, but the DMS map still
     * holds the first object. A device that implements several interfaces goes into each matching
     * map. A null device is only logged.
     */
    public void addDevice(int deviceId, IRemoteDevice dev)
    {
        DebugLog.d(TAG, "DLNAService.addDevice start");
        if (dev == null)
        {
            DebugLog.w(TAG, "DLNAService.addDevice dev==null");
            return;
        }
        
        DebugLog.d(TAG, "DLNAService.addDevice New Device add: deviceId="
                + deviceId + " DeviceName=" + dev.getName());
        
        deviceMap.put(deviceId, dev);
        if ((dev instanceof IRemoteDmsDevice)
                && !deviceDMSMap.containsKey(deviceId))
        {
            DebugLog.d(TAG,
                    "DLNAService.addDevice New DMS Device add: deviceId="
                            + deviceId + " DeviceName=" + dev.getName());
            deviceDMSMap.put(deviceId, (IRemoteDmsDevice) dev);
        }
        if ((dev instanceof IRemoteDmrDevice)
                && !deviceDMRMap.containsKey(deviceId))
        {
            DebugLog.d(TAG,
                    "DLNAService.addDevice New DMR Device add: deviceId="
                            + deviceId + " DeviceName=" + dev.getName());
            deviceDMRMap.put(deviceId, (IRemoteDmrDevice) dev);
        }
        if (dev instanceof IRemoteRcuDevice && !deviceRCUMap.containsKey(deviceId))
        {
            deviceRCUMap.put(deviceId, (IRemoteRcuDevice) dev);
        }
        
        DebugLog.d(TAG, "DLNAService.addDevice end");
    }
    
    /**
     * Listeners added here run after the data-state manager registered in the constructor.
     */
    @Override
    public void addDeviceListener(DeviceChangedListener deviceChangeListener)
    {
        synchronized (deviceChangeListenerList)
        {
            this.deviceChangeListenerList.add(deviceChangeListener);
        }
    }
    
    @Override
    public void addHuaweiIdListener(
            HuaweiIdChangedListener huaweiIdChangedListener)
    {
        synchronized (huaweiIdChangedListenerList)
        {
            this.huaweiIdChangedListenerList.add(huaweiIdChangedListener);
        }
    }
    
    @Override
    public void addMediaChangedListener(MediaChangedListener mediaChangedListener)
    {
        synchronized (mediaChangedListenerList)
        {
            this.mediaChangedListenerList.add(mediaChangedListener);
        }
    }
    
    @Override
    public void addScheduleRecordChangedListener(
            ScheduleRecordChangedListener scheduleRecordChangedListener)
    {
        synchronized (scheduleRecordChangedListenerList)
        {
            this.scheduleRecordChangedListenerList.add(scheduleRecordChangedListener);
        }
    }
    
    @Override
    public void addTextListener(TextChangedListener textChangedListener)
    {
        synchronized (textListenerList)
        {
            this.textListenerList.add(textChangedListener);
        }
    }
    
    /**
     * 清除所有设备
     */
    public void clearAllDevice()
    {
        // Drops every device. For each one it removes the device from all maps, deletes its cached
        // browse data and tells device listeners it went down, then it clears all search state.
        // Removing entries while iterating is allowed because deviceMap is a ConcurrentHashMap,
        // whose iterators do not fail on concurrent change.
        Map.Entry<Integer, IRemoteDevice> entry;
        for (Iterator<Map.Entry<Integer, IRemoteDevice>> it = deviceMap.entrySet()
                .iterator(); it.hasNext();)
        {
            entry = it.next();
            int deviceId = entry.getKey();
            IRemoteDevice dev = entry.getValue();
            // removeDevice runs before listeners hear DEVICE_DOWN, so a listener that looks the
            // device up by ID no longer finds it; the listener still receives the device object
            // itself.
            removeDevice(deviceId);
            BrowseResultDao.getIntance().deleteDeviceData(deviceId);
            ((DmcManager) (DlnaManager.getInstance().getDmcManager()))
                    .notifyDeviceChanged(DmcManager.DEVICE_DOWN, dev);
        }
        // Clears search state for every device at once, after the per-device removals above.
        dmsDeviceDataStateManager.removeAllDeviceSearchState();
    }
    
    /**
     * 清除保存的所有RCU设备数据
     */
    public void clearRCUDevice()
    {
        // Deletes cached browse data for each RCU ID and empties the RCU map. The same devices
        // stay in deviceMap and in any other typed map.
        for (Integer deviceId : deviceRCUMap.keySet())
        {
            BrowseResultDao.getIntance().deleteDeviceData(deviceId);
        }
        deviceRCUMap.clear();
    }
    
    @Override
    public IRemoteDevice getDeviceById(int deviceId)
    {
        // Null when the ID is unknown; callers such as notifyMediaChangedFromUniswitch return
        // early on that.
        return deviceMap.get(deviceId);
    }
    
    /**
     * Returns the live map, not a copy, so a caller's changes alter this registry directly; the
     * same holds for the DMS map and deviceMap below.
     */
    public Map<Integer, IRemoteDmrDevice> getDeviceDMRMap()
    {
        return deviceDMRMap;
    }
    
    public Map<Integer, IRemoteDmsDevice> getDeviceDMSMap()
    {
        return deviceDMSMap;
    }
    
    public Map<Integer, IRemoteDevice> getDeviceMap()
    {
        return deviceMap;
    }
    
    @Override
    public IDmcMediaManager getDmcMediaManager()
    {
        return dmcMediaManager;
    }
    
    public DmsDeviceDataStateManager getDmsDeviceDataStateManager()
    {
        return dmsDeviceDataStateManager;
    }
    
    @Override
    public List<IRemoteDmrDevice> getRemoteDmrDeviceList()
    {
        // A new list filled from the map's current values. Later device changes don't alter it,
        // and its order follows the map's iteration order.
        List<IRemoteDmrDevice> list = new ArrayList<IRemoteDmrDevice>();
        list.addAll(deviceDMRMap.values());
        return list;
    }
    
    @Override
    public List<IRemoteDmsDevice> getRemoteDmsDeviceList()
    {
        List<IRemoteDmsDevice> list = new ArrayList<IRemoteDmsDevice>();
        list.addAll(deviceDMSMap.values());
        return list;
    }
    
    @Override
    public List<IRemoteRcuDevice> getRemoteRcuDeviceList()
    {
        List<IRemoteRcuDevice> list = new ArrayList<IRemoteRcuDevice>();
        list.addAll(deviceRCUMap.values());
        return list;
    }
    
    /**
     * Calls each cursor listener under the list lock. A null entry is removed, and a listener that
     * throws anything is logged and removed, so it gets no later events while the rest still get
     * this one. The other notify methods follow the same rules.
     */
    public void notifyCursorStatusChanged(int deviceId, int cursorId,
            ECursorStatus status)
    {
        synchronized (cursorStatusListenerList)
        {
            for (Iterator<CursorStatusChangedListener> it = cursorStatusListenerList
                    .iterator(); it.hasNext();)
            {
                CursorStatusChangedListener cl = it.next();
                if (null == cl)
                {
                    it.remove();
                    continue;
                }
                try
                {
                    cl.onCursorStatusChange(deviceId, status);
                }
                catch (Throwable t)
                {
                    DebugLog.e(TAG, "notifyCurosrStatusChanged ", t);
                    it.remove();
                }
            }
        }
    }
    
    /**
     * 设备变化通知
     * 
     * @param event
     * @param dev
     */
    public void notifyDeviceChanged(int event, IRemoteDevice dev)
    {
        // A null device notifies nobody and starts no fetch.
        if (null != dev)
        {
            synchronized (deviceChangeListenerList)
            {
                for (Iterator<DeviceChangedListener> it = deviceChangeListenerList
                        .iterator(); it.hasNext();)
                {
                    DeviceChangedListener dl = it.next();
                    if (null == dl)
                    {
                        it.remove();
                        continue;
                    }
                    try
                    {
                        // Any event value other than DEVICE_UP is delivered as a down event.
                        if (DEVICE_UP == event)
                        {
                            dl.onDeviceUp(dev);
                        }
                        else
                        {
                            dl.onDeviceDown(dev);
                        }
                    }
                    catch (Throwable t)
                    {
                        DebugLog.e(TAG, "notifyDeviceChanged happened Exception");
                        it.remove();
                    }
                }
            }
            // A media server that comes up gets its first pages and its feature list cached.
            if (DEVICE_UP == event)
            {
                dealWithDeviceChanged(dev);
            }
        }
    }
    
    /**
     * Same delivery rules as notifyCursorStatusChanged; a null device notifies nobody.
     */
    public void notifyHuaweiIdChanged(IRemoteDmrDevice dev, String huaweiId)
    {
        if (null != dev)
        {
            synchronized (huaweiIdChangedListenerList)
            {
                for (Iterator<HuaweiIdChangedListener> it = huaweiIdChangedListenerList
                        .iterator(); it.hasNext();)
                {
                    HuaweiIdChangedListener hl = it.next();
                    if (null == hl)
                    {
                        it.remove();
                        continue;
                    }
                    try
                    {
                        hl.onHuaweiIdChanged(dev, huaweiId);
                        DebugLog.i("DmcManager notifiyHuaweiIdChanged",
                                "notifiyHuaweiIdChanged is called!!!");
                    }
                    catch (Throwable e)
                    {
                        DebugLog.e(TAG, "notifyHuaweiIdChanged() happened Throwable");
                        it.remove();
                    }
                }
            }
        }
    }
    
    /**
     * Reached through notifyMedia from the fetch worker threads, and directly for EPG changes, so
     * listeners may be called on background threads and must not assume the UI thread.
     */
    public void notifyMediaChanged(int deviceId, EMediaInfoType type)
    {
        synchronized (mediaChangedListenerList)
        {
            for (Iterator<MediaChangedListener> it = mediaChangedListenerList
                    .iterator(); it.hasNext();)
            {
                MediaChangedListener cl = it.next();
                if (null == cl)
                {
                    it.remove();
                    continue;
                }
                try
                {
                    cl.onMediaChanged(deviceId, type);
                }
                catch (Throwable t)
                {
                    DebugLog.e(TAG, "notifyMediaChanged ", t);
                    it.remove();
                }
            }
        }
    }
    
    /**
     * Entry point for a server's content-change notice. It parses the notice and stores the new
     * system update ID while keeping the old one for range queries. It tells media listeners if
     * EPG is named, then refreshes each media type fetched at least once, that is each type whose
     * state is not NO_SEARCH, either incrementally or in full as isHuaweiLastChange decides.
     */
    public void notifyMediaChangedFromUniswitch(int deviceId, String updateInfo)
    {
        IRemoteDevice remoteDevice = getDeviceById(deviceId);
        if (null == remoteDevice)
        {
            return;
        }
        // The device is treated as a media server; a server with no media manager gets no refresh
        // at all.
        IMediaManager manager = ((IRemoteDmsDevice) remoteDevice)
                .getMediaManager();
        if (null == manager)
        {
            return;
        }
        ChangeResInfo changeResInfo = parseChangeRes(updateInfo);
        // The old ID must be read before the new one is stored. For example, with 12 stored and a
        // notice carrying 17, incremental fetches ask for objectUpdateID [12,17].
        int oldSystemUpdateId = dmsDeviceDataStateManager
                .getSystemUpdateID(deviceId);
        if (null != changeResInfo)
        {
            // When the notice can't be parsed, the stored ID stays as it was and every fetched
            // type falls to a full refresh.
            dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                    changeResInfo.getSystemUpdateID());
        }
        if (null != changeResInfo
                && !TextUtils.isEmpty(changeResInfo.getChangedType())
                && changeResInfo.getChangedType().contains(EMediaInfoType.EPG.name()))
        {
            this.notifyMediaChanged(deviceId, EMediaInfoType.EPG);
        }
        // Types never fetched are skipped: nothing is cached for them, so there is nothing to
        // bring up to date.
        if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) != ESearchState.NO_SEARCH)
        {
            switch (isHuaweiLastChange(changeResInfo, EMediaInfoType.AUDIO,
                    deviceId))
            {
            case LastChange:
                dealWithMediaChangeForLastChange(deviceId, changeResInfo,
                        EMediaInfoType.AUDIO, oldSystemUpdateId);
                
                break;
            case UpdateForAll:
                dealWithMediaChangeForOthers(manager, deviceId,
                        EMediaInfoType.AUDIO,
                        dmsDeviceDataStateManager.getAudioSearchState(deviceId));
                break;
            default:
                break;
            }
        }
        // Unknown product types keep IMAGE and VIDEO apart, as dealWithDeviceChanged does, and
        // these two are always rebuilt through dealWithMediaChangeForOthers, never updated
        // incrementally.
        if (null != getDeviceById(deviceId)
                && remoteDevice.getProductType() == EDlnaProductType.Unknown)
        {
            if (dmsDeviceDataStateManager.getImageSearchState(deviceId) != ESearchState.NO_SEARCH)
            {
                dealWithMediaChangeForOthers(manager, deviceId,
                        EMediaInfoType.IMAGE,
                        dmsDeviceDataStateManager.getImageSearchState(deviceId));
            }
            if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) != ESearchState.NO_SEARCH)
            {
                dealWithMediaChangeForOthers(manager, deviceId,
                        EMediaInfoType.VIDEO,
                        dmsDeviceDataStateManager.getVideoSearchState(deviceId));
            }
        }
        else
        {
            // Other products refresh the combined IMAGE_VIDEO cache, and refresh TUNER only when
            // the feature list showed tuner support.
            if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) != ESearchState.NO_SEARCH)
            {
                switch (isHuaweiLastChange(changeResInfo,
                        EMediaInfoType.IMAGE_VIDEO, deviceId))
                {
                case LastChange:
                    dealWithMediaChangeForLastChange(deviceId, changeResInfo,
                            EMediaInfoType.IMAGE_VIDEO, oldSystemUpdateId);
                    
                    break;
                case UpdateForAll:
                    dealWithMediaChangeForOthers(manager, deviceId,
                            EMediaInfoType.IMAGE_VIDEO, dmsDeviceDataStateManager
                                    .getImageVideoSearchState(deviceId));
                    break;
                default:
                    break;
                }
            }
            if (((RemoteDmsDevice) remoteDevice).canSupportTUNER()
                    && dmsDeviceDataStateManager.getTunerSearchState(deviceId) != ESearchState.NO_SEARCH)
            {
                switch (isHuaweiLastChange(changeResInfo, EMediaInfoType.TUNER,
                        deviceId))
                {
                case LastChange:
                    dealWithMediaChangeForLastChange(deviceId, changeResInfo,
                            EMediaInfoType.TUNER, oldSystemUpdateId);
                    
                    break;
                case UpdateForAll:
                    dealWithMediaChangeForOthers(manager, deviceId,
                            EMediaInfoType.TUNER,
                            dmsDeviceDataStateManager
                                    .getTunerSearchState(deviceId));
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Same delivery rules as the other notify methods, with the record ID and size value passed
     * through.
     */
    public void notifyScheduleRecordChanged(int recordId, int sizeInRecord)
    {
        synchronized (scheduleRecordChangedListenerList)
        {
            for (Iterator<ScheduleRecordChangedListener> it = scheduleRecordChangedListenerList
                    .iterator(); it.hasNext();)
            {
                ScheduleRecordChangedListener cl = it.next();
                if (null == cl)
                {
                    it.remove();
                    continue;
                }
                try
                {
                    cl.onScheduleRecordChanged(recordId, sizeInRecord);
                }
                catch (Throwable t)
                {
                    DebugLog.e(TAG, "notifyScheduleRecordChanged ", t);
                    it.remove();
                }
            }
        }
        
    }
    
    /**
     * Listeners receive the device ID and the text; the delivery rules match the other notify
     * methods.
     */
    public void notifyTextChanged(int deviceId, int type, String text)
    {
        synchronized (textListenerList)
        {
            for (Iterator<TextChangedListener> it = textListenerList
                    .iterator(); it.hasNext();)
            {
                TextChangedListener cl = it.next();
                if (null == cl)
                {
                    it.remove();
                    continue;
                }
                try
                {
                    cl.onTextChange(deviceId, text);
                }
                catch (Throwable t)
                {
                    DebugLog.e(TAG, "notifyTextChanged ", t);
                    it.remove();
                }
            }
        }
        
    }
    
    @Override
    public void removeCursorStatusListener(
            CursorStatusChangedListener cursorStatusChangedListener)
    {
        synchronized (cursorStatusListenerList)
        {
            this.cursorStatusListenerList.remove(cursorStatusChangedListener);
        }
    }
    
    /**
     * 从设备池中删除设备
     * 
     * @param deviceId
     */
    public void removeDevice(int deviceId)
    {
        IRemoteDevice dev;
        
        DebugLog.d(TAG, "DLNAService.removeDevice start");
        
        // An unknown ID only logs; no map or search state is touched.
        if (deviceMap.containsKey(deviceId))
        {
            dev = deviceMap.get(deviceId);
            
            // Every matching typed map is cleared, checked in the order DMS, DMR, RCU.
            // The entry in deviceMap and the search state are always removed.
            if (dev instanceof IRemoteDmsDevice)
            {
                deviceDMSMap.remove((Integer) deviceId);
                StringBuilder sb = new StringBuilder();
                sb.append("DLNAService.removeDevice DMS Device removed: ");
                sb.append("deviceId=" + deviceId);
                sb.append(" DeviceName=" + dev.getName());
                DebugLog.d(TAG, sb.toString());
            }
            if (dev instanceof IRemoteDmrDevice)
            {
                deviceDMRMap.remove((Integer) deviceId);
                StringBuilder sb = new StringBuilder();
                sb.append("DLNAService.removeDevice DMR Device removed: ");
                sb.append("deviceId=" + deviceId);
                sb.append(" DeviceName=" + dev.getName());
                DebugLog.d(TAG, sb.toString());
            }
            if (dev instanceof IRemoteRcuDevice)
            {
                deviceRCUMap.remove(deviceId);
            }
            deviceMap.remove((Integer) deviceId);
            dmsDeviceDataStateManager.removeDeviceSearchState(deviceId);
        }
        
        DebugLog.d(TAG, "DLNAService.removeDevice end");
    }
    
    @Override
    public void removeDeviceListener(DeviceChangedListener deviceChangeListener)
    {
        synchronized (deviceChangeListenerList)
        {
            this.deviceChangeListenerList.remove(deviceChangeListener);
        }
    }
    
    @Override
    public void removeHuaweiIdListener(
            HuaweiIdChangedListener huaweiIdChangedListener)
    {
        synchronized (huaweiIdChangedListenerList)
        {
            this.huaweiIdChangedListenerList.remove(huaweiIdChangedListener);
        }
    }
    
    @Override
    public void removeMediaChangedListener(MediaChangedListener mediaChangedListener)
    {
        synchronized (mediaChangedListenerList)
        {
            this.mediaChangedListenerList.remove(mediaChangedListener);
        }
    }
    
    @Override
    public void removeScheduleRecordChangedListener(
            ScheduleRecordChangedListener scheduleRecordChangedListener)
    {
        synchronized (scheduleRecordChangedListenerList)
        {
            this.scheduleRecordChangedListenerList.remove(scheduleRecordChangedListener);
        }
    }
    
    @Override
    public void removeTextListener(TextChangedListener textChangedListener)
    {
        synchronized (textListenerList)
        {
            this.textListenerList.remove(textChangedListener);
        }
    }
    
    /**
     * Only asks the native layer to search; this method adds no device itself.
     */
    @Override
    public void searchDevice()
    {
        DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
    }
    
    /**
     * Slice size for the deletes in dealWithMediaChangeForLastChange.
     */
    private static final int DEL_ITEM_MAX = 100;  
    /**
     * LastChange means an incremental update, UpdateForAll a full rebuild of the type, and NoNeed
     * that the change does not concern the type.
     */
    private enum EUpdateState
    {
        LastChange, UpdateForAll, NoNeed
    }
}
