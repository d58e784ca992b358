/*
 * One shared instance hosts the native stack, and init must run before start because start refuses
 * while no context is kept. start swaps in a new DmcManager, starts the stack with the mode's
 * ordinal and this object as callback, then creates the local renderer and server objects that the
 * mode's name calls for. Callbacks are routed to the current DmcManager, DmcListenerManager, the
 * upload manager or the local renderer's transport controller. The fields are volatile so callback
 * threads see what start and stop last wrote.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.BaseRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.upload.DmcUploadManager;
import com.huawei.android.multiscreen.dlna.sdk.dmr.DmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmr.IDmrTransportController;
import com.huawei.android.multiscreen.dlna.sdk.dms.DmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcListenerManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IDmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.RemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.RemoteDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.RemoteRcuDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.Util;

/**
 * Entry of the library: initialised with the application's Context, it starts the DLNA stack in a
 * mode (which roles this phone plays) and is the stack's Java host. A device the stack reports is
 * built as a RemoteDmsDevice, RemoteDmrDevice or RemoteRcuDevice, added to the DmcManager and
 * announced to its device listeners; a device that leaves is announced, removed and its cached
 * media deleted. Content-change events go to DmcManager.notifyMediaChangedFromUniswitch.
 */
public class DlnaManager implements IDlnaManager, DlnaUniswitch.Callback
{
    private static final String TAG = "DlnaManager";

    /**
     * Created when the class loads; getInstance returns this same object on every call.
     */
    private static final DlnaManager INSTANCE = new DlnaManager();

    private volatile Context context;

    /**
     * Replaced at each start past the first check; callers should fetch it again after a restart
     * rather than keep an old reference.
     */
    private volatile DmcManager dmcManager = new DmcManager();

    /**
     * Set only once the stack started; it is null before the first successful start, and stop
     * leaves it at the last mode.
     */
    private volatile EDlnaInitMode initMode;

    private volatile boolean started;

    /**
     * Non-null only when the mode's name contains DMR; stop leaves it and dmsDevice as they are,
     * and the next start replaces both.
     */
    private volatile DmrDevice dmrDevice;

    private volatile DmsDevice dmsDevice;

    private final DmcUploadManager uploadManager = new DmcUploadManager();

    public static DlnaManager getInstance()
    {
        return INSTANCE;
    }

