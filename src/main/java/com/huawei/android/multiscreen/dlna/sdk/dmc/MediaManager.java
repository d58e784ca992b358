/*
 * Keeps a local database copy of one remote DLNA media server's images, audio, video and broadcast
 * items, and answers queries from that copy. cacheAllMedia checks the per-type search state and
 * starts a background thread. That thread pages through the server's Search results, saves each
 * page through BrowseResultDao, records counts and marks the search COMPLETED or failed. The read
 * methods query the local database and restart a failed partial search when they see one. Both
 * sides share per-device, per-type state, flags and locks held in the DmsDeviceDataStateManager.
 * The EPG methods skip the database: they search the server directly and parse its reply with SAX.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.RemoteDBProvider;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.MediaInfoUtil;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSearchResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DIDLiteHeaderManager;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.StringUtil;
import com.huawei.android.multiscreen.dlna.sdk.xml.EPGResultXmlHandle;
import com.huawei.android.multiscreen.dlna.sdk.xml.ParseResult;
import com.huawei.android.multiscreen.dlna.sdk.xml.XmlSAXParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Média管理実装クラスです
 *
 */
public class MediaManager implements IMediaManager
{
    /**
     * TAG
     */
    private static final String TAG = "MeidaManager";

    /**
     * Samsungのメーカー名
     */
    public static final String STRING_SAMSUNG = "SAMSUNG Electronics";

    /**
     * Pcブランド識別子
     */
    public static final String STRING_PC = "[P";

    /**
     * 画像提供検索条件
     */
    public static final String imageSearchCriteria = "upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false";

    /**
     * 音楽提供検索条件
     */
    public static final String audioSearchCriteria = "upnp:class derivedfrom \"object.item.audioItem\" and @refID exists false";

    /**
     * 動画提供検索条件
     */
    public static final String videoSearchCriteria = "upnp:class = \"object.item.videoItem\" and @refID exists false";

    /**
     * 放送番組提供検索条件
     */
    public static final String tunerSearchCriteria = "upnp:class derivedfrom \"object.item.videoItem.videoBroadcast\"";

    /**
     * 動画と画像提供検索条件
     */
    public static final String image_videoSearchCriteria = "(upnp:class derivedfrom \"object.item.imageItem\"  or upnp:class = \"object.item.videoItem\") and @refID exists false";

    /**
     * and @refID exists falseがない画像提供検索条件
     */
    public static final String imageSearchCriteria_without_refID = "upnp:class derivedfrom \"object.item.imageItem\"";

    /**
     * and @refID exists falseがない音楽提供検索条件
     */
    public static final String audioSearchCriteria_without_refID = "upnp:class derivedfrom \"object.item.audioItem\"";

    /**
     * and @refID exists falseがない動画提供検索条件
     */
    public static final String videoSearchCriteria_without_refID = "upnp:class = \"object.item.videoItem\"";

    /**
     * and @refID exists falseがない動画と画像提供検索条件
     */
    public static final String image_videoSearchCriteria_without_refID = "upnp:class derivedfrom \"object.item.imageItem\"  or upnp:class = \"object.item.videoItem\"";

    /**
     * 全てのデータベースのルートフォルダID
     */
    private static final String ROOT_FOLDERID = "0";

    /**
     * 親フォルダID
     */
    private static final String parentNodeID = "0";

    /**
     * フィルタ
     */
    private static final String filter = "*";

    /**
     * sortCriteria
     */
    private static final String sortCriteria = "";

    /**
     * RemoteDBProviderオブジェクト
     */
    private RemoteDBProvider provider;

    /**
     * デバイスID
     */
    private int deviceId = -1;

    /**
     * キャッシュサイズ
     */
    private int cacheSize = 30;

    /**
     * キャッシュ開始端
     */
    private int cacheStartIndex = 0;

    /**
     * Shared search bookkeeping from the DmcManager, keyed by deviceId and media type. It holds
     * the search state, the failed flags, the server-reported counts, the continue flag, the
     * system update ID and the per-type locks. Both the caching threads and the read methods use
     * it.
     */
    private DmsDeviceDataStateManager dmsDeviceDataStateManager;

    /**
     * コンストラクタ
     * @param deviceId デバイスID
     */
    public MediaManager(int deviceId)
    {
        // Reads the rows that the caching threads saved, which serve the read methods and the
        // resume offsets.
        provider = new RemoteDBProvider();

        // The cast to DmcManager is needed to reach getDmsDeviceDataStateManager. If the
        // DlnaManager returned another implementation, the constructor would fail with a
        // ClassCastException.
        DmcManager dmcManager = (DmcManager) DlnaManager.getInstance().getDmcManager();
        dmsDeviceDataStateManager = dmcManager.getDmsDeviceDataStateManager();
        // Every state lookup, database query and native search call in this class uses this ID as
        // its key.
        this.deviceId = deviceId;
    }

    /**
     * デバイスにマッチングする検索条件を返却します(Samsungのモバイルデバイスは微妙なため)
     * @param type    データ種別
     * @return        デバイスにマッチングする検索条件
     *
     */
    public static String getSearchCriteriaByDevice(IRemoteDevice remoteDevice, EMediaInfoType type)
    {
        // Stays null for any type that the switch does not list, and the caller then receives null
        // as its criterion.
        String searchCriteria = null;
        switch (type)
        {
            case IMAGE:
                // A device counts as mobile when its manufacturer equals STRING_SAMSUNG, ignoring
                // case, and its name does not start with "[P". Such a device gets the criterion
                // without "@refID exists false". Every other device gets the full criterion, which
                // only matches items that have no refID attribute, so reference items are left
                // out.
                searchCriteria = isSamsungMobile(remoteDevice) ? imageSearchCriteria_without_refID
                        : imageSearchCriteria;

                break;
            case AUDIO:
                searchCriteria = isSamsungMobile(remoteDevice) ? audioSearchCriteria_without_refID
                        : audioSearchCriteria;

                break;

            case VIDEO:
                searchCriteria = isSamsungMobile(remoteDevice) ? videoSearchCriteria_without_refID
                        : videoSearchCriteria;

                break;

            case TUNER:
                // Broadcast items use one criterion for every device, because that criterion never
                // carries the refID clause.
                searchCriteria = tunerSearchCriteria;
                break;

            case IMAGE_VIDEO:
                searchCriteria = isSamsungMobile(remoteDevice) ? image_videoSearchCriteria_without_refID
                        : image_videoSearchCriteria;

                break;

            default:
                break;
        }
        return searchCriteria;
    }

