/*
 * Stand-in for the private UI library me.lxw.dtl (its layout inflater, also reached there under the shrunk
 * name a.b): inflates a layout resource with the context given to init(), else the running application's.
 */
package me.lxw.dtl.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DynamicLayoutInflater {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        Context context = parent != null ? parent.getContext() : context();
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }

    static Context context() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("DynamicLayoutInflater.init(Context) was not called", e);
            }
        }
        return appContext;
    }
}
