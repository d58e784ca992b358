/*
 * Receives JPush broadcasts, logs each intent together with a readable dump of its extras, and
 * branches on the action string. Custom messages go to the PushMessageHandler singleton. The app's
 * notification switch picks the normal path or the path without a notification. Opened
 * notifications also go to that handler. Registration, received-notification, rich-push callback
 * and connection actions are only logged, and any other action is logged as unhandled.
 */
package com.zennevio.drone.dobby.push.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zennevio.drone.dobby.push.PushMessageHandler;
import com.zennevio.drone.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送 广播 接收者 .
 */

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Dispatches on the JPush broadcast action. Any exception is caught and logged, including one
     * from a null extras Bundle reaching buildExtrasString. Nothing propagates to the system.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The extras dump is built for every action before the branch runs.
            LogUtils.i("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " +
                    buildExtrasString(bundle));
            /*----------------------------------------------------------------------
                注册  推送服务   广播
            ----------------------------------------------------------------------*/
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                LogUtils.i("JPush", "[MyReceiver] 接收Registration Id : " +
                        bundle.getString("cn.jpush.android.REGISTRATION_ID"));
                /*----------------------------------------------------------------------
                       接收  自定义消息
                ----------------------------------------------------------------------*/
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                //打印收到的自定义消息
                LogUtils.i("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                /*----------------------------------------------------------------------
                       根据通知是否开启 处理自定义消息
                ----------------------------------------------------------------------*/
                boolean b = NotificationManagerCompat.from(context).areNotificationsEnabled();
                if (b) {
                    PushMessageHandler.getInstance().handleMessage(context, bundle);
                } else {
                    PushMessageHandler.getInstance().handleMessageWithoutNotification(context, bundle);
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // Bundle.getInt gives 0 when the id is absent, so a missing id logs as 0.
                LogUtils.i("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                /*----------------------------------------------------------------------
                       点击通知 并 进行相关操作
                ----------------------------------------------------------------------*/
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.i("JPush", "[MyReceiver] 用户点击打开了通知");
                PushMessageHandler.getInstance().handleNotificationOpened(context, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.i("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                /*--------------------------------------------------------------------------
                                与 JPush 实时消息推送 的连接状态变化
                --------------------------------------------------------------------------*/
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing extra reads as disconnected because of the false default.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.i("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.i("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            LogUtils.e("JPush", "[MyReceiver] onReceive failed - " + intent.getAction() + ": " + e);
        }
    }

    // 打印所有的 intent extra 数据
    private static String buildExtrasString(Bundle bundle) {
        // Builds one "\nkey:K, value:V" line per extra. The notification id is read as an int and
        // the connection flag as a boolean to match how they are stored. Any other key is read
        // with getString.
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                stringBuilder.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                stringBuilder.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA gives only a warning and adds no line to the dump.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.w("JPush", "This message has no Extra data");
                    continue;
                }
                try {
                    // EXTRA must hold a JSON object. Each of its keys gets its own line: {"a":1}
                    // appends "\nkey:cn.jpush.android.EXTRA, value: [a - 1]", because optString
                    // turns 1 into "1".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        stringBuilder.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Bad JSON is logged and this key is dropped from the dump. The other keys are
                    // still appended.
                    LogUtils.e("JPush", "Get message extra JSON error!");
                }

            } else {
                stringBuilder.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return stringBuilder.toString();
    }
}
