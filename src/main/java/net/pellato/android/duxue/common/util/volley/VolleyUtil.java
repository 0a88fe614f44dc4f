/*
 * Holds the app's single Volley RequestQueue as static state. initialize must run once, before
 * getRequestQueue, addRequest or getCachedData, which throw IllegalStateException until it has
 * run. A second initialize also throws. Requests get a tag when they are added so that cancelAll
 * can drop a whole group, and cancelAll does nothing when no queue exists yet.
 */
package net.pellato.android.duxue.common.util.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {
    private static RequestQueue requestQueue;

    /**
     * 默认请求队列tag
     */
    public static final String DEFAULT_TAG = "VolleyPatterns";

    private VolleyUtil() {
    }

    /**
     * 初始化请求队列
     */
    public static void initialize(Context context) {
        // A second call throws rather than silently replacing the queue that earlier requests went
        // to.
        if (requestQueue != null) {
            throw new IllegalStateException("Volley has initialized");
        }
        //修改请求队列实现 在请求开始前把缓存数据交给Listener，以便UI填充数据
        requestQueue = Volley.newRequestQueue(context, new OnStartHurlStack());
    }

    /**
     * 获取请求队列
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * 添加一个请求到请求队列 并指定tag
     * @param request 网络请求
     * @param tag 请求队列tag
     */
    public static <T> void addRequest(Request<T> request, String tag) {
        // A null or empty tag falls back to DEFAULT_TAG, so every request added here carries a tag
        // that cancelAll can match.
        request.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * 添加一个请求到请求队列 使用默认tag
     * @param request 网络请求
     */
    public static <T> void addRequest(Request<T> request) {
        // Same as the tagged overload with DEFAULT_TAG, so cancelAll(DEFAULT_TAG) also cancels
        // these.
        request.setTag(DEFAULT_TAG);
        getRequestQueue().add(request);
    }

    /**
     * 取消请求队列中所有标识为tag的请求
     * @param tag 请求队列tag
     */
    public static void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * 从请求队列缓存中取到数据
     * @param cacheKey 缓存key
     */
    public static byte[] getCachedData(String cacheKey) {
        // Reads straight from the queue's cache without any network call.
        Cache.Entry entry = getRequestQueue().getCache().get(cacheKey);
        // Returns the raw cached response bytes, or null when the key has no entry. Whether the
        // entry has expired is not checked here.
        return entry == null ? null : entry.data;
    }
}
