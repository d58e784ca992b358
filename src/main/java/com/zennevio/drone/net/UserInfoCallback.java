/*
 * OkHttpUtils callback that turns a response body into a UserInfoBean with GsonUtils; an empty
 * body or a parse exception yields a fresh default UserInfoBean instead of an error.
 */
package com.zennevio.drone.net;

import android.text.TextUtils;

import com.zennevio.drone.bean.UserInfoBean;
import com.zennevio.drone.utils.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class UserInfoCallback extends Callback {

    public UserInfoBean parseUserInfo(Response response, int id) throws IOException {
        // An OkHttp body can be read only once, so this string is the sole copy.
        String string = response.body().string();
        if (TextUtils.isEmpty(string)){
            return new UserInfoBean();
        }
        try {
            UserInfoBean userInfoBean = GsonUtils.fromJson2(string, UserInfoBean.class);
            return userInfoBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UserInfoBean();
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return parseUserInfo(response,id);
    }

}