    /**
     * デバイスがSamsungのモバイルデバイスであるかを判定する
     *
     * @return true:Samsungのモバイルデバイス
     */
    private static boolean isSamsungMobile(IRemoteDevice remoteDevice)
    {
        // Defaults to false, so a null device, or a device that fails either test, gets the full
        // criteria.
        boolean isSamsungMobile = false;

        if (remoteDevice != null)
        {
            // The comparison is called on the constant, so a null manufacturer gives false instead
            // of throwing. For example, "samsung electronics" matches because case is ignored.
            boolean isSamsungDevice = STRING_SAMSUNG.equalsIgnoreCase(remoteDevice
                    .getManufacturer());
            // The name is only read when the manufacturer matched. For example, a matching device
            // named "[PC] Media" is not treated as mobile, because its name starts with STRING_PC.
            isSamsungMobile = isSamsungDevice && !remoteDevice.getName().startsWith(STRING_PC);
        }
        else
        {
            DebugLog.e(TAG, "remoteDevice is null");
        }

        return isSamsungMobile;
    }

    /**
     * Fetches one page of results from the server's root container "0" and saves it when allowed.
     * It returns the raw result even when nothing was saved, so the caller can still advance its
     * index and read the counts. A null return means the native search failed.
     */
    private DlnaSearchResultInfo cacheMedia(String searchCriteria, int startIndex, int count,
            String sortCriteria)
    {

        DebugLog.d(TAG, "cacheAllMedia searchCriteria:" + searchCriteria);
        long startTime = System.currentTimeMillis();

        // Searches from the root container with filter "*". The server returns at most count
        // items, starting at startIndex, that match searchCriteria. The sortCriteria here is the
        // parameter, which hides the field of the same name.
        DlnaSearchResultInfo resultInfo = DlnaUniswitch.getInstance().dlnaApiDmcSearch(deviceId,
                ROOT_FOLDERID, startIndex, count, filter, searchCriteria, sortCriteria);
        long endTime = System.currentTimeMillis();
        DebugLog.d(TAG, "搜索 " + searchCriteria + " id=" + deviceId + " 条件： 用时:"
                + (endTime - startTime));
        // A null result skips the parse and the save, and is passed back so the paging loop can
        // end and mark the search as failed.
        if (resultInfo != null)
        {
            String searchResult = resultInfo.getSearchResult();
            if (!TextUtils.isEmpty(searchResult))
            {
                // The DIDL-Lite header of the reply is stored for this device before the body is
                // parsed. An empty result string skips both steps.
                String header = StringUtil.getDIDLITEHeader(searchResult);
                DIDLiteHeaderManager.getInstance().setDeviceDIDLLiteHeader(deviceId, header);
                ParseResult parseResult = XmlSAXParser.parseXML(searchResult,
                        deviceId, false);
                // 解析結果があり、検索継続中の場合のみ保存する
                if ((parseResult != null) && dmsDeviceDataStateManager.getIsContinue(deviceId))
                {
                    BrowseResultDao.getIntance().insertData(parseResult);
                }
            }
        }
        DebugLog.d(TAG, "cacheAllMedia   cacheMedia end");
        // Returns the result whether or not the page was saved.
        return resultInfo;
    }

