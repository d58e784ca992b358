/*
 * Checks the record-audio permission and, in offline mode, that an asset grammar file can be
 * opened, building a text report. The check runs on its own thread, and the report can be read
 * through getResult once the message arrives.
 */
package com.zennevio.drone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * 识别前的环境检查（录音权限、离线语法文件），在后台线程里做，做完向 handler 发 what=100，obj 为本对象
 */
public class AutoCheck {
    private final Context context;
    private final Handler handler;
    private final boolean offline;
    private final StringBuilder result = new StringBuilder();

    public AutoCheck(Context context, Handler handler, boolean offline) {
        // Holds the application context, so the background thread keeps no activity alive.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.offline = offline;
    }

    /**
     * params must not be null; only its "grammar" entry is read.
     */
    public void check(final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The report is built under the object's lock, which getResult also takes, so a
                // reader cannot see a half-built report.
                synchronized (AutoCheck.this) {
                    if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        result.append("缺少录音权限 RECORD_AUDIO\n");
                    }
                    Object grammar = params.get("grammar");
                    // Only asset paths are tested. "assets:/grammar.bsg" opens "grammar.bsg" from
                    // the APK assets and closes it at once, and any exception counts as a missing
                    // file.
                    if (offline && grammar != null && String.valueOf(grammar).startsWith("assets:/")) {
                        try {
                            context.getAssets().open(String.valueOf(grammar).substring("assets:/".length())).close();
                        } catch (Exception e) {
                            result.append("语法文件不存在：").append(grammar).append('\n');
                        }
                    }
                    // An empty report after both checks means no problem was found.
                    if (result.length() == 0) {
                        result.append("检查通过");
                    }
                }
                // The message is sent after the lock is released, so the handler can call
                // getResult without waiting.
                handler.sendMessage(Message.obtain(handler, 100, AutoCheck.this));
            }
        }, "auto-check").start();
    }

    public synchronized String getResult() {
        return result.toString();
    }
}
