/*
 * Builds one account request from its type, sends it through HttpRequestUtils and reports the
 * outcome through three overridable hooks. execute calls onRequestStart and maps the type to a
 * path and to parameters taken from the public fields. It then posts or gets depending on
 * requestWay, with GET as the default. For login-flagged tasks, the parser captures the session
 * header before the body is parsed, so getmSessionId is filled, or null if the header is absent,
 * before onRequestComplete runs.
 */
package com.zennevio.drone.net;

import android.content.Context;

import com.zennevio.drone.bean.MyZeroMainModel;
import com.zennevio.drone.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 账户请求：登录（110）、用户信息（10）、用户资料（12）。方式 111 为签名 POST，110 为带会话的签名 GET。
 * 回调都在主线程：onRequestStart → onRequestComplete(回复) 或 onRequestFail(异常, 错误码)。
 */
public class MyZeroRequestTask {
    public static final int TYPE_USER_INFO = 10;
    public static final int TYPE_USER_PROFILE = 12;
    public static final int TYPE_LOGIN = 110;
    /**
     * WAY_GET shares the value 110 with TYPE_LOGIN, but the two live in separate fields and are
     * never compared.
     */
    public static final int WAY_GET = 110;
    public static final int WAY_POST = 111;
    /** 网络或服务器错误 */
    public static final int ERROR_NETWORK = 1;
    /** 未知的请求类型 */
    public static final int ERROR_REQUEST = 2;

    /**
     * Must be set before execute for the types that use them; they go into the parameter map as
     * they are.
     */
    public String phone;
    public String pwd;
    public String uid;

    private final Context context;
    /**
     * Independent of requestType: only this flag decides whether the session header is read.
     */
    private boolean loginRequest;
    private int requestType;
    private int requestWay = WAY_GET;
    private String mSessionId;

    public MyZeroRequestTask(Context context) {
        this.context = context;
    }

    public MyZeroRequestTask setLoginRequest(boolean loginRequest) {
        this.loginRequest = loginRequest;
        return this;
    }

    public MyZeroRequestTask setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public MyZeroRequestTask setRequestWay(int requestWay) {
        this.requestWay = requestWay;
        return this;
    }

    /** 登录回复头中的会话 id */
    public String getmSessionId() {
        return mSessionId;
    }

    public void execute() {
        onRequestStart();
        String url;
        Map<String, String> params = new HashMap<>();
        switch (requestType) {
            case TYPE_LOGIN:
                url = "/User/login";
                params.put("phone", phone);
                params.put("pwd", pwd);
                break;
            case TYPE_USER_INFO:
                url = "/User/info";
                break;
            case TYPE_USER_PROFILE:
                url = "/User/profile";
                params.put("uid", uid);
                break;
            default:
                // onRequestStart has already run, so the hooks see start and then fail even here,
                // and nothing is sent.
                onRequestFail(new IllegalArgumentException("request type " + requestType), ERROR_REQUEST);
                return;
        }
        ResponseCallback<MyZeroMainModel> callback = new ResponseCallback<MyZeroMainModel>() {
            @Override
            public MyZeroMainModel parseNetworkResponse(Response response, int id) throws Exception {
                if (loginRequest) {
                    mSessionId = response.header("sessid");
                }
                return super.parseNetworkResponse(response, id);
            }

            @Override
            public void onSuccess(MyZeroMainModel result) {
                onRequestComplete(result);
            }

            @Override
            public void onFailure(String info) {
                // Network and parse failures alike map to ERROR_NETWORK, with the message wrapped
                // in an IOException.
                onRequestFail(new IOException(info), ERROR_NETWORK);
            }
        };
        if (requestWay == WAY_POST) {
            HttpRequestUtils.post(context, url, params, callback);
        } else {
            HttpRequestUtils.getWithParamsDefault(context, url, params, callback);
        }
    }

    protected void onRequestStart() {
    }

    protected void onRequestComplete(MyZeroMainModel response) {
        LogUtils.d("MyZeroRequestTask", "type " + requestType + " -> " + response);
    }

    protected void onRequestFail(Exception e, int errorCode) {
        LogUtils.e("MyZeroRequestTask", "type " + requestType + " failed (" + errorCode + "): " + e.getMessage());
    }
}
