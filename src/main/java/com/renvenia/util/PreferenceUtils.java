/*
 * Keeps the older signatures that take a Context but ignores that context, passing each call to
 * PreferencesUtil.
 */
package com.renvenia.util;

import android.content.Context;

import net.pellato.android.duxue.common.util.PreferencesUtil;

/**
 * 旧的带 Context 的接口，转到 PreferencesUtil 的默认 SharedPreferences
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferencesUtil.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferencesUtil.putBoolean(key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferencesUtil.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferencesUtil.putInt(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // PreferencesUtil.getString takes no default, so a null result is replaced with
        // defaultValue here; any other value is returned as it is.
        String value = PreferencesUtil.getString(key);
        return value != null ? value : defaultValue;
    }

    public static void putString(Context context, String key, String value) {
        PreferencesUtil.putString(key, value);
    }
}
