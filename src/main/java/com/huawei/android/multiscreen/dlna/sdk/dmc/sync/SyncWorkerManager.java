/*
 * Coordinates playback of one remote renderer: it builds a progress worker, a player-state worker
 * and a volume worker for one device id, forwards control calls to them, and passes their results
 * to registered state-change and failure listeners. Two background threads poll the workers: the
 * progress worker every 1000 ms and the player-state worker every 600 ms. Three flags decide
 * whether the threads run. startFlag is set by start(), shoudRunning follows the outcome of play()
 * or push(), and isThreadRunning is the condition both loops test. setShoudRunning re-evaluates
 * these flags to start or stop polling, and native calls count a return of 0 as success.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncWorkerManager implements ISyncWorkerManager {
    private static final int DLNA_PARA_TYPE_STRING = 0;

    private static final int DLNA_SEEK_MODE_REL_TIME = 2;

    private static final int TRANSPORT_CHANNEL = 6;

    private static final String TAG = "SyncWorkerManager";

    /**
     * Becomes true only through setShoudRunning after a successful play or push; polling starts
     * only while this and startFlag are both true.
     */
    private boolean shoudRunning;

    private Thread threadProcess;

    private Thread threadPlayingState;

    /**
     * Records that start() was requested, so a successful play or push that comes later can still
     * start the threads.
     */
    private boolean startFlag;

    /**
     * Loop condition for both polling threads; clearing it lets each loop exit after its current
     * pass or sleep.
     */
    private boolean isThreadRunning;

    private IProgressSyncWorker processWorker;

    private IPlayerStateWorker playerStateWorker;

    private IVolumeSyncWorker volumeWorker;

    /**
     * A negative id makes start() skip the threads and push() skip the native push.
     */
    private int deviceId = -1;

    private List<PlayerStateChangedListener> playerStateListenerList = new ArrayList<PlayerStateChangedListener>();

    private List<SyncFailedListener> syncFailedListenerList = new ArrayList<SyncFailedListener>();

    /**
     * Passed as the transport instance to every worker call and native call.
     */
    private static final int instanceId = 0;

    private String currentMedia;

    public SyncWorkerManager(int deviceId) {
        this.deviceId = deviceId;
        processWorker = new ProgressSyncWorker(this, deviceId);
        playerStateWorker = new PlayerStateSynWorker(this, deviceId);
        volumeWorker = new VolumeSyncWorker(this, deviceId);
    }

    /**
     * Starts polling only when start() was requested, the threads are not already running and the
     * last play or push succeeded.
     */
    private void checkStart() {
        if (!isThreadRunning && startFlag) {
            if (shoudRunning) {
                start();
            }
        }
    }

    /**
     * close() clears startFlag, so the saved value is restored afterwards; a later successful play
     * or push can then restart the threads through checkStart without another start().
     */
    private void checkStop() {
        if (isThreadRunning) {
            boolean start = startFlag;
            if (!startFlag || !shoudRunning) {
                close();
                startFlag = start; // Put it back to where it was
            }
        }
    }

    /**
     * Runs the volume query off the caller's thread. The device id is captured before the blocking
     * query, and the result reaches listeners only if deviceId still holds that value afterwards.
     */
    private void getVolumeFromAction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int nowDid = deviceId;
                VolumeInfo vol = volumeWorker.getVolumeInfo(0, TRANSPORT_CHANNEL);
                if (vol != null && nowDid == deviceId) {
                    performVolumeChanged(vol);
                }
            }
        }, "getVolumeFromAction").start();
    }

    /**
     * Interrupts and releases both polling threads before asking the player-state worker to stop
     * instance 0.
     */
    private boolean playStateAndProcessStop() {
        syncWorkerThreadStop();
        return playerStateWorker.stop(0);
    }

    /**
     * An InterruptedException from the sleep is only logged, so interrupting alone does not end
     * the loop; isThreadRunning must be false. If runSync throws, the sleep is skipped and the
     * next pass runs at once.
     */
    private void runSyncPlayingState() {
        while (isThreadRunning) {
            try {
                playerStateWorker.runSync(instanceId);
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                DebugLog.e(TAG, "runSyncPlayingState happened InterruptedException");
            } catch (Exception e) {
                sendFaildMessage(e);
            }
        }
    }

    /**
     * Same loop as the player-state poll, with a 1000 ms period; a worker exception skips the
     * sleep and is reported as a system failure.
     */
    private void runSyncProcess() {
        while (isThreadRunning) {
            try {
                processWorker.runSync(instanceId);
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                DebugLog.e(TAG, "runSyncProcess happened InterruptedException");
            } catch (Exception e) {
                sendFaildMessage(e);
            }
        }
    }

    /**
     * The Thread object is created once and reused while the reference is non-null, and isAlive
     * keeps a running thread from being started twice.
     */
    private void startPlayingStateThread() {
        if (threadPlayingState == null) {
            threadPlayingState = new Thread("runSyncPlayingState") {
                @Override
                public void run() {
                    try {
                        runSyncPlayingState();
                    } catch (Exception e) {
                        sendFaildMessage(e);
                    }
                }
            };
            // This handler only logs, so an Error that ends the loop stops polling without any
            // listener being told.
            threadPlayingState.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    DebugLog.e(TAG, "threadPlayingState,uncaughtException");
                }
            });
        }
        try {
            if (!threadPlayingState.isAlive()) {
                threadPlayingState.start();
            }
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, "threadPlayingState.start has IllegalArgumentException");
        } catch (Exception e) {
            DebugLog.e(TAG, "threadPlayingState.start has Exception");
        }
    }

    /**
     * Same lifecycle as the player-state thread: the thread is created only when the reference is
     * null and started only if not alive.
     */
    private void startProcessThread() {
        if (threadProcess == null) {
            threadProcess = new Thread("runSyncProcess") {
                @Override
                public void run() {
                    try {
                        runSyncProcess();
                    } catch (Exception e) {
                        sendFaildMessage(e);
                    }
                }
            };
            threadProcess.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    DebugLog.e(TAG, "threadProcess,uncaughtException");
                }
            });
        }
        try {
            if (!threadProcess.isAlive()) {
                threadProcess.start();
            }
        } catch (IllegalThreadStateException e) {
            DebugLog.e(TAG, "threadProcess.start has IllegalThreadStateException");
        } catch (Exception e) {
            DebugLog.e(TAG, "threadProcess.start has Exception");
        }
    }

    /**
     * Interrupting wakes loops out of their sleep. The references are nulled because a Thread
     * cannot be restarted, so the next start builds new threads. The old threads are not joined,
     * so one may still finish a pass after new threads begin.
     */
    private void syncWorkerThreadStop() {
        if (threadPlayingState != null) {
            try {
                threadPlayingState.interrupt();
            } catch (SecurityException e) {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadPlayingState has SecurityException");
            } catch (Throwable ex) {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadPlayingState has Throwable");
            }
            threadPlayingState = null;
        }
        if (threadProcess != null) {
            try {
                threadProcess.interrupt();
            } catch (SecurityException e) {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadProcess has SecurityException");
            } catch (Throwable ex) {
                threadProcess = null;
            }
            threadProcess = null;
        }
    }

    /**
     * A null listener is ignored. Duplicates are kept, so a listener added twice is notified
     * twice.
     */
    @Override
    public void addFaildListener(SyncFailedListener listener) {
        if (listener != null) {
            synchronized (syncFailedListenerList) {
                syncFailedListenerList.add(listener);
            }
        }
    }

    @Override
    public void addStateChangedListener(PlayerStateChangedListener listener) {
        if (listener != null) {
            synchronized (playerStateListenerList) {
                playerStateListenerList.add(listener);
            }
        }
    }

    /**
     * Stops polling without clearing shoudRunning, unlike stop().
     */
    @Override
    public void close() {
        isThreadRunning = false;
        startFlag = false;
        syncWorkerThreadStop();
    }

    @Override
    public String getCurrentMedia() {
        return currentMedia;
    }

    @Override
    public PositionInfo getPositionInfo() {
        return processWorker.getPositionInfo(instanceId);
    }

    @Override
    public TransportStateInfo getTransportInfo() {
        return playerStateWorker.getPlayerState(instanceId);
    }

    @Override
    public VolumeInfo getVolume() {
        return volumeWorker.getVolumeInfo(instanceId, TRANSPORT_CHANNEL);
    }

    public boolean isShoudRunning() {
        return shoudRunning;
    }

    /**
     * The polling flags are left unchanged, so the status threads keep running while playback is
     * paused.
     */
    @Override
    public boolean pause() {
        return playerStateWorker.pause(instanceId);
    }

    /**
     * Listeners run on the calling thread, usually a polling thread, while the list lock is held.
     * add and remove calls from other threads wait until dispatch ends. A listener that throws, or
     * a null entry, is removed through the iterator so it is not called again.
     */
    @Override
    public void performFaild(ESyncFailedType type, SyncFaildMessage message) {
        synchronized (syncFailedListenerList) {
            Iterator<SyncFailedListener> itr = syncFailedListenerList.iterator();
            while (itr.hasNext()) {
                SyncFailedListener listener = itr.next();
                if (listener != null) {
                    try {
                        DebugLog.d(TAG, "performFaild:" + message);
                        listener.OnFaild(type, message);
                    } catch (Throwable e) {
                        itr.remove();
                        DebugLog.e(TAG, "performFaild", e);
                    }
                } else {
                    itr.remove();
                }
            }
        }
    }

    /**
     * A null info is ignored. Otherwise dispatch follows performFaild: a listener that throws, or
     * a null entry, is dropped.
     */
    @Override
    public void performMediaChanged(MediaInfo info) {
        if (info != null) {
            synchronized (playerStateListenerList) {
                Iterator<PlayerStateChangedListener> itr = playerStateListenerList.iterator();
                while (itr.hasNext()) {
                    PlayerStateChangedListener listener = itr.next();
                    if (listener != null) {
                        try {
                            DebugLog.d(TAG, "performMediaChanged:" + info);
                            listener.onMediaChanged(info);
                        } catch (Throwable e) {
                            itr.remove();
                            DebugLog.e(TAG, "performMediaChanged", e);
                        }
                    } else {
                        itr.remove();
                    }
                }
            }
        }
    }

    @Override
    public void performPositionChanged(PositionInfo info) {
        if (info != null) {
            synchronized (playerStateListenerList) {
                Iterator<PlayerStateChangedListener> itr = playerStateListenerList.iterator();
                while (itr.hasNext()) {
                    PlayerStateChangedListener listener = itr.next();
                    if (listener != null) {
                        try {
                            DebugLog.d(TAG, "performPositionChanged:" + info);
                            listener.onPositionChanged(info);
                        } catch (Throwable e) {
                            itr.remove();
                            DebugLog.e(TAG, "performPositionChanged", e);
                        }
                    } else {
                        itr.remove();
                    }
                }
            }
        }
    }

    @Override
    public void performTransportStateChanged(TransportStateInfo info) {
        if (info != null) {
            synchronized (playerStateListenerList) {
                Iterator<PlayerStateChangedListener> itr = playerStateListenerList.iterator();
                while (itr.hasNext()) {
                    PlayerStateChangedListener listener = itr.next();
                    if (listener != null) {
                        try {
                            DebugLog.d(TAG, "performTransportStateChanged:" + info);
                            listener.onTransportStateChanged(info);
                        } catch (Throwable e) {
                            itr.remove();
                            DebugLog.e(TAG, "performTransportStateChanged", e);
                        }
                    } else {
                        itr.remove();
                    }
                }
            }
        }
    }

    @Override
    public void performVolumeChanged(VolumeInfo info) {
        if (info != null) {
            synchronized (playerStateListenerList) {
                Iterator<PlayerStateChangedListener> itr = playerStateListenerList.iterator();
                while (itr.hasNext()) {
                    PlayerStateChangedListener listener = itr.next();
                    if (listener != null) {
                        try {
                            DebugLog.d(TAG, "performVolumeChanged:" + info);
                            listener.onVolumeChanged(info);
                        } catch (Throwable e) {
                            itr.remove();
                            DebugLog.e(TAG, "performVolumeChanged", e);
                        }
                    } else {
                        itr.remove();
                    }
                }
            }
        }
    }

    /**
     * The result drives setShoudRunning, so a failed play stops polling and a successful one
     * starts it if start() was already called.
     */
    @Override
    public boolean play() {
        boolean result = playerStateWorker.play(instanceId);
        setShoudRunning(result);
        if (result) {
            processWorker.startProcessSync();
        }
        return result;
    }

    /**
     * Returns false for null mediaInfo, for a negative deviceId, or when the progress lock cannot
     * be taken. A false result also stops polling through setShoudRunning. On success, progress
     * sync restarts, the worker is told of the new serviceId, polling is enabled, and the volume
     * is fetched in the background.
     */
    @Override
    public boolean push(MediaInfo mediaInfo, String serviceId) {
        boolean result = false;
        if (mediaInfo != null) {
            if (processWorker.lockProcess()) {
                DebugLog.d(TAG, "play:" + mediaInfo.getUrl() + "," + serviceId);
                if (deviceId >= 0) {
                    result = playerStateWorker.push(instanceId, mediaInfo, serviceId);
                }
                // Released right after the push, before progress sync restarts, so the progress
                // worker is never left locked by this path.
                processWorker.unlockProcess();
            }
            if (result) {
                processWorker.startProcessSync();
                processWorker.notifyPlay(serviceId);
            }
            setShoudRunning(result);
            if (result) {
                getVolumeFromAction();
            }
        }
        return result;
    }

    @Override
    public void removeFaildListener(SyncFailedListener listener) {
        if (listener != null) {
            synchronized (syncFailedListenerList) {
                syncFailedListenerList.remove(listener);
            }
        }
    }

    @Override
    public void removeStateChangedListener(PlayerStateChangedListener listener) {
        if (listener != null) {
            synchronized (playerStateListenerList) {
                playerStateListenerList.remove(listener);
            }
        }
    }

    @Override
    public boolean seek(String target) {
        // Seeks in relative-time mode, with the target string passed unchanged to the progress
        // worker.
        return processWorker.seek(instanceId, DLNA_SEEK_MODE_REL_TIME, 0, target);
    }

    /**
     * The exception is not forwarded. Every failure reaches listeners as a System failure with a
     * null last value and the fixed text "Sync Faild".
     */
    public void sendFaildMessage(Exception e) {
        SyncFaildMessage message = new SyncFaildMessage();
        message.setLastValue(null);
        message.setMessage("Sync Faild");
        performFaild(ESyncFailedType.System, message);
    }

    @Override
    public void setCurrentMedia(String currentMedia) {
        this.currentMedia = currentMedia;
    }

    @Override
    public boolean setLocalNextUri(String currentUri) {
        // Returns true only when the native call returns 0.
        return DlnaUniswitch.getInstance().dlnaApiDmcSetNextLocalFileTransferURI(deviceId, instanceId, currentUri) == 0;
    }

    @Override
    public boolean setNextUri(MediaInfo mediaInfo) {
        // A null mediaInfo returns false without reaching the native layer.
        if (mediaInfo != null) {
            return DlnaUniswitch.getInstance().dlnaApiDmcSetNextAVTransportURI(deviceId, instanceId, mediaInfo.getUrl(),
                    mediaInfo.getMetaData()) == 0;
        } else {
            return false;
        }
    }

    /**
     * Both checkStart and checkStop only act when the other flags agree, so this never starts
     * threads before start() has been called.
     */
    public void setShoudRunning(boolean shoudRunning1) {
        shoudRunning = shoudRunning1;
        if (shoudRunning1) {
            checkStart();
        } else {
            checkStop();
        }
    }

    @Override
    public boolean setVolume(int volume) {
        // Negative volumes return false without a native call; no upper bound is checked here.
        if (volume >= 0) {
            return volumeWorker.setVolume(instanceId, TRANSPORT_CHANNEL, volume);
        }
        return false;
    }

    @Override
    public void start() {
        // The flag is set even when deviceId is negative or shoudRunning is false, so a later
        // successful play or push can start the threads.
        startFlag = true;
        if (deviceId >= 0) {
            if (!isThreadRunning && shoudRunning) {
                // Set before the threads are created so their loops do not exit on their first
                // check.
                isThreadRunning = true;
                startProcessThread();
                startPlayingStateThread();
            }
        }
    }

    @Override
    public void startProcessSync() {
        processWorker.startProcessSync();
    }

    /**
     * Unlike close(), this also clears shoudRunning, so start() alone cannot restart polling until
     * another play or push succeeds.
     */
    @Override
    public boolean stop() {
        isThreadRunning = false;
        startFlag = false;
        shoudRunning = false;
        return playStateAndProcessStop();
    }

    @Override
    public void stopProcessSync() {
        processWorker.stopProcessSync();
    }

}
