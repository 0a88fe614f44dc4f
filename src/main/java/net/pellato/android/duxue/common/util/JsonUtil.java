/*
 * Converts between JSON text and objects with Gson, loading the target class by name, and turns a
 * JSON array string into a list by parsing each element separately.
 */
package net.pellato.android.duxue.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtil<T> {


    /**
     * JsonArray的String转换为List<T>. 需要用反射
     */
    public ArrayList<T> parseList(String jsonStr, String className){
        ArrayList<T> list = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (jsonStr != null && ! "".equals(jsonStr)){
            try {
                JSONArray array = new JSONArray(jsonStr);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    list.add(parseObject(array.getString(i), className));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * JSONObject的String转换为T类的对象
     * 如果Json字符串出现 null, 将其Remove 然后转换,防止转换时报错
     */
    public T parseObject(String jsonStr, String className){
        try {
            Class<T> clazz = (Class<T>) Class.forName(className);
            if (TextUtils.isEmpty(jsonStr)){
                // Empty input yields a fresh instance from the no-arg constructor rather than
                // null.
                return clazz.newInstance();
            }
            // Every literal ", null" in the text is removed before Gson parses it, e.g. "[1,
            // null]" becomes "[1]".
            jsonStr = jsonStr.replaceAll(", null", "");
            return new GsonBuilder().create().fromJson(jsonStr, clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Reached when the class is missing, cannot be instantiated, or the JSON is invalid.
        return null;
    }

    public String toJson(T model) {
        Gson gson = new Gson();
        return gson.toJson(model);
    }

    public String toJsonList(List<T> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

}
