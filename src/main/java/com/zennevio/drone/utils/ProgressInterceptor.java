/*
 * Reports the download progress of Glide loads by wrapping each network response body in a
 * counting source. The first addListener replaces Glide's URL loader with an OkHttp client that
 * carries this interceptor. Each read then calls report, which passes the counts to every
 * registered listener and removes them once a load completes. The listener list is static, so
 * every load through this client reaches every listener registered at that moment.
 */
package com.zennevio.drone.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Glide 经 OkHttp 加载图片时报告下载进度：首次 addListener 时让 Glide 用带本拦截器的 OkHttp；
 * 每次读到数据都告诉监听者（已读、总长、是否读完），读完后监听者移除。
 */
public class ProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    private static final List<ProgressListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Guarded by the class lock that addListener takes, so the loader is registered once per
     * process.
     */
    private static boolean registered;

    public static synchronized void addListener(Context context, ProgressListener listener) {
        if (!registered) {
            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new ProgressInterceptor()).build();
            Glide.get(context).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
            registered = true;
        }
        LISTENERS.add(listener);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // As a network interceptor this sees the network response; a null body passes through
        // unwrapped.
        Response response = chain.proceed(chain.request());
        if (response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body())).build();
    }

    private static void report(long read, long length, boolean done) {
        // 总长未知时不报告（监听者以总长为除数）
        if (length <= 0) {
            // At end of stream with an unknown length the listeners are still removed, although
            // none of them was told about the load.
            if (done) {
                LISTENERS.clear();
            }
            return;
        }
        // CopyOnWriteArrayList iterates over a snapshot, so removing during the loop is allowed. A
        // listener removed here misses any later done report for the same body.
        for (ProgressListener listener : LISTENERS) {
            listener.onProgress(read, length, done);
            if (done) {
                LISTENERS.remove(listener);
            }
        }
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // The source is built once and cached, so repeated source() calls share one
                // running count.
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // A return of -1 means end of stream and adds nothing. With contentLength
                        // 1000 and reads of 600 then 400, the calls are (600,1000,false) and
                        // (1000,1000,true); the final -1 read reports done again to any listeners
                        // that remain.
                        total += n == -1 ? 0 : n;
                        report(total, contentLength(), n == -1 || total == contentLength());
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
