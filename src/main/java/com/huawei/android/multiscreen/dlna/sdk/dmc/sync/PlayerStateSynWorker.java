/*
 * Keeps a DLNA controller's view of one remote renderer's transport state up to date, and sends
 * that renderer pause, play, stop and push commands through the DlnaUniswitch native bridge. Every
 * command and every runSync poll first tries to take one shared ReentrantLock for up to 4.9
 * seconds, and gives up if it cannot, so commands and polls never overlap. runSync reads the state
 * and passes PLAYING, STOPPED and PAUSED_PLAYBACK to the manager only when it differs from the
 * last state reported. After three or more failed reads in a row it reports a failure once. play
 * and push record when playback was last requested, so a STOPPED read within five seconds of that
 * request is ignored.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放器状态同步服务
 *
 */
public class PlayerStateSynWorker implements IPlayerStateWorker
{
    
    private static final String TAG = "PlayerStateSynWorker";
    
    /**
     * Set when a failure is reported and cleared by the next successful read in runSync, so one
     * unbroken run of failed reads produces only one performFaild call.
     */
    protected boolean isLastFailed = false;
   /**
    * Window in milliseconds after lastSetplaytime in which STOPPED reads are dropped. For example,
    * play at t and a STOPPED read at t+3000 is skipped, while one at t+6000 is reported.
    */
   private static final int    OFFSET_TIME = 5000;
    /**
     * 播放时，上一次状态
     */
    private TransportStateInfo lastPlayStateValue;
    
    /**
     * 异步同步管理器
     */
    protected ISyncWorkerManager manager;
    
    /**
     * Shared by pause, play, push, stop and runSync; getPlayerState reads without it.
     */
    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * Maximum wait for the lock in milliseconds; a caller that times out gets false, or nothing
     * from runSync.
     */
    private static final long TIME_OUT_LOCK = 4900l;
    
    private static final String TRANSPORT_PLAYSPEED = "1";
    
    /**
     * Passed with DLNA_SEEK_MODE_REL_TIME to dlnaApiDmcSeek, so the seek target is the time string
     * given to push.
     */
    private static final int DLNA_PARA_TYPE_STRING = 0;
    
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;
    
    /**
     * Counts consecutive failed state reads; reset to 0 by any successful read.
     */
    private int errorTimes = 0;
    
    /**
     * Identifies the renderer in every native call; -1 is replaced by the constructor.
     */
    private int deviceId = -1;

	/**
	 * Zero until the first successful play or push, so early STOPPED reads are never suppressed,
	 * because the current time minus 0 far exceeds OFFSET_TIME.
	 */
	private long       lastSetplaytime; //上次设置播放的时间
    
    public PlayerStateSynWorker(ISyncWorkerManager manager, int deviceId)
    {
        this.manager = manager;
        this.deviceId = deviceId;
    }
    
    /**
     * Returns null when the native call returns null or a non-zero return value; runSync counts
     * that as a failed read. Any native state not matched below maps to INVALID.
     */
    private TransportStateInfo getTransportStateInfo(int instanceId)
    {
    	TransportStateInfo transportInfo = null;
    	DLNATransportInfo dlnaTransportInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(deviceId, instanceId);
        if(null != dlnaTransportInfo && dlnaTransportInfo.getReturnValue() == 0)
        {
        	transportInfo = new TransportStateInfo();
	    	switch(dlnaTransportInfo.getTranState())
	    	{
	    	case STOPPED:
	    		transportInfo.setTransportState(ETransportState.STOPPED);
	    		break;
	    	case PLAYING:
	    		transportInfo.setTransportState(ETransportState.PLAYING);
	    		break;
	    	case PAUSED_PLAYBACK:
	    		transportInfo.setTransportState(ETransportState.PAUSED_PLAYBACK);
	    		break;
	    	case PAUSED_RECODING:
	    		transportInfo.setTransportState(ETransportState.PAUSED_RECODING);
	    		break;
	    	case NO_MEDIA_PRESENT:
	    		transportInfo.setTransportState(ETransportState.NO_MEDIA_PRESENT);
	    		break;	    		
	    	default:
	    		transportInfo.setTransportState(ETransportState.INVALID);
	    		break;
	    	}
        }
        return transportInfo;
    }
    
