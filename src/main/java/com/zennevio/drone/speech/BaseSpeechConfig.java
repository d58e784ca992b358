/*
 * Picks recognizer parameters out of stored settings, keeping only the names listed in PARAM_KEYS.
 */
package com.zennevio.drone.speech;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 识别参数：从设置里取出识别器认识的参数（子类再加上自己的）
 */
public class BaseSpeechConfig {
    /** 识别器认识的参数名：模型 id、静音超时（毫秒）、是否回报音量 */
    public static final String[] PARAM_KEYS = {"pid", "vad.endpoint-timeout", "accept-audio-volume"};

    protected Activity context;

    public BaseSpeechConfig(Activity context) {
        this.context = context;
    }

    /**
     * Keys absent from the preferences are left out rather than given defaults, and each value
     * keeps the type it was stored with, so an int timeout stays an Integer.
     */
    public Map<String, Object> getParams(SharedPreferences sp) {
        Map<String, Object> params = new HashMap<>();
        Map<String, ?> all = sp.getAll();
        for (String key : PARAM_KEYS) {
            if (all.containsKey(key)) {
                params.put(key, all.get(key));
            }
        }
        return params;
    }
}
