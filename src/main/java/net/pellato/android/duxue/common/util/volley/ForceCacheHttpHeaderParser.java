/*
 * Builds a Volley cache entry from a network response while ignoring the server's cache headers,
 * so every response is stored with a caller-chosen lifetime. The only header used is Date, for
 * serverDate, and all headers are kept on the entry.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * 忽略服务器的缓存头，强制把响应写入缓存。缓存在 cacheTime 毫秒后过期，所以下次请求仍走网络，
 * 而缓存数据由 InterfaceRequest.readCache 读出交给 onCacheResponse。
 */
public class ForceCacheHttpHeaderParser {

    public static Cache.Entry parseCacheHeaders(NetworkResponse response, long cacheTime) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        String serverDate = headers == null ? null : headers.get("Date");

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        // Both expiries are set to the same moment, so there is no window where a stale entry is
        // served while it refreshes; for example, cacheTime 60000 expires the entry one minute
        // after parsing.
        entry.softTtl = now + cacheTime;
        entry.ttl = entry.softTtl;
        // A missing Date header, or having no headers at all, leaves serverDate at 0 instead of
        // parsing a date.
        entry.serverDate = serverDate == null ? 0 : HttpHeaderParser.parseDateAsEpoch(serverDate);
        entry.responseHeaders = headers;
        return entry;
    }
}