    /**
     * 比较两次读到的状态，非重复状态则执行通知
     * @param newValue
     */
    private void nofityChanged(TransportStateInfo newValue)
    {
        ETransportState newState = newValue.getTransportState();
        // Notifies when nothing has been reported yet or when the state differs. An equal state
        // only replaces the cached object, so getLastValue still sees the newest read.
        if(lastPlayStateValue == null)
        {
            notifyChanged(newValue);
        }
        else
        {
            ETransportState lastValue = lastPlayStateValue.getTransportState();
            if(lastValue != null && lastValue.equals(newState))
            {
                //状态不变，不进行通知，只变换当前值
                lastPlayStateValue = newValue;
            }
            else
            {
                notifyChanged(newValue);
            }
        }
    }
    
    /**
     * 执行仅在播放状态发生改变时通知给控制层
     * @param newValue
     */
    private void notifyChanged(TransportStateInfo newValue)
    {
        //更新播放值
        this.lastPlayStateValue = newValue;
        //通知上层
        manager.performTransportStateChanged(newValue);
    }
    
    /**
     * 执行同步第一次失败通知
     */
    private void notifyFailed()
    {
        //执行失败及异常退出
        if(!this.isLastFailed)
        {
            // The flag is set before the manager is called, so later failed reads in the same run
            // skip the report.
            this.isLastFailed = true;
            SyncFaildMessage message = new SyncFaildMessage();
            //异常类型，定义为系统类型异常
            message.setLastValue(this.lastPlayStateValue);
            message.setMessage("call JNI->getPlayStateInfo faild");
            manager.performFaild(ESyncFailedType.System, message);
        }
    }

    
    /**
     * 获取最后一次缓存值
     * return Object
     */
    @Override
    public Object getLastValue()
    {
        // Returns null until a state has been reported through notifyChanged.
        return this.lastPlayStateValue;
    }
    
    /**
     * 获取Transport状态
     * return TransportStateInfo
     */
    @Override
    public TransportStateInfo getPlayerState(int instanceId)
    {

        // Reads straight from the renderer without the lock, and neither updates the cache nor
        // feeds change detection.
        return getTransportStateInfo( instanceId);
    }
    
