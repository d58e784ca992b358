/*
 * Builds parameter maps for grammar-based speech recognition. getBaseParams sets decoder 2 and a
 * grammar file in assets, then merges in the slot data, a JSON object whose "action" array lists
 * the accepted spoken commands in Chinese and English. getParams takes the shared settings from
 * the parent config, forces decoder 2 and drops the "pid" entry.
 */
package com.zennevio.drone.speech.config;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zennevio.drone.speech.BaseSpeechConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecognitionConfig extends BaseSpeechConfig {

    public VoiceRecognitionConfig(Activity context) {
        super(context);
    }

    public static Map<String,Object> getBaseParams() {
        Map<String,Object> params = new HashMap<>();
        params.put("decoder", 2);
        params.put("grammar", "assets:/baidu_speech_grammar.bsg");
        Map<String,Object> data = getSlotData();
        // putAll adds the "slot-data" key; if building the JSON failed, nothing is added.
        params.putAll(data);
        return params;
    }

    public static Map<String,Object> getSlotData() {
        Map<String, Object> slotParamsMap = new HashMap<>();
        try {
            JSONObject slotDataJson = new JSONObject();
            JSONArray action = new JSONArray();
            action.put("起飞").put("降落").put("回家")
                    .put("弗来阿破").put("弗来阿").put("干荡").put("干特荡").put("启而思")
                    .put("办科").put("购").put("茄子").put("fly up").put("get down")
                    .put("cheers").put("go").put("back")
                    .put("拍照");
            slotDataJson.put("action", action);
            // The JSONObject itself is stored, not its string form.
            slotParamsMap.put("slot-data", slotDataJson);
        } catch (JSONException e) {
            // On a JSONException the map is returned without "slot-data".
            e.printStackTrace();
        }
        return slotParamsMap;
    }

    @Override
    public Map<String,Object> getParams(SharedPreferences sp) {
        Map<String,Object> rotaParams = super.getParams(sp);
        rotaParams.put("decoder", 2);
        // Removing "pid" leaves whatever other keys the parent produced unchanged.
        rotaParams.remove("pid");
        return rotaParams;
    }

}
