/*
 * Wraps SharedPreferences in two ways: methods that take a context and a file name for named
 * preference files, and shorter methods that use the application's default preferences. A null key
 * makes every getter return its default (null, 0, false or the given value) and every key-taking
 * writer do nothing. Writes use apply, so the new value is visible in memory at once while the
 * disk write happens in the background.
 */
package net.pellato.android.duxue.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renvenia.application.MyApplication;

public class PreferencesUtil {

    private static SharedPreferences getPrefs(Context context, String name){
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void clearPrefs(Context context, String prefsName){
        getPrefs(context,prefsName).edit().clear().apply();
    }

    public static String getString(Context context, String prefsName, String key){
        return key != null ? getPrefs(context, prefsName).getString(key, null) : null;
    }

    public static void putString(Context context, String prefsName, String key, String value){
        if (key != null) {
            // Passing a null value removes the key, since SharedPreferences treats it that way.
            getPrefs(context, prefsName).edit().putString(key, value).apply();
        }
    }

    public static void clearPrefsForKey(Context context, String prefsName, String key) {
        if (key != null) {
            getPrefs(context, prefsName).edit().remove(key).apply();
        }
    }

    /**
     * Same effect as clearPrefsForKey.
     */
    public static void removePref(Context context, String prefsName, String key) {
        if (key != null) {
            getPrefs(context, prefsName).edit().remove(key).apply();
        }
    }


    private static SharedPreferences getDefaultPrefs(){
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static String getString(String key){
        // Returns null both for a missing key and for a null key, so callers cannot tell them
        // apart.
        return key != null ? getDefaultPrefs().getString(key, null) : null;
    }

    public static void putString(String key, String value){
        if (key != null) {
            getDefaultPrefs().edit().putString(key, value).apply();
        }
    }

    public static void removeKey(String key){
        // Also ignores an empty key, unlike removeKeyIfNotNull, which removes the entry stored
        // under "".
        if (!TextUtils.isEmpty(key))
            getDefaultPrefs().edit().remove(key).apply();
    }

    public static void removeKeyIfNotNull(String key) {
        if (key != null) {
            getDefaultPrefs().edit().remove(key).apply();
        }
    }

    public static int getInt(String key){
        // Throws ClassCastException if the key holds a value of another type, as do the other
        // typed getters.
        return key != null ? getDefaultPrefs().getInt(key, 0) : 0;
    }


    public static int getInt(String key, int defaultValue){
        return key != null ? getDefaultPrefs().getInt(key, defaultValue) : defaultValue;
    }

    public static void putInt(String key, int value){
        if (key != null) {
            getDefaultPrefs().edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key){
        return key != null ? getDefaultPrefs().getLong(key, 0) : 0;
    }

    public static long getLong(String key, long defaultValue){
        return key != null ? getDefaultPrefs().getLong(key, defaultValue) : defaultValue;
    }

    public static void putLong(String key, long value){
        if (key != null) {
            getDefaultPrefs().edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key){
        return key != null ? getDefaultPrefs().getBoolean(key, false) : false;
    }

    public static boolean getBoolean(String key, boolean defaultValue){
        return key != null ? getDefaultPrefs().getBoolean(key, defaultValue) : defaultValue;
    }

    public static void putBoolean(String key, boolean value){
        if (key != null) {
            getDefaultPrefs().edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Returns a boxed Float that is never null here, because both branches produce a float.
     */
    public static Float getFloat(String key, float defaultValue){
        return key != null ? getDefaultPrefs().getFloat(key, defaultValue) : defaultValue;
    }

    public static void putFloat(String key, float value){
        if (key != null) {
            getDefaultPrefs().edit().putFloat(key, value).apply();
        }
    }

}
