package com.meicam.sdk;

/**
 * Stand-in for the video SDK's rate-control region type (vendor SDK, not served), the element type
 * of the array NvsPassThoughFileConvertor.open hands to its native transcoder. No member of it is
 * called in the app.
 */
public class NvsRateControlRegion {
}