    /**
     * Starts one background thread that pages through a single search type, starting at
     * initialStartIndex, count items at a time. The caller must set the search state to IN_SEARCH
     * first. The thread moves the state on to COMPLETED or PART_SEARCH, or leaves it as it is when
     * it was stopped or could not get the lock.
     */
    private void createCacheAllThread(final EMediaInfoType typeTemp, int initialStartIndex,
            final int count, final String searchCriteria)
    {
        // The continue flag is set on the calling thread before the worker starts, so the first
        // check in the loop sees true unless something clears it in between.
        dmsDeviceDataStateManager.setIsContinue(deviceId, true);
        new Thread(new Runnable()
        {
            // The worker's own mutable page offset. It is copied from the effectively final
            // parameter in the instance initializer below, so the loop can advance it.
            int startIndex;
            {
                startIndex = initialStartIndex;
            }

            public void run()
            {
                boolean result = false;
                try
                {
                    // Only one thread per device and type may page at a time. If the lock is not
                    // obtained, the thread returns without touching the state, and the finally
                    // block leaves the lock alone.
                    result = dmsDeviceDataStateManager.lock(deviceId, typeTemp);
                    if (!result)
                    {
                        return;
                    }
                    DlnaSearchResultInfo resultInfo = null;
                    do
                    {
                        // Each pass fetches one page of at most count items, 30 from
                        // cacheAllMedia, and saves it.
                        resultInfo = cacheMedia(searchCriteria, startIndex, count, sortCriteria);

                        if (resultInfo != null)
                        {
                            // The offset moves by the number of items actually returned. For
                            // example, with 42 items the requests start at 0, 30 and 42, and get
                            // 30, 12 and 0 items back, so the loop ends after three requests.
                            startIndex += resultInfo.getResultCount();
                            switch (typeTemp)
                            {
                                case IMAGE:
                                    // The server's total for this type is stored after each page
                                    // and the failed flag is cleared. Until the search completes,
                                    // getMediaTotalCount reports this number.
                                    dmsDeviceDataStateManager.setImageSearchCount(deviceId,
                                            resultInfo.getMediaTotalCount());
                                    dmsDeviceDataStateManager.setIsImageSearchFailed(deviceId,
                                            false);
                                    break;
                                case AUDIO:
                                    dmsDeviceDataStateManager.setAudioSearchCount(deviceId,
                                            resultInfo.getMediaTotalCount());
                                    dmsDeviceDataStateManager.setIsAudioSearchFailed(deviceId,
                                            false);
                                    break;
                                case VIDEO:
                                    dmsDeviceDataStateManager.setVideoSearchCount(deviceId,
                                            resultInfo.getMediaTotalCount());
                                    dmsDeviceDataStateManager.setIsVideoSearchFailed(deviceId,
                                            false);
                                    break;
                                case TUNER:
                                    dmsDeviceDataStateManager.setTunerSearchCount(deviceId,
                                            resultInfo.getMediaTotalCount());
                                    dmsDeviceDataStateManager.setIsTunerSearchFailed(deviceId,
                                            false);
                                    break;

                                case IMAGE_VIDEO:
                                    dmsDeviceDataStateManager.setImageVideoSearchCount(deviceId,
                                            resultInfo.getMediaTotalCount());
                                    dmsDeviceDataStateManager.setIsImage_VideoSearchFailed(
                                            deviceId, false);
                                    break;

                                default:
                                    break;
                            }

                            // Listeners are only told about a change, and the system update ID is
                            // only saved, while the search has not been stopped.
                            if (dmsDeviceDataStateManager.getIsContinue(deviceId))
                            {
                                DmcManager dmcManager = (DmcManager) DlnaManager.getInstance()
                                        .getDmcManager();
                                dmsDeviceDataStateManager.setSystemUpdateID(deviceId,
                                        resultInfo.getSystemUpdateId());
                                dmcManager.notifyMediaChanged(deviceId, typeTemp);

                                // Image and video pages also change the combined image-and-video
                                // view, so listeners for IMAGE_VIDEO are told as well.
                                if ((typeTemp == EMediaInfoType.IMAGE)
                                        || (typeTemp == EMediaInfoType.VIDEO))
                                {
                                    dmcManager.notifyMediaChanged(deviceId,
                                            EMediaInfoType.IMAGE_VIDEO);
                                }
                            }

                        }
                    }
                    // Paging stops on a null result, on an empty page, or when the continue flag
                    // is cleared.
                    while ((resultInfo != null) && (resultInfo.getResultCount() > 0)
                            && dmsDeviceDataStateManager.getIsContinue(deviceId));

                    // A search is marked COMPLETED only when the last request answered and no stop
                    // was asked for. In practice that last answer is the empty page that ended the
                    // loop.
                    if ((resultInfo != null)
                            && dmsDeviceDataStateManager.getIsContinue(deviceId))
                    {
                        switch (typeTemp)
                        {
                            case IMAGE:

                                dmsDeviceDataStateManager.setImageSearchState(deviceId,
                                        ESearchState.COMPLETED);
                                break;
                            case AUDIO:

                                dmsDeviceDataStateManager.setAudioSearchState(deviceId,
                                        ESearchState.COMPLETED);
                                break;
                            case VIDEO:

                                dmsDeviceDataStateManager.setVideoSearchState(deviceId,
                                        ESearchState.COMPLETED);
                                break;
                            case TUNER:

                                dmsDeviceDataStateManager.setTunerSearchState(deviceId,
                                        ESearchState.COMPLETED);
                                break;

                            case IMAGE_VIDEO:

                                dmsDeviceDataStateManager.setImageVideoSearchState(deviceId,
                                        ESearchState.COMPLETED);
                                break;

                            default:
                                break;
                        }
                    }
                    else
                    {
                        // Only a failed request makes the search PART_SEARCH with the failed flag.
                        // A search stopped after a good page keeps whatever state it had.
                        if (resultInfo == null)
                        {
                            markSearchFailed(typeTemp);
                        }
                    }

                }
                catch (Exception e)
                {
                    // An exception ends the thread. When this thread holds the lock, the search
                    // becomes PART_SEARCH with the failed flag set, so it can be restarted. The
                    // finally block below then releases the lock.
                    DebugLog.e(TAG, "createCacheAllThread error", e);
                    // Without the lock, another thread owns this search, so its state is left
                    // alone.
                    if (result)
                    {
                        markSearchFailed(typeTemp);
                    }
                }
                finally
                {
                    // The lock is released only when this thread obtained it.
                    if (result)
                    {
                        dmsDeviceDataStateManager.unLock(deviceId, typeTemp);
                    }
                }

            }
        }).start();
    }

