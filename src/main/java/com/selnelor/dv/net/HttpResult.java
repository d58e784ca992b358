package com.selnelor.dv.net;

/** statusCode is the HTTP status, -1 when no answer came; content is the body text or null. */
public class HttpResult {
    public int statusCode = -1;
    public String content;
}
