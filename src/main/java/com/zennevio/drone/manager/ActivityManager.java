/*
 * Tracks open activities in one list behind a singleton whose methods are all synchronized;
 * callers add and remove entries, finish the top one, or finish every instance of a class.
 */
package com.zennevio.drone.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开界面的堆栈（ActivityStackManager 并入此处）
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Duplicates are ignored, so each activity appears once.
        if (!activities.contains(activity)) activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭最上面的界面 */
    public synchronized void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            // Only calls finish; the entry stays until removeActivity is called.
            activities.get(activities.size() - 1).finish();
        }
    }

    public synchronized void finishActivity(Class<?> cls) {
        // Iterates over a copy so the list may change meanwhile; only exact class matches finish,
        // not subclasses.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass().equals(cls)) a.finish();
        }
    }
}
