/*
 * Wraps StubSpeechEngine so each engine callback is forwarded unchanged to a RecognizerHandler,
 * and starts recognition with stored base parameters merged with per-call ones. Call setBaseParams
 * before start, since start reads whatever base map is current; destroy releases the engine.
 */
package com.zennevio.drone.speech.error;

import android.content.Context;

import com.zennevio.drone.speech.RecognizerHandler;
import com.zennevio.drone.stub.StubSpeechEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音识别器：基础参数（解码方式、语法、槽位词）与每次的参数合并后交给识别引擎，
 * 引擎的各状态经 RecognizerHandler 发回界面
 */
public class SpeechRecognizer {
    private final StubSpeechEngine engine;
    private Map<String, Object> baseParams = new HashMap<>();

    public SpeechRecognizer(Context context, final RecognizerHandler handler) {
        engine = new StubSpeechEngine(context, new StubSpeechEngine.Listener() {
            public void onReady() { handler.onReady(); }
            public void onSpeechBegin() { handler.onSpeechBegin(); }
            public void onSpeechEnd() { handler.onSpeechEnd(); }
            public void onRecognizing() { handler.onRecognizing(); }
            public void onResult(String text) { handler.onResult(text); }
            public void onError(int errorCode) { handler.onError(errorCode); }
        });
    }

    public void setBaseParams(Map<String, Object> params) {
        // Copies the map, so later changes to the caller's map do not reach the base parameters.
        baseParams = new HashMap<>(params);
    }

    public void start() {
        start(new HashMap<String, Object>());
    }

    /** 已在识别时重新开始一轮 */
    public void start(Map<String, Object> params) {
        // Per-call values win on equal keys: base {pid=1} with call {pid=2} sends pid=2. Merging
        // into a fresh map leaves baseParams unchanged for the next start.
        Map<String, Object> all = new HashMap<>(baseParams);
        all.putAll(params);
        engine.start(all);
    }

    public void destroy() {
        engine.release();
    }
}
