/*
 * Caches app data as JSON strings in the default shared preferences: the save methods serialize
 * through JsonUtil and store the text under a key, and the load methods read it back and parse it
 * into the given class. Absent or empty entries load as null, so callers must handle a cache miss.
 * The typed helpers build their keys from fixed prefixes plus the current class uid and user type,
 * or a baby id, so entries for different contexts stay apart.
 */
package net.pellato.android.duxue.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.bean.BabyTemperatureHistory;
import net.pellato.android.duxue.entity.response.ApiAppCommonsResponse;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

public class CacheUtil {

    /**
     * Returns null when nothing is stored; a stored string that fails to parse also gives null,
     * because parseObject swallows its errors.
     */
    public static <T> T loadObject(String key, Class<T> clazz) {
        T t = null;
        String jsonCache = PreferencesUtil.getString(key);
        if (!TextUtils.isEmpty(jsonCache)) {
            JsonUtil<T> jsonUtil = new JsonUtil<>();
            t = jsonUtil.parseObject(jsonCache, clazz.getName());
        }
        return t;
    }

    public static <T> void saveObject(String key, T data) {
        // A null object or an empty JSON result leaves any earlier cached value in place rather
        // than clearing it.
        if (data != null) {
            JsonUtil<T> jsonUtil = new JsonUtil<>();
            String json = jsonUtil.toJson(data);
            if (!TextUtils.isEmpty(json)) {
                PreferencesUtil.putString(key, json);
            }
        }
    }

    /**
     * Locks both the CacheUtil class and the element class while reading; returns null on a miss,
     * but an empty list when the stored JSON array is malformed.
     */
    public static synchronized <T> ArrayList<T> loadList(String key, Class<T> clazz){
        synchronized(clazz) {
            ArrayList<T> t = null;
            String jsonCache = PreferencesUtil.getString(key);
            if (!TextUtils.isEmpty(jsonCache)) {
                JsonUtil<T> jsonUtil = new JsonUtil<>();
                t = jsonUtil.parseList(jsonCache, clazz.getName());
            }
            return t;
        }
    }

    public static <T> void saveList(String key, List<T> data){
        if (data != null) {
            JsonUtil<T> jsonUtil = new JsonUtil<>();
            String json = jsonUtil.toJsonList(data);
            if (!TextUtils.isEmpty(json)) {
                PreferencesUtil.putString(key, json);
            }
        }
    }

    public static void removeCache(String key) {
        PreferencesUtil.removeKey(key);
    }

    public static AppShowAppHomeResponse getAppShowAppHome() {
        return loadObject("app_show_app_home_" + Common.getInstance().getCurrentClassUid() + Common.getInstance().getCurrentUserType(), AppShowAppHomeResponse.class);
    }

    public static void saveAppShowAppHome(AppShowAppHomeResponse response) {
        saveObject("app_show_app_home_" + Common.getInstance().getCurrentClassUid() + Common.getInstance().getCurrentUserType(), response);
    }

    public static void saveAppCommons(ApiAppCommonsResponse data) {
        saveObject("app_commons_", data);
    }

    public static ApiAppCommonsResponse getAppCommons() {
        return loadObject("app_commons_", ApiAppCommonsResponse.class);
    }

    public static void saveTemperatureHistories(ArrayList<BabyTemperatureHistory> histories, int babyId) {
        saveObject("baby_temperature_histories_" + babyId, histories);
    }

    public static ArrayList<BabyTemperatureHistory> getTemperatureHistories(int babyId) {
        return loadList("baby_temperature_histories_" + babyId, BabyTemperatureHistory.class);
    }

}
