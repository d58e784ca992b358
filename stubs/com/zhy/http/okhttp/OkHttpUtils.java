/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: the members the app
 * calls, handing the work on to OkHttp 3.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static RequestCall.Builder get() {
        return new RequestCall.Builder("GET");
    }

    public static RequestCall.Builder post() {
        return new RequestCall.Builder("POST");
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Runs on the main thread, where the callbacks of the library are delivered. */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
