/*
 * Keeps search bookkeeping for each remote media server device, as one DmsDataCacheState record
 * per device id held in a list. Device up and down callbacks add and drop records. Every other
 * method finds records by scanning the list and comparing device ids. Getters read the first
 * matching record and fall back to a fixed default when there is none. Setters write to every
 * matching record, while lock and unLock use the per-media-type ReentrantLock of the last matching
 * record. Callers are expected to pair lock with unLock using the same id and type.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsDataCacheState;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DmsDeviceDataStateManager implements DeviceChangedListener {
  private static final String Tag = "DmsDeviceDataStateManager";
  /**
   * Records are kept in the order of device up events. The same id can appear twice because
   * onDeviceUp does not check for an existing record, so lookups that stop at the first match and
   * loops that visit every match can see different records.
   */
  private List<DmsDataCacheState> dataCacheStateList = new ArrayList<DmsDataCacheState>();

  /**
   * Returns the audio count from the first record with this id, or 0 when the device has no
   * record. An unknown device therefore looks the same as one with nothing counted.
   */
  public int getAudioSearchCount(int deviceId) {
    int count = 0;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        count = dataCacheStateList.get(i).getAudioSearchCount();
        break;
      }
    }
    return count;
  }

  /**
   * A device with no record reads as NO_SEARCH rather than null, so callers can switch on the
   * result without a null check; the other state getters do the same.
   */
  public ESearchState getAudioSearchState(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getAudioSearchState();
      }
    }
    return ESearchState.NO_SEARCH;
  }

  public int getImageSearchCount(int deviceId) {
    {
      int count = 0;
      for (int i = 0; i < dataCacheStateList.size(); i++) {
        if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
          count = dataCacheStateList.get(i).getImageSearchCount();
          break;
        }
      }
      return count;
    }
  }

  public ESearchState getImageSearchState(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getImageSearchState();
      }
    }
    return ESearchState.NO_SEARCH;
  }

  public int getImageVideoSearchCount(int deviceId) {
    int count = 0;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        count = dataCacheStateList.get(i).getImageVideoSearchCount();
        break;
      }
    }
    return count;
  }

  public ESearchState getImageVideoSearchState(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getImageVideoSearchState();
      }
    }
    return ESearchState.NO_SEARCH;
  }

  /**
   * An id with no record reports true, so an unknown or already removed device reads as a failed
   * audio search. The other failure getters below use the same default.
   */
  public boolean getIsAudioSearchFailed(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getIsAudioSearchFailed();
      }
    }
    return true;
  }

  /**
   * Unlike the failure flags, a missing record gives false here, so a device without a record
   * never reads as continuing.
   */
  public boolean getIsContinue(int deviceId) {
    boolean isContinue = false;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        isContinue = dataCacheStateList.get(i).getIsContinue();
        break;
      }
    }

    return isContinue;
  }

  public boolean getIsImageSearchFailed(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getIsImageSearchFailed();
      }
    }
    return true;
  }

  public boolean getIsImage_VideoSearchFailed(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getIsImage_VideoSearchFailed();
      }
    }
    return true;
  }

  public boolean getIsTunerSearchFailed(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getIsTunerSearchFailed();
      }
    }
    return true;
  }

  public boolean getIsVideoSearchFailed(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getIsVideoSearchFailed();
      }
    }
    return true;
  }

  /**
   * Defaults to 0 for an unknown device. It is read from the first matching record, while
   * setSystemUpdateID writes to every match.
   */
  public int getSystemUpdateID(int deviceId) {
    int updateId = 0;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        updateId = dataCacheStateList.get(i).getSystemUpdateID();
        break;
      }
    }
    return updateId;
  }

  public int getTunerSearchCount(int deviceId) {
    int count = 0;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        count = dataCacheStateList.get(i).getTunerSearchCount();
        break;
      }
    }
    return count;
  }

  public ESearchState getTunerSearchState(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getTunerSearchState();
      }
    }
    return ESearchState.NO_SEARCH;
  }

  public int getVideoSearchCount(int deviceId) {
    int count = 0;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        count = dataCacheStateList.get(i).getVideoSearchCount();
        break;
      }
    }
    return count;
  }

  public ESearchState getVideoSearchState(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        return dataCacheStateList.get(i).getVideoSearchState();
      }
    }
    return ESearchState.NO_SEARCH;
  }

  /**
   * Blocks the calling thread until the lock for this device and media type is free, then returns
   * true. Returns false without blocking when no record has this id or getLock gives null. The
   * loop has no break, so with duplicate ids the last matching record's lock is used. The lock is
   * reentrant, so a thread that calls this twice must call unLock twice before other threads can
   * take it.
   */
  public boolean lock(int deviceId, EMediaInfoType type) {
    boolean flag = false;
    ReentrantLock lock = null;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        lock = dataCacheStateList.get(i).getLock(type);
      }
    }
    if (lock != null) {
      lock.lock();
      flag = true;
    }
    return flag;
  }

  @Override
  public void onDeviceDown(IRemoteDevice remoteDevice) {
    // Drops every record for the device. A thread holding one of its locks keeps holding it, and
    // later unLock calls for this id return false because no record is found.
    removeDeviceSearchState(remoteDevice.getDeviceId());
  }

  @Override
  public void onDeviceUp(IRemoteDevice remoteDevice) {
    // A fresh record is appended on each up event, even if the id is already present;
    // removeDeviceSearchState later clears all copies.
    DmsDataCacheState dataCacheState = new DmsDataCacheState(remoteDevice.getDeviceId());
    dataCacheStateList.add(dataCacheState);
  }

  public void removeAllDeviceSearchState() {
    // After this, every getter returns its default and lock returns false until devices come up
    // again.
    dataCacheStateList.clear();
  }

  public void removeDeviceSearchState(int deviceId) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        // The index is stepped back after a removal so the next pass checks the element that
        // shifted into slot i. For ids [5, 5, 7] and deviceId 5: at i 0 it removes, leaving [5,
        // 7]; at 0 again it removes, leaving [7]; at 0 there is no match, so the list ends as [7].
        dataCacheStateList.remove(i--);
      }
    }
  }

  /**
   * Writes to every record with this id and does nothing if none exists, so a value set before
   * onDeviceUp is lost. The other setters below follow the same pattern.
   */
  public void setAudioSearchCount(int deviceId, int audioSearchCount) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setAudioSearchCount(audioSearchCount);
      }
    }
  }

  public void setAudioSearchState(int deviceId, ESearchState audioSearchState) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setAudioSearchState(audioSearchState);
      }
    }
  }

  public void setImageSearchCount(int deviceId, int imageSearchCount) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setImageSearchCount(imageSearchCount);
      }
    }
  }

  public void setImageSearchState(int deviceId, ESearchState imageSearchState) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setImageSearchState(imageSearchState);
      }
    }
  }

  public void setImageVideoSearchCount(int deviceId, int imageVideoSearchCount) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setImageVideoSearchCount(imageVideoSearchCount);
      }
    }
  }

  public void setImageVideoSearchState(int deviceId, ESearchState imageVideoSearchState) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setImageVideoSearchState(imageVideoSearchState);
      }
    }
  }

  public void setIsAudioSearchFailed(int deviceId, Boolean isAudioSearchFailed) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setIsAudioSearchFailed(isAudioSearchFailed);
      }
    }
  }

  /**
   * Sets the flag read by getIsContinue. With no matching record the call is ignored, and the
   * getter keeps returning false.
   */
  public void setIsContinue(int deviceId, boolean isContinue) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setIsContinue(isContinue);
      }
    }
  }

  public void setIsImageSearchFailed(int deviceId, Boolean isImageSearchFailed) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setIsImageSearchFailed(isImageSearchFailed);
      }
    }
  }

  public void setIsImage_VideoSearchFailed(int deviceId, Boolean isImage_VideoSearchFailed) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setIsImage_VideoSearchFailed(isImage_VideoSearchFailed);
      }
    }
  }

  public void setIsTunerSearchFailed(int deviceId, Boolean isTunerSearchFailed) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setIsTunerSearchFailed(isTunerSearchFailed);
      }
    }
  }

  public void setIsVideoSearchFailed(int deviceId, Boolean isVideoSearchFailed) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setIsVideoSearchFailed(isVideoSearchFailed);
      }
    }
  }

  public void setSystemUpdateID(int deviceId, int systemUpdateID) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setSystemUpdateID(systemUpdateID);
      }
    }
  }

  public void setTunerSearchCount(int deviceId, int tunerSearchCount) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setTunerSearchCount(tunerSearchCount);
      }
    }
  }

  public void setTunerSearchState(int deviceId, ESearchState tunerSearchState) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setTunerSearchState(tunerSearchState);
      }
    }
  }

  public void setVideoSearchCount(int deviceId, int videoSearchCount) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setVideoSearchCount(videoSearchCount);
      }
    }
  }

  public void setVideoSearchState(int deviceId, ESearchState videoSearchState) {
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        dataCacheStateList.get(i).setVideoSearchState(videoSearchState);
      }
    }
  }

  /**
   * Releases the lock from the last record matching this id and returns true. Returns false when
   * there is no record or lock, or when no thread holds it. isLocked is true when any thread holds
   * the lock, so this must be called by the thread that called lock, or ReentrantLock.unlock
   * throws IllegalMonitorStateException. Each call releases one hold of the reentrant lock.
   */
  public boolean unLock(int deviceId, EMediaInfoType type) {
    boolean flag = false;
    ReentrantLock lock = null;
    for (int i = 0; i < dataCacheStateList.size(); i++) {
      if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
        lock = dataCacheStateList.get(i).getLock(type);
      }
    }
    if (lock != null && lock.isLocked()) {
      lock.unlock();
      flag = true;
    }
    return flag;
  }
}
