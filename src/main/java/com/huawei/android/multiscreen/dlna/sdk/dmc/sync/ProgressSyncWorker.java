/*
 * Polls a DLNA renderer's playback position through the native DlnaUniswitch layer for one device
 * and forwards changes to an ISyncWorkerManager. Each runSync call takes a shared ReentrantLock,
 * waiting up to 4.9 s. It then fetches the position once and skips unchanged values. It reports a
 * media takeover when the track URI no longer matches the manager's current media, drops stale
 * values after a seek or a new play, and otherwise notifies the manager. seek holds the same lock
 * so a poll never overlaps a seek, and records the seek target and time that the filter reads.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Progress Sync Worker.
 */
public class ProgressSyncWorker
        implements IProgressSyncWorker
{
    private static String TAG = ProgressSyncWorker.class.getSimpleName();

    /**
     * Receives position, media-change and failure notifications, and supplies the current media
     * URI that runSync compares against to detect a takeover.
     */
    protected ISyncWorkerManager manager;

    protected boolean isLastFailed = false;

    /**
     * Maximum wait in milliseconds for the shared lock in runSync, seek and lockProcess; when it
     * expires, the caller skips its work instead of blocking.
     */
    private static final long TIME_OUT_LOCK = 4900;

    /**
     * One-second window used twice by isNeedFilter: as the tolerated gap between reported progress
     * and the seek target, and as the time after a seek during which that gap is checked.
     */
    private static final long OFFSET_TIME = 1000;

    /**
     * Shared by runSync, seek and lockProcess so that a position poll, a seek and an externally
     * held section never run at the same time.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Cleared by stopProcessSync, including on media takeover, so runSync returns early; seek and
     * startProcessSync set it again.
     */
    private boolean processFlag = true;

    /**
     * Last position sent to the manager or the latest unchanged poll; also attached to failure
     * messages as the last known value.
     */
    private PositionInfo lastSucessValue;

    /**
     * Seek target in milliseconds, paired with lastSeekTime, the wall-clock milliseconds of the
     * last successful seek.
     */
    private int lastSeekValue;

    private long lastSeekTime;

    /**
     * Counts consecutive null polls; any successful fetch resets it to zero.
     */
    int errorTimes = 0;

    /**
     * False after notifyPlay until a non-zero position passes isNeedFilter, so zero positions
     * reported right after play are dropped.
     */
    private boolean isFirstNonZeroFromPlay = false;

    /**
     * Passed to every native call to select the renderer.
     */
    private int deviceId = -1;

    /**
     * 构造函数.
     * 
     * @param manager
     *            同步工作管理器
     * @param deviceId
     *            设备ID
     */
    public ProgressSyncWorker(ISyncWorkerManager manager, int deviceId)
    {

        this.manager = manager;
        this.deviceId = deviceId;
    }

    /**
     * Returns false only when the previous value has non-empty relTime, trackDur and trackURI that
     * all equal the new ones; a previous value with any empty field, such as the one seeded by
     * notifyPlay with only relTime, always counts as different.
     */
    private boolean isDifferentBetweenLastTime(PositionInfo result)
    {
        // 与上次成功的数据相同，则略去无变化通知
        if (lastSucessValue != null)
        {
            String relTime = lastSucessValue.getRelTime();
            String trackDur = lastSucessValue.getTrackDur();
            String trackURI = lastSucessValue.getTrackURI();
            if (!TextUtils.isEmpty(relTime) && !TextUtils.isEmpty(trackDur) && !TextUtils.isEmpty(trackURI)
                    && trackURI.equals(result.getTrackURI()) && relTime.equals(result.getRelTime())
                    && trackDur.equals(result.getTrackDur()))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isNeedFilter(PositionInfo result)
    {
        // The cast applies before the multiplication, so whole seconds become milliseconds; a
        // 65-second position gives 65000.
        int currentTime = (int) Util.timeStr2TimeSecond(result.getRelTime()) * 1000;
        DebugLog.d(TAG, "isNeedFilter,时间偏差：" + (System.currentTimeMillis() - lastSeekTime) + "进度偏差："
                + (currentTime - lastSeekValue));
        // seek后1秒内，进度与seek目标的偏差超过1秒，说明是seek前的旧进度，过滤掉。
        if (Math.abs(currentTime - lastSeekValue) > OFFSET_TIME
                && System.currentTimeMillis() - lastSeekTime < OFFSET_TIME)
        {
            DebugLog.d(TAG, "isNeedFilter,时间和进度偏差为1秒内，过滤内容：" + result);
            return true;
        }
        else if (currentTime == 0 && !isFirstNonZeroFromPlay)
        {
            DebugLog.d(TAG, "isNeedFilter,播放之后为0的进度过滤，过滤内容：" + result);
            return true;
        }
        // Reached only by an unfiltered value; from here on, zero positions pass until the next
        // notifyPlay.
        isFirstNonZeroFromPlay = true;
        return false;
    }

    private void notifyChanged(PositionInfo value)
    {
        // 保存有效进度并通知管理器
        lastSucessValue = value;
        manager.performPositionChanged(value);
    }

    @Override
    public PositionInfo getLastValue()
    {
        return lastSucessValue;
    }

    @Override
    public PositionInfo getPositionInfo(int instanceID)
    {
        PositionInfo result = null;
        DLNAPositionInfo info = null;
        // A null info or a non-zero return value yields null, which runSync counts as a failed
        // poll.
        info = DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(deviceId, instanceID);
        if (info != null && info.getReturnValue() == 0)
        {
            result = new PositionInfo();
            result.setRelTime(info.getRelTime());
            result.setTrackDur(info.getTrackDur());
            result.setTrackMetaData(info.getTrackMetaData());
            result.setTrackURI(info.getTrackURI());
        }
        return result;
    }
    
    /*
     * lockProcess(方法功能) 加锁方法 (如果锁已经被占用,不能再加锁)
     */
    @Override
    public boolean lockProcess()
    {
        // Lets a caller hold the same lock as runSync and seek; returns false on timeout or
        // interruption, and a true result must be paired with unlockProcess on the same thread.
        boolean mIsLock = false;
        try
        {
            mIsLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "lockProcess has InterruptedException");
        }
        return mIsLock;
    }

    /*
     * notifyPlay(方法功能) 重置播放统计过滤器
     */
    @Override
    public void notifyPlay(String relTime)
    {
        // Resetting here makes isNeedFilter drop zero positions again and seeds a value with only
        // relTime, so the next poll is always treated as a change.
        isFirstNonZeroFromPlay = false;
        lastSucessValue = new PositionInfo();
        lastSucessValue.setRelTime(relTime);
    }

    /*
     * notifySeek(方法功能) 记录seek的进度和时间
     */
    @Override
    public void notifySeek(int currentProgress)
    {
        // Called by seek only after a successful native seek, so failed seeks leave the filter
        // state unchanged.
        lastSeekValue = currentProgress;
        lastSeekTime = System.currentTimeMillis();
    }

    @Override
    public void runSync(int instanceID)
    {
        boolean mIsLock = false;

        try
        {
            DebugLog.d(TAG, "runSync->begin,in thread");
            // 加锁，避免与seek等操作同时进行
            mIsLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            // 如果拿到锁则获取进度；如果没有拿到锁，则放弃本次获取
            if (mIsLock)
            {
                // The body runs at most once: every path ends in a return or the break at its end,
                // and the finally block releases the lock in each case.
                do
                {

                    if (!processFlag)
                    {
                        return;
                    }
                    // 1、获取实际信息
                    DebugLog.d(TAG, "runSync->begin,getPositionInfo");
                    PositionInfo result = getPositionInfo(instanceID);

                    if (result != null)
                    {
                        // 有数据，重置异常次数
                        isLastFailed = false;
                        errorTimes = 0;
                        DebugLog.d(TAG, "runSync->getPositionInfo:" + result.getTrackURI());
                        DebugLog.d(TAG, "runSync->getPositionInfo:" + result.getRelTime());

                        // Unchanged polls still replace lastSucessValue but are not sent to the
                        // manager.
                        if (isDifferentBetweenLastTime(result))
                        {
                            // 进度有变化，先检查媒体是否被其他dmc替换
                            if (!result.getTrackURI().equals(manager.getCurrentMedia()))
                            {
                                SyncFaildMessage msg = new SyncFaildMessage();
                                msg.setLastValue(lastSucessValue);
                                msg.setMessage("call JNI->DeviceSteal faild");
                                manager.performMediaChanged(Util.parseMediaInfoFromXml(result.getTrackMetaData()));
                                manager.performFaild(ESyncFailedType.System, msg);
                                stopProcessSync();
                                DebugLog.d(TAG, "runSync退出轮训，原因是媒体信息不一致，被其他dmc抢占" + manager.getCurrentMedia());
                            }
                            if (!processFlag)
                            {
                                return;
                            }

                            // A filtered value returns without updating lastSucessValue, so the
                            // next poll compares against the older value again.
                            if (isNeedFilter(result))
                            {
                                return;
                            }

                            notifyChanged(result);

                        }
                        else
                        {
                            // 无数据变化，则直接在这里更新进度即可
                            lastSucessValue = result;
                        }

                    }
                    // 如果返回空对象，连续失败3次后通知失败
                    else
                    {
                        errorTimes++;
                        DebugLog.w(TAG, "获取播放进度出错");

                        // Example: the first two nulls are silent, the third reports one failure,
                        // and later nulls stay silent until a successful poll clears isLastFailed
                        // and errorTimes.
                        if (errorTimes >= 3 && !isLastFailed)
                        {
                            isLastFailed = true;
                            SyncFaildMessage msg = new SyncFaildMessage();
                            msg.setLastValue(lastSucessValue);
                            msg.setMessage("call JNI->getPositionInfo faild");
                            manager.performFaild(ESyncFailedType.System, msg);
                            return;
                        }
                    }

                    break;
                }
                while (true);
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "runSync() happened InterruptedException");
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "runSync() happened Exception");
        }
        finally
        {
            if (mIsLock)
            {
                lock.unlock();
            }
        }
    }

    @Override
    public boolean seek(int instanceID, int unit, int target, String realTarget)
    {
        // Seeking re-enables polling even after stopProcessSync.
        processFlag = true;
        // Converted the same way as in isNeedFilter so that the two millisecond values are
        // comparable.
        int seekProgress = (int) Util.timeStr2TimeSecond(realTarget) * 1000;
        boolean result = false;
        boolean lockFlag = false;
        try
        {
            lockFlag = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (lockFlag)
            {
                int value = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, instanceID, unit, target, realTarget);
                // A native return value of 0 means success, and only then is the seek recorded for
                // filtering; without the lock within the timeout, the method returns false and no
                // seek is sent.
                result = value == 0;
                if (result)
                {
                    notifySeek(seekProgress);
                }
            }
            else
            {
                return false;
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "seek() has InterruptedException");
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "seek() has Exception");
        }
        finally
        {
            if (lockFlag)
            {
                lock.unlock();
            }
        }
        DebugLog.d(TAG, "seek:" + result + "进度：" + realTarget);
        return result;
    }

    @Override
    public void startProcessSync()
    {
        this.processFlag = true;
    }

    @Override
    public void stopProcessSync()
    {
        this.processFlag = false;
    }
    
    @Override
    public void unlockProcess()
    {
        // ReentrantLock throws IllegalMonitorStateException when the calling thread does not hold
        // the lock, so this must follow a successful lockProcess on the same thread.
        this.lock.unlock();
    }
}
