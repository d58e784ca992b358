/*
 * Keeps the search state for the five cached media types in four EnumMaps, which the constructor
 * fills once, so every public accessor finds an entry. The maps are read and written only through
 * private synchronized helpers, so all access to them is serialised on this object. The continue
 * flag and the update id are volatile fields read without the monitor. The per-type ReentrantLocks
 * are only handed out here; callers lock and unlock them.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache state of one remote media server: per media type the search state, the total count the
 * server reported and whether the last search failed, plus one lock per type, the continue flag of
 * a running cache thread and the last SystemUpdateID.
 */
public class DmsDataCacheState
{
    /**
     * Fixed at construction and exposed only through getDeviceId.
     */
    private final int deviceId;

    /**
     * Each of the five cached types starts at NO_SEARCH.
     */
    private final Map<EMediaInfoType, ESearchState> states = new EnumMap<EMediaInfoType, ESearchState>(EMediaInfoType.class);

    /**
     * Starts at 0 per type; reads unbox the Integer, which relies on every cached type having an
     * entry.
     */
    private final Map<EMediaInfoType, Integer> counts = new EnumMap<EMediaInfoType, Integer>(EMediaInfoType.class);

    /**
     * Starts false for each type; the setter helper stores false for a null argument.
     */
    private final Map<EMediaInfoType, Boolean> failed = new EnumMap<EMediaInfoType, Boolean>(EMediaInfoType.class);

    /**
     * One lock per cached type, created once and never replaced, so getLock returns the same
     * object on every call for a given type.
     */
    private final Map<EMediaInfoType, ReentrantLock> locks = new EnumMap<EMediaInfoType, ReentrantLock>(EMediaInfoType.class);

    /**
     * Volatile so that a thread polling this flag without locking sees a write from another
     * thread.
     */
    private volatile boolean isContinue;

    /**
     * Volatile for the same visibility reason; it is not guarded by the monitor that protects the
     * maps.
     */
    private volatile int systemUpdateID;

    public DmsDataCacheState(int deviceId)
    {
        this.deviceId = deviceId;
        // Only these five types get entries, and the public accessors pass only these five, so the
        // unboxing in count and failed never meets a missing entry. Adding a type needs an entry
        // here as well as its own accessors.
        for (EMediaInfoType t : new EMediaInfoType[] {EMediaInfoType.IMAGE, EMediaInfoType.AUDIO,
                EMediaInfoType.VIDEO, EMediaInfoType.TUNER, EMediaInfoType.IMAGE_VIDEO})
        {
            states.put(t, ESearchState.NO_SEARCH);
            counts.put(t, 0);
            failed.put(t, false);
            locks.put(t, new ReentrantLock());
        }
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    /** The lock of one media type; null for EPG and FOLDER, which are not cached. */
    public ReentrantLock getLock(EMediaInfoType type)
    {
        return type == null ? null : locks.get(type);
    }

    /**
     * Each helper synchronizes on this instance because EnumMap is not thread-safe on its own, so
     * a write from one thread cannot interleave with a read from another.
     */
    private synchronized ESearchState state(EMediaInfoType t) { return states.get(t); }
    private synchronized void state(EMediaInfoType t, ESearchState s) { states.put(t, s); }
    private synchronized int count(EMediaInfoType t) { return counts.get(t); }
    private synchronized void count(EMediaInfoType t, int c) { counts.put(t, c); }
    private synchronized boolean failed(EMediaInfoType t) { return failed.get(t); }
    /**
     * A null argument is stored as false: after setIsAudioSearchFailed(null),
     * getIsAudioSearchFailed() returns false.
     */
    private synchronized void failed(EMediaInfoType t, Boolean f) { failed.put(t, f != null && f); }

    /**
     * Each public method below routes to a helper with a fixed type, so all of them share the same
     * locking.
     */
    public ESearchState getAudioSearchState() { return state(EMediaInfoType.AUDIO); }
    public void setAudioSearchState(ESearchState s) { state(EMediaInfoType.AUDIO, s); }
    public ESearchState getImageSearchState() { return state(EMediaInfoType.IMAGE); }
    public void setImageSearchState(ESearchState s) { state(EMediaInfoType.IMAGE, s); }
    public ESearchState getVideoSearchState() { return state(EMediaInfoType.VIDEO); }
    public void setVideoSearchState(ESearchState s) { state(EMediaInfoType.VIDEO, s); }
    public ESearchState getTunerSearchState() { return state(EMediaInfoType.TUNER); }
    public void setTunerSearchState(ESearchState s) { state(EMediaInfoType.TUNER, s); }
    public ESearchState getImageVideoSearchState() { return state(EMediaInfoType.IMAGE_VIDEO); }
    public void setImageVideoSearchState(ESearchState s) { state(EMediaInfoType.IMAGE_VIDEO, s); }

    /**
     * A fresh state returns 0 here until a count is set.
     */
    public int getAudioSearchCount() { return count(EMediaInfoType.AUDIO); }
    public void setAudioSearchCount(int c) { count(EMediaInfoType.AUDIO, c); }
    public int getImageSearchCount() { return count(EMediaInfoType.IMAGE); }
    public void setImageSearchCount(int c) { count(EMediaInfoType.IMAGE, c); }
    public int getVideoSearchCount() { return count(EMediaInfoType.VIDEO); }
    public void setVideoSearchCount(int c) { count(EMediaInfoType.VIDEO, c); }
    public int getTunerSearchCount() { return count(EMediaInfoType.TUNER); }
    public void setTunerSearchCount(int c) { count(EMediaInfoType.TUNER, c); }
    public int getImageVideoSearchCount() { return count(EMediaInfoType.IMAGE_VIDEO); }
    public void setImageVideoSearchCount(int c) { count(EMediaInfoType.IMAGE_VIDEO, c); }

    /**
     * These getters return a primitive, while the setters take a Boolean, so a caller may pass
     * null and still read back false.
     */
    public boolean getIsAudioSearchFailed() { return failed(EMediaInfoType.AUDIO); }
    public void setIsAudioSearchFailed(Boolean f) { failed(EMediaInfoType.AUDIO, f); }
    public boolean getIsImageSearchFailed() { return failed(EMediaInfoType.IMAGE); }
    public void setIsImageSearchFailed(Boolean f) { failed(EMediaInfoType.IMAGE, f); }
    public boolean getIsVideoSearchFailed() { return failed(EMediaInfoType.VIDEO); }
    public void setIsVideoSearchFailed(Boolean f) { failed(EMediaInfoType.VIDEO, f); }
    public boolean getIsTunerSearchFailed() { return failed(EMediaInfoType.TUNER); }
    public void setIsTunerSearchFailed(Boolean f) { failed(EMediaInfoType.TUNER, f); }
    public boolean getIsImage_VideoSearchFailed() { return failed(EMediaInfoType.IMAGE_VIDEO); }
    public void setIsImage_VideoSearchFailed(Boolean f) { failed(EMediaInfoType.IMAGE_VIDEO, f); }

    /**
     * Read and written without the monitor; a loop that checks getIsContinue sees
     * setIsContinue(false) from another thread because the field is volatile.
     */
    public boolean getIsContinue() { return isContinue; }
    public void setIsContinue(boolean c) { isContinue = c; }
    public int getSystemUpdateID() { return systemUpdateID; }
    public void setSystemUpdateID(int id) { systemUpdateID = id; }
}
