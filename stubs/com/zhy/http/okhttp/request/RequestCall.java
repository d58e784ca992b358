/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp): one built request, run through OkHttp 3.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final int id;

    RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    /** Sends the request off the main thread; the callback hears of it on the main thread. */
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // okhttputils calls onBefore directly on the calling thread before enqueueing the request.
        // This stub posts it to the main thread instead, so when execute is called from the main
        // thread, onBefore runs only after execute has returned.
        utils.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(call, new IOException("Canceled!"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed, response's code is : " + response.code()), callback);
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    utils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike okhttputils, which follows onResponse and onError with the
                            // callback's onAfter, this stub makes no call after them.
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendError(final Call call, final Exception e, final Callback callback) {
        OkHttpUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    /** GET and POST (form) builder. */
    public static class Builder {
        private final String method;
        private String url;
        private Object tag;
        private int id;
        private Map<String, String> headers;
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder(String method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public RequestCall build() {
            Request.Builder builder = new Request.Builder().tag(tag);
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }
            if ("POST".equals(method)) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                builder.url(url).post(form.build());
            } else {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                }
                builder.url(urlBuilder.build()).get();
            }
            return new RequestCall(builder.build(), id);
        }
    }
}
