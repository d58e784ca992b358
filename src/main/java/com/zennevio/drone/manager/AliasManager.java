/*
 * Sends small POST requests and turns each reply into one HttpCallback call. The three plain
 * requests share post, which parses a BaseHttpBean; reportShare parses a ReportBean but goes
 * through the same deliver check. Network errors skip deliver and pass the HTTP layer's message
 * straight to onFailure.
 */
package com.zennevio.drone.manager;

import com.zennevio.drone.bean.BaseHttpBean;
import com.zennevio.drone.bean.ReportBean;
import com.zennevio.drone.net.HttpRequestUtils;
import com.zennevio.drone.net.ResponseCallback;

import java.util.Map;

/**
 * 与服务器的小请求：推送别名、同意条款、关闭公告、举报分享。
 * 回复 status 为 1 时 onSuccess(回复对象)，否则 onFailure(服务器信息或网络错误)。
 */
public class AliasManager {

    public interface HttpCallback {
        void onSuccess(Object result);

        void onFailure(String errorMsg);
    }

    /** 绑定推送别名（alias） */
    public static void upload(Object tag, Map<String, String> params, HttpCallback callback) {
        post(tag, "/Push/alias", params, callback);
    }

    /** 同意条款（type） */
    public static void agreeClause(Object tag, Map<String, String> params, HttpCallback callback) {
        post(tag, "/Clause/agree", params, callback);
    }

    /** 不再显示公告（id） */
    public static void closeNotice(Object tag, Map<String, String> params, HttpCallback callback) {
        post(tag, "/Notice/close", params, callback);
    }

    /** 举报分享（share_id, content） */
    public static void reportShare(Object tag, Map<String, String> params, final HttpCallback callback) {
        // ReportBean is passed to deliver, so it is a BaseHttpBean and follows the same status
        // rule.
        HttpRequestUtils.post(tag, "/Share/report", params, new ResponseCallback<ReportBean>() {
            @Override
            public void onSuccess(ReportBean result) {
                deliver(result, callback);
            }

            @Override
            public void onFailure(String info) {
                callback.onFailure(info);
            }
        });
    }

    /**
     * The tag is only passed through to HttpRequestUtils.
     */
    private static void post(Object tag, String url, Map<String, String> params, final HttpCallback callback) {
        HttpRequestUtils.post(tag, url, params, new ResponseCallback<BaseHttpBean>() {
            @Override
            public void onSuccess(BaseHttpBean result) {
                deliver(result, callback);
            }

            @Override
            public void onFailure(String info) {
                callback.onFailure(info);
            }
        });
    }

    private static void deliver(BaseHttpBean result, HttpCallback callback) {
        // A null reply counts as failure with an empty message; any status other than 1, e.g. 0,
        // reports the server's msg.
        if (result != null && result.status == 1) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result == null ? "" : result.msg);
        }
    }
}
