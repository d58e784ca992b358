/*
 * Controls playback on one remote renderer, chosen by device id, by checking its inputs and then
 * handing each call to its own SyncWorkerManager. push, seek and setVolume reject malformed
 * arguments here before the worker is called. startSync stores and registers the caller's
 * listeners and starts the worker, and stopSync removes those same listener instances and closes
 * the worker. Volume events from DmcListenerManager reach the player-state listener only while one
 * is set. The Parcelable methods write nothing, and the creator returns null.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.sync.SyncWorkerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmcTransportController implements Parcelable, IDmcTransportController
{

    private PlayerStateChangedListener mPlayerStateChangedListener;
    private SyncFailedListener mSyncFailedListener;
    
    private SyncWorkerManager syncWorkerManager;
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int mDeviceID = -1;

    public DmcTransportController(int mDeviceID)
    {
        this.mDeviceID = mDeviceID;
        this.syncWorkerManager = new SyncWorkerManager(mDeviceID);
        // The callback reads mPlayerStateChangedListener only when an event arrives, so volume
        // changes before startSync or after stopSync are dropped.
        DmcListenerManager.getInstance().addVolumeChangedListener(mDeviceID, new VolumeChangedListener()
        {

            public void onVolumeChange(VolumeInfo volumeInfo)
            {
                if(mPlayerStateChangedListener != null)
                {
                    mPlayerStateChangedListener.onVolumeChanged(volumeInfo);
                }
            }

        });
    }

    private boolean checkTargetFormat(String target)
    {
        if(TextUtils.isEmpty(target)){
            return false;
        }
        
        // Accepts an optional hours part of any number of digits followed by a colon, minutes of
        // one or two digits with a tens digit of 0-5, seconds 00-59 and an optional three-digit
        // fraction. For example, "00:00:00", "1:05:30.250" and "5:30" all match. "60:00" fails,
        // because the minute tens digit cannot be 6 and "60:" leaves too little for minutes and
        // seconds.
        String regex = "(([0-9]){1,}:)?([0-5])?[0-9]:[0-5][0-9](\\.([0-9]){3})?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    @Override
    public boolean push(MediaInfo mediaInfo)
    {
        // The default position is the start of the media, which also passes the time-format check.
        String tills = "00:00:00";
        return this.push(mediaInfo, tills);
    }

    @Override
    public boolean push(MediaInfo mediaInfo, String position)
    {
        if (mediaInfo == null)
        {
            return false;
        }
        
        if(mediaInfo.getMediaInfoType() == null){
            return false;
        }
        
        // Only audio and video positions are checked, so images and other types are pushed with
        // whatever position string is given.
        if ((mediaInfo.getMediaInfoType() == EMediaInfoType.AUDIO) || (mediaInfo.getMediaInfoType() == EMediaInfoType.VIDEO))
        {
            if (!checkTargetFormat(position))
            {
                return false;
            }
        }
        // Any running process sync is stopped before the new media is pushed.
        this.syncWorkerManager.stopProcessSync();

        boolean result = this.syncWorkerManager.push(mediaInfo, position);

        return result;
    }

    @Override
    public boolean play()
    {
        return this.syncWorkerManager.play();
    }

    @Override
    public boolean stop()
    {
        return this.syncWorkerManager.stop();
    }

    @Override
    public boolean pause()
    {
        return this.syncWorkerManager.pause();
    }

    @Override
    public boolean setNextUri(MediaInfo mediaInfo)
    {
        if (mediaInfo == null)
        {
            return false;
        }
        // Without metadata only the URL is sent, through setLocalNextUri, and otherwise the whole
        // MediaInfo goes to setNextUri.
        if (mediaInfo.getMetaData() == null)
        {
            return this.syncWorkerManager.setLocalNextUri(mediaInfo.getUrl());
        }
        else
        {
            return this.syncWorkerManager.setNextUri(mediaInfo);
        }
    }

    @Override
    public boolean seek(String target)
    {
        // A null or empty target, or one not in the time format, returns false without calling the
        // worker.
        if (!checkTargetFormat(target))
        {
            return false;
        }
        return this.syncWorkerManager.seek(target);
    }

    @Override
    public TransportStateInfo getTransportStateInfo()
    {
        return this.syncWorkerManager.getTransportInfo();
    }

    @Override
    public PositionInfo getPositionInfo()
    {
        return this.syncWorkerManager.getPositionInfo();
    }

    @Override
    public boolean setVolume(int volume)
    {
        // Only negative values are rejected here, and there is no upper limit at this level.
        if (volume < 0)
        {
            return false;
        }
        return this.syncWorkerManager.setVolume(volume);
    }

    @Override
    public VolumeInfo getVolume()
    {
        return this.syncWorkerManager.getVolume();
    }
    
    @Override
    public void startProcessSync(){
        this.syncWorkerManager.startProcessSync();
    }
    
    @Override
    public void stopProcessSync(){
        this.syncWorkerManager.stopProcessSync();
    }
    
    @Override
    public void startSync(PlayerStateChangedListener playerStateChangedListener, SyncFailedListener syncFailedListener)
    {
        // The listeners are kept so that stopSync can remove the same instances and the volume
        // callback can forward to the player-state listener.
        mPlayerStateChangedListener = playerStateChangedListener;
        mSyncFailedListener = syncFailedListener;
        
        this.syncWorkerManager.addStateChangedListener(mPlayerStateChangedListener);
        this.syncWorkerManager.addFaildListener(mSyncFailedListener);
        this.syncWorkerManager.start();
    }
    
    @Override
    public void stopSync(){
        // These calls rely on the fields that startSync set. mSyncFailedListener keeps its
        // reference after this method, while the player listener is cleared.
        this.syncWorkerManager.removeStateChangedListener(mPlayerStateChangedListener);
        this.syncWorkerManager.removeFaildListener(mSyncFailedListener);
        mPlayerStateChangedListener = null;
        
        // Listeners are removed before close, so the closing worker has nothing registered to
        // notify.
        this.syncWorkerManager.close();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<DmcTransportController> CREATOR = new Parcelable.Creator<DmcTransportController>()
        {
            // Parcel data never becomes a controller, and callers receive null instead.
            public DmcTransportController createFromParcel(Parcel in)
            {
                return null;
            }

            public DmcTransportController[] newArray(int size)
            {
                return null;
            }
        };

}
