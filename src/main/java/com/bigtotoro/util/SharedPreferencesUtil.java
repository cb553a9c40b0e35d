/*
 * Wraps one private preferences file for string and int settings. Every call reopens the file
 * through sp, and each setter commits at once, so the next get reads the new value.
 */
package com.bigtotoro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file. Unset keys read as "" or 0.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("aircoach", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void set(Context context, String key, String value) {
        // commit writes before it returns, and its boolean result is dropped.
        sp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }
}
