package com.selnelor.dv.biz;

/**
 * The camera's per work mode settings: the current value of each (work mode, config id) and, for
 * those with a list, the values the camera offers ("...Values", comma separated). Filled by
 * DV.loadRemotePreferences.
 */
public class WorkModeConfig {
    // photo: 0 single, 1 timer, 2 raw
    public String photoSingleResolution, photoSingleResolutionValues;
    public String photoSingleScene;
    public String photoTimerResolution, photoTimerResolutionValues;
    public String photoTimerTime, photoTimerTimeValues;
    public String photoTimerScene;
    public String photoRawResolution;

    // multi: 10 burst, 11 timelapse, 12 continuous
    public String multiBurstResolution, multiBurstResolutionValues;
    public String multiBurstRate, multiBurstRateValues;
    public String multiTimelapseResolution, multiTimelapseResolutionValues;
    public String multiTimelapseInterval, multiTimelapseIntervalValues;
    public String multiContinuousResolution;
    public String multiContinuousRate;

    // video: 20 normal, 21 loop, 22 timelapse, 23 video+photo, 24 slow
    public String videoNormalResolution, videoNormalResolutionValues;
    public String videoLoopResolution, videoLoopResolutionValues;
    public String videoLoopType, videoLoopTypeValues;
    public String videoTimelapseResolution, videoTimelapseResolutionValues;
    public String videoTimelapseInterval, videoTimelapseIntervalValues;
    public String videoSlowResolution, videoSlowResolutionValues;
    public String videoPhotoLapseInteral;
    public String videoPhotoSnapMode;
    public String videoPhotoSnapInterval;
    public String videoPhotoPhotoResolution;
    public String videoPhotoVideoResolution;
    public String videoPhotoMode;
}
