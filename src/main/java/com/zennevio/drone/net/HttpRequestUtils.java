/*
 * Builds and fires OkHttpUtils requests against paths under ServerConfig.baseUrl; downloadFile is
 * the exception and takes a full URL. Every request method first runs StorageInitializer.init,
 * then attaches a "sendsessid" session header and a dash-joined "v" descriptor header. Methods
 * that take params pass them through signParams, which adds a signature and a seconds timestamp.
 * Each request carries the caller's tag so cancelRequests can cancel it later. The class also sets
 * AppConfig.droneType from a mode number or from the latest firmware name.
 */
package com.zennevio.drone.net;

import android.support.annotation.NonNull;
import android.util.Log;

import com.zennevio.drone.DroneConnectionState;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.config.ServerConfig;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.fragment.ftpupgrade.DroneFTPUpdateUtils;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.SignUtils;
import com.zennevio.drone.utils.ToastUtils;
import com.zennevio.drone.utils.LoginUtils;
import com.zennevio.drone.utils.StorageInitializer;
import com.zennevio.drone.utils.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestUtils {
    public static String buildUrl(String url) {
        return ServerConfig.baseUrl + url;
    }

    private static void ensureInitialized() {
        StorageInitializer.init(MyApplication.getAppContext());
    }

    /**
     * 带默认请求头的 get 请求
     * @param tag
     * @param url
     * @param callback
     */
   public static void get(Object tag, String url, ResponseCallback callback) {
        ensureInitialized();
        String absoluteUrl = buildUrl(url);
       Map<String, String> defaultHeaders = buildDefaultHeaders();
       OkHttpUtils.get().url(absoluteUrl)
                .headers(defaultHeaders)
                .tag(tag)
                .build()
                .execute(callback);
    }

    /**下载，直接使用完整的 url
     *
     * @param tag
     * @param url
     * @param callback
     */
    public static void downloadFile(Object tag, String url, FileCallBack callback) {
        ensureInitialized();
        OkHttpUtils.get().url(url)
                .headers(buildDefaultHeaders())
                .tag(tag)
                .build()
                .execute(callback);
    }

    public static void post(Object tag, String url, Map<String, String> params,
                            ResponseCallback callback) {
        ensureInitialized();
        String postUrl = buildUrl(url);
        Map<String, String> defaultHeaders = buildDefaultHeaders();
        OkHttpUtils.post()
                .url(postUrl)
                .headers(defaultHeaders)
                .params(signParams(params))
                .tag(tag)
                .build()
                .execute(callback);
        // Logs a freshly built header map, so buildVersionHeader runs a second time for this call.
        Log.e("url",buildUrl(url) +"    " +buildDefaultHeaders());
    }


    /**
     * 带签名参数的 get 请求
     * @param tag
     * @param url
     * @param params
     * @param callback
     */
    public static void getWithParams(Object tag, String url, Map<String, String> params,
                                     ResponseCallback callback) {
        ensureInitialized();
        String absoluteUrl = buildUrl(url);
        // Only this method uses buildRequestHeaders, whose "v" value has a fixed 6 where the
        // others carry the firmware module id.
        Map<String, String> requestHeaders = buildRequestHeaders();
        OkHttpUtils.get()
                .url(absoluteUrl)
                .headers(requestHeaders)
                .params(signParams(params))
                .tag(tag)
                .build()
                .execute(callback);
    }

    public static void getWithParamsDefault(Object tag, String url, Map<String, String> params,
                                     ResponseCallback callback) {
        ensureInitialized();
        String absoluteUrl = buildUrl(url);
        Map<String, String> defaultHeaders = buildDefaultHeaders();
        OkHttpUtils.get()
                .url(absoluteUrl)
                .headers(defaultHeaders)
                .params(signParams(params))
                .tag(tag)
                .build()
                .execute(callback);
    }

    /**
     * Joins eight dash-separated fields: 2, language, network type, connection type, a fixed 6,
     * Android release, phone model and 1.
     */
    public static Map<String, String> buildRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("sendsessid", LoginUtils.getSessionId());
        StringBuilder builder = new StringBuilder();
        int languageType = LoginUtils.getInt("language");
        int languageCode = languageType;
        // The printed language field is this code plus one: type 0 prints the stored locallanguage
        // itself (3 gives 2, printed "3"), type 1 prints 1, type 2 prints 2, and any other type
        // prints the type plus one.
        if (languageType == 0){
            //选择的跟随系统，判断系统语言是什么
            languageCode = LoginUtils.getInt("locallanguage") - 1;
        }else if (languageType ==1){
            languageCode = 0;
        }else if (languageType ==2){
            languageCode = 1;
        }
        String androidVersion = android.os.Build.VERSION.RELEASE;
        // Hyphens are stripped from the model so that dashes remain the only field separators.
        String phoneModel = android.os.Build.MODEL.replace("-","");
        headers.put("v",builder.append("2")
                .append("-")
                .append((languageCode+1)+"")
                .append("-")
                .append(NetworkUtils.getNetworkType(ToastUtils.getContext())+"")
                .append("-")
                .append(DroneConnectionState.connectionType+"")
                .append("-")
                .append("6")
                .append("-")
                .append(androidVersion+"")
                .append("-")
                .append(phoneModel+"")
                .append("-")
                .append(1+"")
                .toString());
        return headers;
    }

    public static Map<String, String> buildDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("sendsessid", LoginUtils.getSessionId());
        headers.put("v",buildVersionHeader());
        return headers;
    }

    /**
     * Same eight-field layout as buildRequestHeaders, but with the latest firmware module id in
     * the fifth slot and the language from getLanguageCode; each piece carries its own trailing
     * dash.
     */
    public static String buildVersionHeader() {
        String versions = "";
        //获取最新的固件模块代号
        int moduleId = DroneFTPUpdateUtils.getLatestDroneModule();
        String androidVersion = android.os.Build.VERSION.RELEASE;
        String phoneModel = android.os.Build.MODEL.replace("-","");
        String language = (getLanguageCode()+"-");
        String networkCode = (NetworkUtils.getNetworkType(ToastUtils.getContext())+"-");
        String droneConnectId = DroneConnectionState.connectionType+"-";
        String futherFile = moduleId+"-";
        String andrid = androidVersion+"-";
        String phoneMode = phoneModel+"-";
        versions = "2"  + "-"
                + language //语言
                + networkCode // 网络类型
                + droneConnectId //无人机连接类型
                + futherFile // 固件模块代号
                + andrid  //安卓版本号
                + phoneMode // 手机型号
                + "1";
        LogUtils.debug("head_v","head==" + versions);
        return versions;
    }

    /**获取语言对应的代码
     * @return
     */
    public static int getLanguageCode(){
        int languageType = LoginUtils.getInt("language");
        int languageCode = languageType;
        if (languageType == 0){
            int locallanguage = LoginUtils.getInt("locallanguage");
            // Locallanguage 8 maps to internal code 0 and is returned as 1, the same as type 1,
            // whereas buildRequestHeaders would print 8 for it.
            if (locallanguage == 8){
                languageCode = 0;
            }else {
                languageCode = locallanguage - 1;
            }
        }else if (languageType ==1){
            languageCode = 0;
        }else if (languageType ==2){
            languageCode = 1;
        }
        // Every returned value is the internal code plus one: type 2 gives 1, then 2.
        languageCode+=1;
        return languageCode;
    }

    /**
     * Mutates and returns the caller's map; a null map is passed back as null.
     */
    public static Map<String, String> signParams(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        String signSrc = SignUtils.buildSignString(params);
        String sign = SignUtils.sign(signSrc);
        params.put("sign", sign);
        // "time" is added after the signature is computed, so the sign covers only the caller's
        // original params and neither "sign" nor "time".
        params.put("time", currentTimestamp());
        return params;
    }

    @NonNull
    private static String currentTimestamp() {
        // Whole seconds since the epoch as a decimal string; 1700000000999 ms gives "1700000000".
        return System.currentTimeMillis() / 1000 + "";
    }

    /**
     * Cancels every request started with this tag, so callers must pass the same tag object they
     * used for the requests.
     */
    public static void cancelRequests(Object obj) {
        OkHttpUtils.getInstance().cancelTag(obj);
    }


    /**设置无人机的模式，只接受 0、4、5，其他值不做修改
     * @param mode
     */
    public static void setDroneMode(int mode) {
        int droneMode;
        switch (mode) {
            case 0:
                droneMode = 0;
                break;
            case 4:
                droneMode = 4;
                break;
            case 5:
                droneMode = 5;
                break;
            default:
                return;
        }
        AppConfig.droneType = droneMode;
    }

    /**根据最新固件名字设置无人机模式，未知名字使用默认值
     */
    public static void updateDroneMode() {
        int droneMode;
        String libName = DroneFTPUpdateUtils.getLatestDroneName();//获取的最新固件名字
        // Comparing from the literal side lets a null firmware name fall through to the default
        // type.
        if ("TAKE".equals(libName)) {
            droneMode = 0;
        } else if ("HESPER".equals(libName)) {
            droneMode = 4;
        } else {
            droneMode = AppConfig.defaultDroneType;
        }
        AppConfig.droneType = droneMode;
    }


}
