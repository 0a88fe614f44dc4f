/*
 * Callback contract for a request whose parsed result has type T. The response and cache callbacks
 * receive the same type.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.VolleyError;

/**
 * 网络请求回调。InterfaceRequest 在主线程上依次调用：onStart（请求开始，OnStartHurlStack）、
 * onCacheResponse（本地缓存）、onFinish（请求结束）、onResponse 或 onErrorResponse。
 */
public interface ResponseListener<T> {

    void onStart();

    void onResponse(T response);

    void onErrorResponse(VolleyError error);

    void onCacheResponse(T response);

    void onFinish();
}