    /** Keeps the application context (for the cache database and preferences). */
    public void init(Context context)
    {
        // A null argument clears the context, after which start returns false until init is called
        // again.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext()
    {
        return context;
    }

    /** Starts the stack in the given mode with a fresh DmcManager. Returns false if it is not initialised. */
    public synchronized boolean start(EDlnaInitMode mode)
    {
        // Both are required; a null mode would otherwise fail at ordinal() below.
        if (context == null || mode == null)
        {
            return false;
        }
        // A second start first stops the running stack, which clears the previous manager's
        // devices.
        if (started)
        {
            stop();
        }
        // The new manager is in place before the stack starts, so devices reported during startup
        // land in it.
        dmcManager = new DmcManager();
        // The stack receives the enum's ordinal, so reordering EDlnaInitMode changes the requested
        // mode. Any non-zero result is a failure, and started is then false.
        if (DlnaUniswitch.getInstance().dlnaApiStart(mode.ordinal(), this) != 0)
        {
            return false;
        }
        initMode = mode;
        // Chosen by substring of the mode's name: DMR, DMR_DMC, DMS_DMR and DMS_DMR_DMC get a
        // local renderer, while DMC alone gets neither a renderer nor a server.
        dmrDevice = mode.name().contains("DMR") ? new DmrDevice() : null;
        dmsDevice = mode.name().contains("DMS") ? new DmsDevice() : null;
        started = true;
        return true;
    }

    /** Stops the stack; every known remote device goes down. */
    public synchronized void stop()
    {
        // A stop without a running stack does nothing.
        if (!started)
        {
            return;
        }
        DlnaUniswitch.getInstance().dlnaApiStop();
        dmcManager.clearAllDevice();
        started = false;
    }

    @Override
    public boolean isStarted()
    {
        return started;
    }

    @Override
    public EDlnaInitMode getStackInitMode()
    {
        return initMode;
    }

    @Override
    public IDmcManager getDmcManager()
    {
        return dmcManager;
    }

    /** This phone as a renderer; null unless the mode includes DMR. */
    public DmrDevice getDmrDevice()
    {
        return dmrDevice;
    }

    /** This phone as a media server; null unless the mode includes DMS. */
    public DmsDevice getDmsDevice()
    {
        return dmsDevice;
    }

    /** Uploads to the servers; the stack's transfer-complete events go to this instance. */
    public DmcUploadManager getDmcUploadManager()
    {
        return uploadManager;
    }

    /**
     * Matches the stack's product string to an enum name ignoring case, so "tv" or "TV" gives TV;
     * null or any unmatched string gives Unknown.
     */
    private static EDlnaProductType productType(String name)
    {
        for (EDlnaProductType t : EDlnaProductType.values())
        {
            if (t.name().equalsIgnoreCase(name))
            {
                return t;
            }
        }
        return EDlnaProductType.Unknown;
    }

    @Override
    public void onDeviceUp(int deviceId, int deviceType, String name, String udn, String manufacturer,
            String productType)
    {
        BaseRemoteDevice dev;
        EDlnaProductType type = productType(productType);
        // The stack's device type picks the object. For an unknown type the event is only logged,
        // and the device is not added, stored or announced.
        switch (deviceType)
        {
            case DlnaUniswitch.DEVICE_TYPE_DMS:
                dev = new RemoteDmsDevice();
                break;
            case DlnaUniswitch.DEVICE_TYPE_DMR:
                dev = new RemoteDmrDevice();
                break;
            case DlnaUniswitch.DEVICE_TYPE_RCU:
                dev = new RemoteRcuDevice();
                break;
            default:
                DebugLog.w(TAG, "onDeviceUp: unknown device type " + deviceType);
                return;
        }
        // init runs before the device is added, so lookups never return a half-filled object; the
        // database row is written before listeners hear DEVICE_UP.
        dev.init(deviceId, name, udn, manufacturer, type);
        // Read once, so the add and the notify go to the same manager even if start replaces the
        // field in between.
        DmcManager manager = dmcManager;
        manager.addDevice(deviceId, dev);
        BrowseResultDao.getIntance().insertDevice(deviceId, name, deviceType, udn, type.ordinal());
        manager.notifyDeviceChanged(DmcManager.DEVICE_UP, dev);
    }

    @Override
    public void onDeviceDown(int deviceId)
    {
        DmcManager manager = dmcManager;
        IRemoteDevice dev = manager.getDeviceById(deviceId);
        // A down for an unknown id, for example after stop cleared all devices, is ignored, so no
        // listener hears a down it never saw come up.
        if (dev == null)
        {
            return;
        }
        // The device is removed and its cached rows deleted before listeners hear DEVICE_DOWN, so
        // a listener that looks it up no longer finds it.
        manager.removeDevice(deviceId);
        BrowseResultDao.getIntance().deleteDeviceData(deviceId);
        manager.notifyDeviceChanged(DmcManager.DEVICE_DOWN, dev);
    }

    @Override
    public void onMediaChanged(int deviceId, String eventXml)
    {
        dmcManager.notifyMediaChangedFromUniswitch(deviceId, eventXml);
    }

    @Override
    public void onVolumeChanged(int deviceId, int volume)
    {
        DmcListenerManager.getInstance().notifyVolumeChanged(deviceId, volume);
    }

    @Override
    public void onTextChanged(int deviceId, int type, String text)
    {
        dmcManager.notifyTextChanged(deviceId, type, text);
    }

    @Override
    public void onTransferComplete(int deviceId, String transferId)
    {
        uploadManager.onTransferComplete(deviceId, transferId);
    }

    @Override
    public void onCursorStatusChanged(int deviceId, int cursorId, int status)
    {
        // The stack's integer maps 1 to TEXT and 0 to NONETEXT; any other value becomes INVALID.
        dmcManager.notifyCursorStatusChanged(deviceId, cursorId,
                status == 1 ? ECursorStatus.TEXT : status == 0 ? ECursorStatus.NONETEXT : ECursorStatus.INVALID);
    }

    @Override
    public void onScheduleRecordChanged(int recordId, int size)
    {
        dmcManager.notifyScheduleRecordChanged(recordId, size);
    }

    @Override
    public void onHuaweiIdChanged(int deviceId, String huaweiId)
    {
        // Only renderer devices carry this id; an event for another kind of device, or for an
        // unknown one, is dropped.
        IRemoteDevice dev = dmcManager.getDeviceById(deviceId);
        if (dev instanceof IRemoteDmrDevice)
        {
            dmcManager.notifyHuaweiIdChanged((IRemoteDmrDevice) dev, huaweiId);
        }
    }

    @Override
    public boolean onLocalRendererAction(String action, String arg, String metaData)
    {
        // With no local renderer, because the mode lacks DMR, every action reports false.
        DmrDevice dmr = dmrDevice;
        if (dmr == null)
        {
            return false;
        }
        IDmrTransportController tc = dmr.getDmrTransportController();
        // Media details come from the metadata XML when there is some; with no XML, or when
        // parsing returns null, an empty MediaInfo is used. For every action, arg is stored as the
        // URL.
        MediaInfo media = metaData == null ? null : Util.parseMediaInfoFromXml(metaData);
        media = media == null ? new MediaInfo() : media;
        media.setUrl(arg);
        media.setMetaData(metaData);
        // Action names are matched exactly, case included. SetVolume's arg goes through
        // Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
        // SetMute's arg counts as true only for "true" in any case, so null gives false. Unknown
        // actions return false.
        if ("SetUri".equals(action)) return tc.onSetUri(media);
        if ("SetNextUri".equals(action)) return tc.onSetNextUri(media);
        if ("Play".equals(action)) return tc.onPlay();
        if ("Pause".equals(action)) return tc.onPause();
        if ("Stop".equals(action)) return tc.onStop();
        if ("Seek".equals(action)) return tc.onSeek(arg);
        if ("SetVolume".equals(action)) return tc.onSetVolume(Integer.parseInt(arg));
        if ("SetMute".equals(action)) return tc.onSetMute(Boolean.valueOf(arg));
        return false;
    }

    @Override
    public String[] onLocalRendererGetPosition()
    {
        DmrDevice dmr = dmrDevice;
        PositionInfo p = dmr == null ? null : dmr.getDmrTransportController().onGetPositionInfo();
        // Returns the relative time, track duration and track URI in that order, or null when
        // there is no renderer or no position.
        return p == null ? null : new String[] {p.getRelTime(), p.getTrackDur(), p.getTrackURI()};
    }
}
