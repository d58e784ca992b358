/*
 * Performs a GET and returns the HTTP status and the body decoded as UTF-8. Error bodies are read
 * for statuses of 400 and up. Any IOException leaves status -1 and null content. The timeouts are
 * static and mutable, so changing them affects every later call from any caller.
 */
package com.selnelor.dv.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the camera's CGIs and the update server.
 */
public class HttpProxy {
    private static final String TAG = "HttpProxy";
    public static int CONNECT_TIMEOUT = 3000;
    public static int READ_TIMEOUT = 5000;

    public static HttpResult doHttpGetForContent(String url) {
        HttpResult r = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            r.statusCode = conn.getResponseCode();
            // Statuses of 400 and up read the error stream; when it is null, content stays at
            // HttpResult's default.
            InputStream in = r.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1)
                    bos.write(buf, 0, len);
                in.close();
                r.content = bos.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.d(TAG, "GET " + url + " failed: " + e);
            // -1 marks a network failure, distinct from any real HTTP status.
            r.statusCode = -1;
            r.content = null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return r;
    }
}
