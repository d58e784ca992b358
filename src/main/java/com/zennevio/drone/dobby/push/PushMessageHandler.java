/*
 * Handles push messages arriving as Bundles keyed by JPush extra names. handleMessage posts a
 * system notification whose tap broadcasts back to JPushReceiver with the original bundle. That
 * receiver can then call handleNotificationOpened, which starts either the in-app web page or the
 * app's launch activity. handleMessageWithoutNotification only shows a toast. One shared instance
 * keeps a counter so each notification gets its own id.
 */
package com.zennevio.drone.dobby.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zennevio.drone.R;
import com.zennevio.drone.activity.WebViewNewActivity;
import com.zennevio.drone.dobby.push.receive.JPushReceiver;
import com.zennevio.drone.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 推送消息处理：自定义消息在通知开启时发成通知（点开回到 JPushReceiver 的“打开通知”），
 * 通知关闭时直接提示；打开通知时附加字段有 url 则打开网页，否则打开应用主界面。
 */
public class PushMessageHandler {
    /**
     * Channel id used for every notification posted here.
     */
    static final String CHANNEL_ID = "push";
    private static PushMessageHandler instance;
    /**
     * Incremented before each notification, so the first id is 1. It also serves as the
     * PendingIntent request code.
     */
    private int notificationId;

    /**
     * Lazily created; synchronized so concurrent first callers get the same instance.
     */
    public static synchronized PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    public void handleMessage(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.TITLE");
        // A missing or empty title falls back to the app name, which also becomes the channel
        // name.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Older versions use the channel id on the
        // builder alone.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An explicit broadcast to JPushReceiver carries the whole original bundle, so the opened
        // handler sees the same extras.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setClass(context, JPushReceiver.class).putExtras(bundle);
        // A distinct request code per notification stops FLAG_UPDATE_CURRENT from overwriting the
        // extras of an earlier, still-visible notification.
        int id = ++notificationId;
        // Marks the PendingIntent immutable where the platform has that flag; on older versions
        // only FLAG_UPDATE_CURRENT is used.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(bundle.getString("cn.jpush.android.MESSAGE"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, flags));
        manager.notify(id, builder.build());
    }

    public void handleMessageWithoutNotification(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        // An empty or absent message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
    }

    public void handleNotificationOpened(Context context, Bundle bundle) {
        String url = null;
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        // Missing extras, malformed JSON or an absent "url" key all leave url null. That case
        // opens the app instead of a web page.
        if (!TextUtils.isEmpty(extra)) {
            try {
                url = new JSONObject(extra).optString("url", null);
            } catch (Exception e) {
                url = null;
            }
        }
        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(context, WebViewNewActivity.class)
                    .putExtra("url", url).putExtra("title", title).putExtra("isShowTitle", true);
        } else {
            // Null when the package has no launcher activity. In that case nothing is started.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
        }
        // Required because the context here may not be an Activity, such as a receiver's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