    /**
     * 暂停播放
     * @return boolean
     */
    @Override
    public boolean pause(int instanceId)
    {
        boolean result = false;
        boolean isGetLock = false;

        // result becomes true only when the native pause returns 0. A lock timeout, an interrupt
        // or any exception leaves it false.
        try
        {
            // 尝试获取锁
            isGetLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            // 没有获取到锁，返回
            if (!isGetLock)
            {
                return false;
            }
            
            if(DlnaUniswitch.getInstance().dlnaApiDmcPause(deviceId, instanceId) == 0)
            {
            	result = true;
            }

        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "pause() has InterruptedException");
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "pause() has Exception");
        }
        finally
        {
            // Unlock only if the lock was acquired; unlocking a ReentrantLock that this thread
            // does not hold throws IllegalMonitorStateException.
            if (isGetLock)
            {
                lock.unlock();
            }
        }

        // 打印信息
        DebugLog.d(TAG, "pause:" + result);
        return result;
    }
    
    /**
     * 开始播放
     * @return boolean
     */
    @Override
    public boolean play(int instanceId)
    {
        boolean result = false;
        boolean isGetLock = false;

        try
        {
            // 尝试获取锁
            isGetLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            // 没有获取到锁，返回
            if (!isGetLock)
            {
                return false;
            }
            
            // TRANSPORT_PLAYSPEED is the speed string "1" handed to the native play call.
            if(DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, instanceId, TRANSPORT_PLAYSPEED) == 0)
            {
            	result = true;
            }
            DebugLog.d(TAG, "play:" + manager.getCurrentMedia());
            if(result)
            {
            	// Only a successful play starts the OFFSET_TIME window that hides STOPPED reads.
            	lastSetplaytime = System.currentTimeMillis();
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "play() has InterruptedException");

        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "play() has Exception");
        }
        finally
        {
            if (isGetLock)
            {
                lock.unlock();
            }
        }

        // 打印信息
        DebugLog.d(TAG, "play:" + result);
        return result;
    }
    
    /**
     * 推送媒体并播放，指定了时间时跳转到该时间
     * @return boolean
     */
    @Override
    public boolean push(int instanceId, MediaInfo media, String time)
    {
         // Order is stop, set the new URI, play, then an optional seek, all under one lock hold.
         // Any native failure returns false, and the finally block still releases the lock.
         boolean isGetLock = false;

         try
         {
             // 尝试获取锁
             isGetLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

             // 没有获取到锁，返回
             if (!isGetLock)
             {
                 return false;
             }
             
             DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId, instanceId);
             if (media.getMediaInfoType() == EMediaInfoType.AUDIO)
             {
            	 // Only audio media waits one second after the stop, with the lock still held.
            	 SystemClock.sleep(1000);
             }
             
             /**
              * 判断传入的URI是否为本地的media
              */
             if (media.isLocalFile())
             {
            	 // A local file is registered through the private URI call. The URI it returns,
            	 // not media.getUrl(), becomes the manager's current media, and a null or empty
            	 // result aborts the push.
            	 String localMediaUri = DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(deviceId, instanceId, media.getUrl());
            	 if(localMediaUri == null || localMediaUri.length() <= 0)
            	 {
            		 return false;
            	 }
            	 manager.setCurrentMedia(localMediaUri);
            	 lastSetplaytime = System.currentTimeMillis();
             }
             else
             {
            	 // A remote URL is sent with its metadata, and on success the URL itself is
            	 // recorded as the current media.
            	 if(DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceId, instanceId, media.getUrl(), media.getMetaData()) != 0)
            	 {
            		 return false;
            	 }
            	 String currentUri = media.getUrl();
            	 manager.setCurrentMedia(currentUri);
            	 lastSetplaytime = System.currentTimeMillis();
             }
             
             if(DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, instanceId, TRANSPORT_PLAYSPEED) != 0)
              	return false;
             
             // Seeks only when the time converts to a non-zero number of seconds and the media is
             // neither an image nor a folder; otherwise the push succeeds right after play.
             if(!(0 == Util.timeStr2TimeSecond(time)) && !(media.getMediaInfoType() == EMediaInfoType.IMAGE) 
 					&& !(media.getMediaInfoType() == EMediaInfoType.FOLDER))
 			{
 				//调用DlnaApiDmcSeek前校验TransportState，未进入播放状态则稍做延时再查
 				for(int i=0;i<6;i++){
 					// Polls up to six times, 500 ms apart, for about three seconds in total, until
 					// the renderer reports PLAYING, then returns the seek's own result. If PLAYING
 					// never appears, the loop ends and push returns true without seeking.
 					TransportStateInfo state = getTransportStateInfo(instanceId);
 					if(null != state && state.getTransportState() == ETransportState.PLAYING){
 						int ret = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, instanceId, DLNA_SEEK_MODE_REL_TIME, DLNA_PARA_TYPE_STRING, time);
 						return ret == 0;
 					}
 					//延时0.5秒
 					try{
 						// An interrupt during this wait is logged and polling continues.
 						Thread.sleep(500);
 					}
 					catch(InterruptedException e)
 					{
 						DebugLog.e(TAG, "push() happened InterruptedException");
 					}
 				}
 			}
         }
         catch (InterruptedException e)
         {
             // 等待锁时被中断，按推送失败处理
             DebugLog.e(TAG, "push() has InterruptedException");
             // Only an interrupt while waiting for the lock is caught here. Unlike the other
             // commands, other exceptions thrown by push reach the caller after the lock is
             // released.
             return false;
         }
         finally
         {
             if (isGetLock)
             {
                 lock.unlock();
             }
         }

         // 打印信息
         DebugLog.d(TAG, "play:" + media.getUrl() + "," + time + "result: true");
         // Restamped on success so the STOPPED suppression window starts after any seek.
         lastSetplaytime = System.currentTimeMillis();
         return true;
  
    }
    

    /**
     * 同步播放状态
     */
    @Override
    public void runSync(int instanceId)
    {
        boolean isGetLock = false;

        try
        {
            // 尝试获取锁
            isGetLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            // 没有获取到锁，返回
            if (!isGetLock)
            {
                return;
            }
            DebugLog.d(TAG, "runSync->begin,getTransportInfo");
			TransportStateInfo value = getTransportStateInfo(instanceId);
			DebugLog.d(TAG, "runSync,getPlayerState:" + value);
			if (value != null)
			{
				// A successful read clears both failure counters, so the next failure run can be
				// reported again.
				errorTimes = 0;
				isLastFailed = false;

				// 获取到了值，检测是否和上次相同
				syncPlayStateCheck(value);
			}
			else
			{
				// For example, the third consecutive null read calls notifyFailed; the fourth and
				// later calls return early because isLastFailed is already set.
				errorTimes += 1;
				DebugLog.e(TAG, "获取播放状态出错");
				// 已失败三次，提示第一次失败即可
				if (errorTimes >= 3)
				{
					notifyFailed();
				}
			}
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "PlayerStateSynWorke.runSync hanppened InterruptedException");

        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "PlayerStateSynWorke.runSync hanppened Exception");
        }
        finally
        {
            if (isGetLock)
            {
                lock.unlock();
            }
        }

    }
    
    /**
     * 停止播放
     * @return boolean
     */
    @Override
    public boolean stop(int instanceId)
    {
        boolean result = false;
        boolean isGetLock = false;

        try
        {
            // 尝试获取锁
            isGetLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            // 没有获取到锁，返回
            if (!isGetLock)
            {
                return false;
            }
            
            // stop leaves lastSetplaytime alone, so a STOPPED read right after it is suppressed
            // only if play or push ran within the last five seconds.
            if(DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId, instanceId) == 0)
            {
            	result = true;
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "stop() has InterruptedException");

        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "stop() has Exception");
        }
        finally
        {
            if (isGetLock)
            {
                lock.unlock();
            }
        }

        // 打印信息
        DebugLog.d(TAG, "sendStop:" + result);
        return result;
    }
    
    /**
     * 与现有状态进行比较，判定是否需要更新本地数据
     * @param info
     */
    private void syncPlayStateCheck(TransportStateInfo info)
    {
        // Other states, such as PAUSED_RECODING, NO_MEDIA_PRESENT and INVALID, are dropped without
        // being cached or reported.
        if(info.getTransportState().equals(ETransportState.PLAYING) 
                || info.getTransportState().equals(ETransportState.STOPPED)
                || info.getTransportState().equals(ETransportState.PAUSED_PLAYBACK))
        {
        	if(info.getTransportState().equals(ETransportState.STOPPED))
        	{
        		long curTime = System.currentTimeMillis();
            	DebugLog.d(TAG, "stop between play time:" + (curTime - lastSetplaytime));
            	
            	// A STOPPED read taken less than OFFSET_TIME after the last play request is
            	// discarded, because the renderer may not yet have left its stopped state.
            	if((curTime - lastSetplaytime) < OFFSET_TIME)
            		return;
        	}
        	
            nofityChanged(info);
        }
    }
}
