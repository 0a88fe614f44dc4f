/*
 * Gives every ResponseListener callback an empty body, so a subclass overrides only what it needs,
 * for example just onResponse.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.VolleyError;

/**
 * ResponseListener 的空实现，子类只需覆写关心的回调。
 */
public abstract class ResponseAdapter<T> implements ResponseListener<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onResponse(T response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onCacheResponse(T response) {
    }

    @Override
    public void onFinish() {
    }
}
