/*
 * Adapts the HTTP library's callback to a success/failure pair, deserializing the body with Gson
 * into the type argument of the concrete subclass.
 */
package com.zennevio.drone.net;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 服务器 JSON 回复解析为 T：成功 onSuccess(T)，网络或解析失败 onFailure(信息)
 */
public abstract class ResponseCallback<T> extends Callback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(String info);

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String body = response.body().string();
        // Reads T from the subclass's generic superclass, so this works only when a subclass names
        // a concrete type, as in new ResponseCallback<MyZeroMainModel>() {}.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(body, type);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(e == null ? "" : e.getMessage());
    }

    @Override
    public void onResponse(T response, int id) {
        onSuccess(response);
    }
}
