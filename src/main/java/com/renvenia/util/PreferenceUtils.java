package com.renvenia.util;

import android.content.Context;

import net.pellato.android.duxue.common.util.PreferencesUtil;

/**
 * 旧的带 Context 的接口，转到 PreferencesUtil 的默认 SharedPreferences
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferencesUtil.getBoolean3(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferencesUtil.putBoolean2(key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferencesUtil.getInt3(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferencesUtil.putInt2(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value = PreferencesUtil.getString2(key);
        return value != null ? value : defaultValue;
    }

    public static void putString(Context context, String key, String value) {
        PreferencesUtil.putString2(key, value);
    }
}
