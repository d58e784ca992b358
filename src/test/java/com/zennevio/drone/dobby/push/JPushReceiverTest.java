/*
 * Checks the push receiver end to end inside Robolectric. The test first checks that the manifest
 * routes all six push actions to JPushReceiver. It then calls onReceive with hand-built intents
 * and drains the main looper after each. Registration, notification-received and connection
 * intents post no notification. A custom message becomes a notification, or a toast once
 * notifications are off. An opened notification starts WebViewNewActivity with the url from its
 * JSON extra, or CameraActivity when the extra has no url.
 */
package com.zennevio.drone.dobby.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zennevio.drone.activity.CameraActivity;
import com.zennevio.drone.activity.WebViewNewActivity;
import com.zennevio.drone.dobby.push.receive.JPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Suffixes only; each is prefixed with "cn.jpush.android.intent." where used.
     */
    private final String[] actions = {"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED",
            "ACTION_RICHPUSH_CALLBACK", "CONNECTION"};

    /** Delivered as the system does to the receiver the manifest registers (checked below for the six actions). */
    private void broadcast(Intent intent) {
        // A fresh receiver each time, as the system creates one per broadcast for a manifest
        // receiver.
        new JPushReceiver().onReceive(app, intent);
        // Runs what the receiver posted to the main thread, such as a toast, before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesBecomeNotificationsOrToastsAndOpenedOnesOpenTheirPage() {
        for (String action : actions) {
            // The query is limited to this app's package, and its first match must be
            // JPushReceiver.
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                    new Intent("cn.jpush.android.intent." + action).setPackage(app.getPackageName()), 0);
            assertEquals(JPushReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        broadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "r1"));
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 3));
        broadcast(new Intent("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        // None of these three actions may post a notification.
        assertEquals(0, shadowOf(nm).size());

        broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", "Drone").putExtra("cn.jpush.android.MESSAGE", "Firmware 2.1 is out"));
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's text is the MESSAGE extra.
        assertEquals("Firmware 2.1 is out", shadowOf(n).getContentText().toString());

        // With notifications disabled, the next message falls back to a toast and the count stays
        // at 1.
        shadowOf(nm).setNotificationsEnabled(false);
        broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "Quiet one"));
        assertEquals("Quiet one", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(nm).size());

        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"http://127.0.0.1/notice/7\"}"));
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following start.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice/7", opened.getStringExtra("url"));
        // An extra of "{}" carries no url, so the camera screen opens instead.
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{}"));
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
