/*
 * Reads and writes one private preferences file, choosing the typed getter or setter from the
 * runtime type of the value or default.
 */
package com.zennevio.drone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写（PreferenceUtils、SpUtils 并入此处，共用一个文件）
 */
public class PrefsUtils {
    public static final String FILE_NAME = "drone_prefs";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Any other type, including null, is stored as text: null becomes "null", and the Double
        // 1.5 becomes "1.5".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, String.valueOf(value));
        // apply writes to disk in the background and reports no failure.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default's type picks the getter. put(k, 5) followed by get(k, 0) gives 5, but get(k,
        // "") throws ClassCastException because the stored value is an int.
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Float) return sp.getFloat(key, (Float) defaultValue);
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