    /**
     * Marks the search of the given type as PART_SEARCH with the failed flag set.
     */
    private void markSearchFailed(EMediaInfoType type)
    {
        // PART_SEARCH together with the failed flag is the pair that getMediaInfo and
        // getMediaInfoWithPagination check before calling cacheAllMedia again. That call then
        // resumes from the number of rows already in the database.
        switch (type)
        {
            case IMAGE:
                dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.PART_SEARCH);
                dmsDeviceDataStateManager.setIsImageSearchFailed(deviceId, true);
                break;
            case AUDIO:
                dmsDeviceDataStateManager.setAudioSearchState(deviceId, ESearchState.PART_SEARCH);
                dmsDeviceDataStateManager.setIsAudioSearchFailed(deviceId, true);
                break;
            case VIDEO:
                dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.PART_SEARCH);
                dmsDeviceDataStateManager.setIsVideoSearchFailed(deviceId, true);
                break;
            case TUNER:
                dmsDeviceDataStateManager.setTunerSearchState(deviceId, ESearchState.PART_SEARCH);
                dmsDeviceDataStateManager.setIsTunerSearchFailed(deviceId, true);
                break;
            case IMAGE_VIDEO:
                dmsDeviceDataStateManager.setImageVideoSearchState(deviceId,
                        ESearchState.PART_SEARCH);
                dmsDeviceDataStateManager.setIsImage_VideoSearchFailed(deviceId, true);
                break;
            default:
                break;
        }
    }

    /**
     * メディア情報を事前に取得する
     */
    @Override
    public void cacheAllMedia(EMediaInfoType type)
    {
        // A null type does nothing, and no state changes.
        if (type == null)
        {
            return;
        }

        // The device must still be known to the DmcManager. If it is not, no search starts and no
        // state changes.
        IRemoteDevice remoteDevice = DlnaManager.getInstance().getDmcManager()
                .getDeviceById(deviceId);
        if (remoteDevice == null)
        {
            return;
        }

        switch (type)
        {
            case IMAGE:
                // A running or finished search is not started again, so repeated calls never start
                // a second thread for the same type.
                if ((dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.IN_SEARCH)
                        || (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                == ESearchState.COMPLETED))
                {
                    return;
                }

                if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    // A first search starts at index 0. A PART_SEARCH resumes from the number of
                    // rows already stored for this type; for example, with 60 images stored the
                    // next request starts at 60. In any other state, the value left by an earlier
                    // call is used.
                    cacheStartIndex = 0;
                }
                else
                    if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                            == ESearchState.PART_SEARCH)
                    {
                        cacheStartIndex = provider.getTotalMediaByDeviceId(type, deviceId);
                    }

                // The state is set on the calling thread before the worker starts, so a second
                // call made right away returns at the guard above.
                dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.IN_SEARCH);

                // The criterion depends on the device, so some devices search without the refID
                // clause.
                String searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance()
                        .getDmcManager().getDeviceById(deviceId), type);
                // cacheStartIndex is passed by value, so a later call that overwrites the field
                // does not move this thread's offset.
                createCacheAllThread(type, cacheStartIndex, cacheSize, searchCriteria);
                break;

            case AUDIO:

                // Audio follows the same guard, resume offset and state steps as images, using the
                // audio state.
                if ((dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.IN_SEARCH)
                        || (dmsDeviceDataStateManager.getAudioSearchState(deviceId)
                                == ESearchState.COMPLETED))
                {
                    return;
                }

                if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else
                    if (dmsDeviceDataStateManager.getAudioSearchState(deviceId)
                            == ESearchState.PART_SEARCH)
                    {
                        cacheStartIndex = provider.getTotalMediaByDeviceId(type, deviceId);
                    }

                dmsDeviceDataStateManager.setAudioSearchState(deviceId, ESearchState.IN_SEARCH);

                searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance().getDmcManager()
                        .getDeviceById(deviceId), type);
                createCacheAllThread(type, cacheStartIndex, cacheSize, searchCriteria);
                break;

            case VIDEO:

                // Video follows the same guard, resume offset and state steps as images, using the
                // video state.
                if ((dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.IN_SEARCH)
                        || (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                == ESearchState.COMPLETED))
                {
                    return;
                }

                if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else
                    if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                            == ESearchState.PART_SEARCH)
                    {
                        cacheStartIndex = provider.getTotalMediaByDeviceId(type, deviceId);
                    }

                dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.IN_SEARCH);

                searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance()
                        .getDmcManager().getDeviceById(deviceId), type);

                createCacheAllThread(type, cacheStartIndex, cacheSize, searchCriteria);
                break;

            case TUNER:

                // Tuner follows the same guard, resume offset and state steps as images, using the
                // tuner state.
                if ((dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.IN_SEARCH)
                        || (dmsDeviceDataStateManager.getTunerSearchState(deviceId)
                                == ESearchState.COMPLETED))
                {
                    return;
                }

                if (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else
                    if (dmsDeviceDataStateManager.getTunerSearchState(deviceId)
                            == ESearchState.PART_SEARCH)
                    {
                        cacheStartIndex = provider.getTotalMediaByDeviceId(type, deviceId);
                    }

                dmsDeviceDataStateManager.setTunerSearchState(deviceId, ESearchState.IN_SEARCH);

                searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance()
                        .getDmcManager().getDeviceById(deviceId), type);
                createCacheAllThread(type, cacheStartIndex, cacheSize, searchCriteria);
                break;
            case IMAGE_VIDEO:
                // The device was found non-null above and is looked up again here to read its
                // product type, which decides how the combined type is searched.
                EDlnaProductType productType = DlnaManager.getInstance().getDmcManager()
                        .getDeviceById(deviceId).getProductType();

                // An Unknown product type runs separate IMAGE and VIDEO searches. Any other type
                // runs one combined IMAGE_VIDEO search.
                if (productType == EDlnaProductType.Unknown)
                {
                    // 画像と動画を別々に検索する
                    if ((dmsDeviceDataStateManager.getImageSearchState(deviceId) != ESearchState.IN_SEARCH)
                            && (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                    != ESearchState.COMPLETED))
                    {
                        if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.NO_SEARCH)
                        {
                            cacheStartIndex = 0;
                        }
                        else
                            if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                    == ESearchState.PART_SEARCH)
                            {
                                // Resumes from the stored image count, not the combined count,
                                // because this search saves and counts images only.
                                cacheStartIndex = provider.getTotalMediaByDeviceId(
                                        EMediaInfoType.IMAGE, deviceId);
                            }

                        dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.IN_SEARCH);

                        searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance()
                                .getDmcManager().getDeviceById(deviceId), EMediaInfoType.IMAGE);
                        // The Unknown product type caches images and videos as separate IMAGE and
                        // VIDEO searches, each with its own lock, counts and completion state.
                        createCacheAllThread(EMediaInfoType.IMAGE, cacheStartIndex, cacheSize, searchCriteria);
                    }

                    // This guard returns from the whole method. The image search above has already
                    // been started by then, if it was needed.
                    if ((dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.IN_SEARCH)
                            || (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                    == ESearchState.COMPLETED))
                    {
                        return;
                    }

                    if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                    {
                        cacheStartIndex = 0;
                    }
                    else
                        if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                == ESearchState.PART_SEARCH)
                        {
                            // Resumes from the stored video count, for the same reason as the
                            // image offset.
                            cacheStartIndex = provider.getTotalMediaByDeviceId(
                                    EMediaInfoType.VIDEO, deviceId);
                        }

                    dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.IN_SEARCH);

                    searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance()
                            .getDmcManager().getDeviceById(deviceId), EMediaInfoType.VIDEO);

                    // Both threads may run at once, because each uses its own lock and state.
                    createCacheAllThread(EMediaInfoType.VIDEO, cacheStartIndex, cacheSize, searchCriteria);
                }
                else
                {
                    // Other product types use one combined search with its own state, lock and
                    // counts.
                    if ((dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                            == ESearchState.IN_SEARCH)
                            || (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                                    == ESearchState.COMPLETED))
                    {
                        return;
                    }

                    if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                            == ESearchState.NO_SEARCH)
                    {
                        cacheStartIndex = 0;
                    }
                    else
                        if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                                == ESearchState.PART_SEARCH)
                        {
                            // Resumes from the number of combined image and video rows already
                            // stored.
                            cacheStartIndex = provider.getTotalMediaByDeviceId(type, deviceId);
                        }

                    dmsDeviceDataStateManager.setImageVideoSearchState(deviceId,
                            ESearchState.IN_SEARCH);

                    searchCriteria = getSearchCriteriaByDevice(DlnaManager.getInstance()
                            .getDmcManager().getDeviceById(deviceId), type);
                    createCacheAllThread(type, cacheStartIndex, cacheSize, searchCriteria);
                }

                break;

            default:
                // A type the switch does not list is only logged.
                DebugLog.w(TAG, "cacheAllMedia MediaType Err");
                break;
        }
    }

    /**
     * フォルダに含まれるメディアファイル及びファイルフォルダのリストを取得する
     * @param folderID 親フォルダID
     * @return List<DmsMediaInfo> ディレクトリのなかにあるファイルフォルダリスト
     */
    @Override
    public List<DmsMediaInfo> getChildren(String folderID)
    {
        // 返却するファイル及びファイルフォルダのリスト
        List<DmsMediaInfo> list = new ArrayList<DmsMediaInfo>();
        // 戻り値を変更する
        list.addAll(MediaInfoUtil.convert(provider.getChildrenByDeviceIdAndFolderId_together(deviceId,
                folderID)));

        // Returns null, never an empty list, when the folder has no stored children.
        return (list.size() <= 0) ? null : list;
    }

    /**
     * EPGのMediaInfoを取得する
     * @param startIndex 始め番号
     * @param pageSize 取得サイズ
     * @return List<EPGMediaInfo> EPGMediaInfoのリスト
     */
    @Override
    public EPGSearchResult getEPGMediaInfo(String channelNr, int startIndex, int pageSize,
            String strStartTimeStamp, String strEndTimeStamp)
    {
        // Returns an empty result object rather than null when the search or the parse fails. The
        // caller can tell the two apart only by its unset fields.
        EPGSearchResult epgSearchResult = new EPGSearchResult();

        // The dates are widened to full days: the start date gets "T00:00:00" and the end date
        // gets "T24:00:00", so the whole end day is included.
        String startTimeStamp = strStartTimeStamp + "T00:00:00";

        String endTimeStamp = strEndTimeStamp + "T24:00:00";
        // This placeholder is replaced by the native call's return value, which may be null.
        DlnaSearchResultInfo browseInfo = new DlnaSearchResultInfo();

        // Matches EPG items of one channel whose scheduled start lies in the range. channelNr is
        // placed between the quotes exactly as passed.
        String searchCriteria = "upnp:class derivedfrom \"object.item.epgItem\" and upnp:scheduledStartTime:[" + startTimeStamp + "," + endTimeStamp + "] and upnp:channelNr = \"" + channelNr + "\"";
        // Searches from container "0", sorted by channel number, returning at most pageSize items
        // from startIndex.
        browseInfo = DlnaUniswitch.getInstance().dlnaApiDmcSearch(deviceId, parentNodeID,
                startIndex, pageSize, filter, searchCriteria, "upnp:channelNr");
        if (browseInfo != null)
        {
            String browseResult = browseInfo.getSearchResult();
            List<EPGMediaInfo> epgMediaInfoList = parseEPGMediaInfo(browseResult);
            // The counts and the list are set only when the reply parsed, so a parse failure
            // leaves the result empty.
            if (null != epgMediaInfoList)
            {
                epgSearchResult.setResultCount(browseInfo.getResultCount());
                epgSearchResult.setEPGMediaTotalCount(browseInfo.getMediaTotalCount());
                epgSearchResult.setEPGMediaInfoList(epgMediaInfoList);
            }
        }
        return epgSearchResult;
    }

    /**
     * フォルダIDのbase on検索条件
     * @param folderID ディレクトリID
     * @return DmsMediaInfo 見つけたDmsMediaInfo
     */
    @Override
    public DmsMediaInfo getFolderInfoByFolderId(String folderID)
    {
        // Reads one folder's stored information and converts it into a DmsMediaInfo.
        return MediaInfoUtil.convertFromFolderInfo(provider.getFolderInfoByFolderId(deviceId,
                folderID));
    }

    /**
     * 指定のMeidaTypeについてMedia情報を取得する
     * @param mediaType データ種別
     * @return 指定されたMeidaTypeのメディア情報リスト
     */
    @Override
    public List<DmsMediaInfo> getMediaInfo(EMediaInfoType type)
    {
        // 返却するファイル及びファイルフォルダのリスト
        List<DmsMediaInfo> mediaInfoList = null;
        // A null type returns null and touches no state.
        if (type == null)
        {
            return mediaInfoList;
        }

        // 戻り値を変更する
        mediaInfoList = new ArrayList<DmsMediaInfo>();
        // 指定のタイプに応じて、データベースを検索する
        switch (type)
        {
            case IMAGE:

                // Returns only what is stored now. A search that is still running may add rows
                // after this read.
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(
                        EMediaInfoType.IMAGE, deviceId));

                // A partial search that failed is restarted in the background. This call still
                // returns the rows stored before the restart.
                if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {
                    if (dmsDeviceDataStateManager.getIsImageSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case AUDIO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(
                        EMediaInfoType.AUDIO, deviceId));

                if (dmsDeviceDataStateManager.getAudioSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsAudioSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(
                        EMediaInfoType.VIDEO, deviceId));

                if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsVideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case TUNER:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(
                        EMediaInfoType.TUNER, deviceId));

                if (dmsDeviceDataStateManager.getTunerSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {
                    if (dmsDeviceDataStateManager.getIsTunerSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case IMAGE_VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(
                        EMediaInfoType.IMAGE_VIDEO, deviceId));

                if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsImage_VideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;

            default:
                DebugLog.d(TAG, "GetMediaInfo MediaType Err");
                break;
        }

        // An empty result, including a type the switch does not list, is returned as null.
        return (mediaInfoList.size() <= 0) ? null : mediaInfoList;
    }

    /**
     * 画面分けしてデータを取得する。これは大データの場合オススメ
     * @param startIndex 始め番
     * @param limit 提供最大サイズ
     * @param type データ種別
     * @return List<DmsMediaInfo> DmsMediaInfoの再リスト.
     *         見つけない、もしくは種別があってないの場合は、nullを返す
     */
    @Override
    public List<DmsMediaInfo> getMediaInfoWithPagination(EMediaInfoType type, int startIndex,
            int limit)
    {
        // 返却するファイル及びファイルフォルダのリスト
        List<DmsMediaInfo> mediaInfoList = null;
        // A null type returns null before any range check.
        if (type == null)
        {
            return mediaInfoList;
        }

        // 戻り値を変更する
        mediaInfoList = new ArrayList<DmsMediaInfo>();

        // 指定のタイプに応じて、データベースを検索する
        if ((startIndex < 0) || (limit <= 0))
        {
            // A negative start or a limit of zero or less returns null without touching the
            // database.
            return null;
        }

        switch (type)
        {
            case IMAGE:
                // Asks the database for at most limit stored rows from startIndex. For example, a
                // start of 30 and a limit of 30 requests the second page of 30.
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(
                        EMediaInfoType.IMAGE, deviceId, startIndex, limit));

                // As in getMediaInfo, a failed partial search is restarted after the read.
                if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsImageSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case AUDIO:

                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(
                        EMediaInfoType.AUDIO, deviceId, startIndex, limit));

                if (dmsDeviceDataStateManager.getAudioSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsAudioSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(
                        EMediaInfoType.VIDEO, deviceId, startIndex, limit));
                if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsVideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            case TUNER:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(
                        EMediaInfoType.TUNER, deviceId, startIndex, limit));
                if (dmsDeviceDataStateManager.getTunerSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {
                    if (dmsDeviceDataStateManager.getIsTunerSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;

            case IMAGE_VIDEO:

                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(
                        EMediaInfoType.IMAGE_VIDEO, deviceId, startIndex, limit));

                if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                        == ESearchState.PART_SEARCH)
                {

                    if (dmsDeviceDataStateManager.getIsImage_VideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }

                break;
            default:
                DebugLog.w(TAG, "getMediaInfoWithPagination MediaType Err");
                break;
        }

        // An empty page, including a type the switch does not list, is returned as null.
        return (mediaInfoList.size() <= 0) ? null : mediaInfoList;
    }

    /**
     * 種別についてメディアの数を返す
     * @param type データ種別
     * @return mediaCount メディアプレイリストの数
     */
    @Override
    public int getMediaTotalCount(EMediaInfoType type, int serverId)
    {
        // Stays 0 for an unknown device or a type not handled below.
        int mediaCount = 0;

        // The count is only computed while the device is known to the DmcManager.
        IRemoteDevice remoteDevice = DlnaManager.getInstance().getDmcManager()
                .getDeviceById(deviceId);
        if (remoteDevice != null)
        {
            if (type == EMediaInfoType.AUDIO)
            {

                // When no search has run yet, the audio lock is taken and released at once. The
                // release happens only if the lock was obtained.
                if (dmsDeviceDataStateManager.getAudioSearchState(deviceId)
                        == ESearchState.NO_SEARCH)
                {
                    boolean result = dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.AUDIO);

                    if (result)
                    {
                        dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.AUDIO);
                    }
                }

                // A finished search counts the rows in the database. Any other state returns the
                // total the server reported, which is 0 until the first page arrives.
                if (dmsDeviceDataStateManager.getAudioSearchState(deviceId)
                        == ESearchState.COMPLETED)
                {

                    mediaCount = provider.getTotalMediaByDeviceId(type, deviceId);
                }
                else
                {

                    mediaCount = dmsDeviceDataStateManager.getAudioSearchCount(deviceId);
                }
            }
            else
                if (type == EMediaInfoType.IMAGE_VIDEO)
                {

                    // For the Unknown product type, images and videos are searched separately, so
                    // their counts are added together.
                    EDlnaProductType productType = DlnaManager.getInstance().getDmcManager()
                            .getDeviceById(deviceId).getProductType();
                    if (productType == EDlnaProductType.Unknown)
                    {

                        int imageCount = 0;
                        if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                == ESearchState.NO_SEARCH)
                        {
                            boolean result = dmsDeviceDataStateManager.lock(deviceId,
                                    EMediaInfoType.IMAGE);
                            if (result)
                            {

                                dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE);
                                // When no image search has run, imageCount is read from the state
                                // only if the lock was obtained. If it was not, imageCount stays
                                // 0.
                                imageCount = dmsDeviceDataStateManager.getImageSearchCount(deviceId);
                            }
                        }
                        else
                            if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                    == ESearchState.COMPLETED)
                            {
                                imageCount = provider.getTotalMediaByDeviceId(EMediaInfoType.IMAGE,
                                        deviceId);
                            }
                            else
                            {

                                // A running or partial image search reports the server's image
                                // total.
                                imageCount = dmsDeviceDataStateManager.getImageSearchCount(deviceId);
                            }

                        if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                == ESearchState.NO_SEARCH)
                        {

                            boolean result = dmsDeviceDataStateManager.lock(deviceId,
                                    EMediaInfoType.VIDEO);

                            if (result)
                            {
                                dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.VIDEO);
                                // The video count follows the same three cases as the image count.
                                mediaCount = dmsDeviceDataStateManager.getVideoSearchCount(deviceId);
                            }
                        }
                        else
                            if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                    == ESearchState.COMPLETED)
                            {
                                mediaCount = provider.getTotalMediaByDeviceId(EMediaInfoType.VIDEO,
                                        deviceId);
                            }
                            else
                            {
                                mediaCount = dmsDeviceDataStateManager.getVideoSearchCount(deviceId);
                            }

                        // For example, 120 images stored after a finished search plus a server
                        // total of 45 videos while the video search runs gives 165.
                        mediaCount += imageCount;
                    }
                    else
                    {
                        if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                                == ESearchState.NO_SEARCH)
                        {
                            boolean result = dmsDeviceDataStateManager.lock(deviceId,
                                    EMediaInfoType.IMAGE_VIDEO);
                            if (result)
                            {
                                dmsDeviceDataStateManager.unLock(deviceId,
                                        EMediaInfoType.IMAGE_VIDEO);
                            }
                        }
                        else
                            if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId)
                                    == ESearchState.COMPLETED)
                            {
                                // A finished combined search returns the stored row count at once.
                                return provider.getTotalMediaByDeviceId(EMediaInfoType.IMAGE_VIDEO,
                                        deviceId);
                            }

                        // In every other state, including after the NO_SEARCH lock step, the
                        // server-reported combined total is returned.
                        mediaCount = dmsDeviceDataStateManager.getImageVideoSearchCount(deviceId);
                    }
                }
                else
                    if (type == EMediaInfoType.IMAGE)
                    {
                        // Images use the same lock step, then the database or server count, as
                        // audio.
                        if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                == ESearchState.NO_SEARCH)
                        {
                            boolean result = dmsDeviceDataStateManager.lock(deviceId,
                                    EMediaInfoType.IMAGE);
                            if (result)
                            {
                                dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE);
                            }
                        }

                        if (dmsDeviceDataStateManager.getImageSearchState(deviceId)
                                == ESearchState.COMPLETED)
                        {
                            mediaCount = provider.getTotalMediaByDeviceId(type, deviceId);
                        }
                        else
                        {

                            mediaCount = dmsDeviceDataStateManager.getImageSearchCount(deviceId);
                        }

                    }
                    else
                        if (type == EMediaInfoType.VIDEO)
                        {

                            // Videos use the same lock step, then the database or server count, as
                            // audio.
                            if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                    == ESearchState.NO_SEARCH)
                            {

                                boolean result = dmsDeviceDataStateManager.lock(deviceId,
                                        EMediaInfoType.VIDEO);
                                if (result)
                                {
                                    dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.VIDEO);
                                }
                            }

                            if (dmsDeviceDataStateManager.getVideoSearchState(deviceId)
                                    == ESearchState.COMPLETED)
                            {
                                mediaCount = provider.getTotalMediaByDeviceId(type, deviceId);
                            }
                            else
                            {

                                mediaCount = dmsDeviceDataStateManager.getVideoSearchCount(deviceId);
                            }
                        }
                        else
                            if (type == EMediaInfoType.TUNER)
                            {

                                // Tuner items use the same lock step, then the database or server
                                // count, as audio.
                                if (dmsDeviceDataStateManager.getTunerSearchState(deviceId)
                                        == ESearchState.NO_SEARCH)
                                {
                                    boolean result = dmsDeviceDataStateManager.lock(deviceId,
                                            EMediaInfoType.TUNER);

                                    if (result)
                                    {
                                        dmsDeviceDataStateManager.unLock(deviceId,
                                                EMediaInfoType.TUNER);
                                    }
                                }

                                if (dmsDeviceDataStateManager.getTunerSearchState(deviceId)
                                        == ESearchState.COMPLETED)
                                {
                                    mediaCount = provider.getTotalMediaByDeviceId(type, deviceId);
                                }
                                else
                                {
                                    mediaCount = dmsDeviceDataStateManager
                                            .getTunerSearchCount(deviceId);
                                }
                            }

        }

        // Any type not matched above gives 0.
        return mediaCount;
    }

    /**
     * ルートディレクトリーのIDを取得する
     * @return パレンツIDに取得する
     */
    @Override
    public String getRootFolderId()
    {
        // The same "0" is the container that the caching searches start from.
        return ROOT_FOLDERID;
    }

    /**
     * 次に再生されるEPGMediaInfoを取得する
     * @param startIndex 始め番号
     * @param pageSize 取得サイズ
     * @return List<EPGMediaInfo> 再生リスト
     */
    @Override
    public EPGSearchResult getNextPlayEPGMediaInfo(int startIndex, int pageSize)
    {
        // Works like getEPGMediaInfo, but matches EPG items whose playstate is "Next" instead of a
        // channel and time range.
        EPGSearchResult epgSearchResult = new EPGSearchResult();
        DlnaSearchResultInfo browseInfo = new DlnaSearchResultInfo();
        // The result is sorted by channel number and limited to pageSize items from startIndex. A
        // null return leaves the result object empty.
        browseInfo = DlnaUniswitch.getInstance().dlnaApiDmcSearch(deviceId, parentNodeID,
                startIndex, pageSize, filter,
                "upnp:class derivedfrom \"object.item.epgItem\" and playstate = \"Next\"",
                "upnp:channelNr");
        if (browseInfo != null)
        {
            String browseResult = browseInfo.getSearchResult();
            List<EPGMediaInfo> epgMediaInfoList = parseEPGMediaInfo(browseResult);
            if (null != epgMediaInfoList)
            {
                epgSearchResult.setResultCount(browseInfo.getResultCount());
                epgSearchResult.setEPGMediaTotalCount(browseInfo.getMediaTotalCount());
                epgSearchResult.setEPGMediaInfoList(epgMediaInfoList);
            }
        }
        return epgSearchResult;

    }

    /**
     * 再生中のEPGMediaInfoを取得する
     * @param startIndex 始め番号
     * @param pageSize 取得サイズ
     * @return List<EPGMediaInfo> 再生リスト
     */
    @Override
    public EPGSearchResult getPlayingEPGMediaInfo(int startIndex, int pageSize)
    {
        // Works like getNextPlayEPGMediaInfo, but matches EPG items whose playstate is "Playing".
        EPGSearchResult epgSearchResult = new EPGSearchResult();
        DlnaSearchResultInfo browseInfo = new DlnaSearchResultInfo();
        browseInfo = DlnaUniswitch.getInstance().dlnaApiDmcSearch(deviceId, parentNodeID,
                startIndex, pageSize, filter,
                "upnp:class derivedfrom \"object.item.epgItem\" and playstate = \"Playing\"",
                "upnp:channelNr");
        if (browseInfo != null)
        {
            String browseResult = browseInfo.getSearchResult();
            List<EPGMediaInfo> epgMediaInfoList = parseEPGMediaInfo(browseResult);
            if (null != epgMediaInfoList)
            {
                epgSearchResult.setResultCount(browseInfo.getResultCount());
                epgSearchResult.setEPGMediaTotalCount(browseInfo.getMediaTotalCount());
                epgSearchResult.setEPGMediaInfoList(epgMediaInfoList);
            }
        }
        return epgSearchResult;

    }

    /**
     * Parses an EPG search reply into EPGMediaInfo objects. Returns null for null input, for a
     * parser that cannot be created, or for a failed parse. Otherwise it returns the list
     * collected by EPGResultXmlHandle.
     */
    private List<EPGMediaInfo> parseEPGMediaInfo(String str)
    {
        List<EPGMediaInfo> mediaInfoList = null;
        if (str == null)
        {
            return null;
        }

        EPGResultXmlHandle handler = new EPGResultXmlHandle();
        // A new factory and parser are made on each call, so no parser state is shared between
        // calls.
        SAXParserFactory factory = SAXParserFactory.newInstance();

        // サックスパーサを生成する
        SAXParser parser = null;
        try
        {
            parser = factory.newSAXParser();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            return null;
        }
        XMLReader reader = null;
        try
        {
            reader = parser.getXMLReader();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            return null;
        }
        // The handler must be set before parse, because it collects the items as the SAX events
        // arrive.
        reader.setContentHandler(handler);
        // 外部エンティティの解決を無効にする
        try
        {
            // If the reader rejects either feature, only a warning is logged, and parsing goes on
            // with the reader's defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            DebugLog.w(TAG, "parseEPGMediaInfo external entity feature not supported");
        }
        StringReader sr = null;
        try
        {
            // The result arrives with its markup escaped, so it is unescaped before parsing.
            // "&amp;" is left as it is, so text already escaped once is not decoded twice.
            str = str.replace("&lt;", "<");
            // For example, "&lt;item id=&quot;1&quot;&gt;" becomes <item id="1"> once all three
            // replacements have run.
            str = str.replace("&quot;", "\"");
            str = str.replace("&gt;", ">");
            sr = new StringReader(str);
            // An IOException or SAXException here skips the success marker below, so the method
            // returns null.
            reader.parse(new InputSource(sr));
            // 解析に成功した場合のみ結果を返す
            mediaInfoList = new ArrayList<EPGMediaInfo>();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (sr != null)
            {
                // The reader is closed whether or not the parse succeeded.
                sr.close();
            }
        }
        // The empty list only marks a successful parse. It is then replaced by the handler's list.
        if (mediaInfoList != null)
        {
            mediaInfoList = handler.getEPGSearchlist();
        }
        return mediaInfoList;
    }

    /**
     * 指定されたMeidaTypeについてMediaのデータベースを調べる
     * @param searchKey 検索キーワード
     * @return List<DmsMediaInfo> 再リストをレイチャッブします
     *         今の種別を外した場合にnullを返却する
     */
    @Override
    public List<DmsMediaInfo> searchMediaInfo(EMediaInfoType type, String searchKey)
    {
        // A null search key returns null without querying the database.
        List<DmsMediaInfo> list = null;
        if (searchKey != null)
        {
            list = new ArrayList<DmsMediaInfo>();
            // 戻り値を変更する
            list.addAll(MediaInfoUtil.convert(provider.getMediaBySearchQuery(deviceId, type,
                    searchKey)));

            // A query with no matches returns null, not an empty list.
            if (list.size() > 0)
            {
                return list;
            }
        }
        return null;
    }

    /**
     * デバイスIDを設定する
     */
    public void setDeviceId(int deviceId)
    {
        // Later lookups use the new ID, including those made by cache threads that are already
        // running, because they read this field each time rather than a copy.
        this.deviceId = deviceId;
    }

}
