/*
 * Loads one flip's details with a GET to api/flips/%s.json, filled with the id, and maps the UTF-8
 * body to TeachersShowClassFlipResponse. After checkError passes, a reply with a positive
 * update_time and an is_sync of 0 does not replace the cached detail. Instead, the JSON from
 * getCachedJson gets just those two fields overwritten and is delivered and re-cached in place of
 * the new body. getCacheKey appends the current user id, so that cached JSON and the entry written
 * here belong to one user.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取课件详情
 */
public class ApiFlipsRequest extends InterfaceRequest<TeachersShowClassFlipResponse> {
    private static final String TAG = ApiFlipsRequest.class.getSimpleName();

    public ApiFlipsRequest(int flipSid, ResponseListener<TeachersShowClassFlipResponse> responseListener) {
        // flipSid fills the %s in the path. The cache key also gets the current user id; see
        // getCacheKey.
        super(Method.GET, "api/flips/%s.json", null, responseListener, flipSid);
    }

    @Override
    protected Response<TeachersShowClassFlipResponse> parseNetworkResponse(NetworkResponse response) {
        Response<TeachersShowClassFlipResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            TeachersShowClassFlipResponse reply = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowClassFlipResponse> jsonUtil = new JsonUtil<TeachersShowClassFlipResponse>();
                reply = jsonUtil.parseObject(jsonString, TeachersShowClassFlipResponse.class.getName());
            }

            if (reply != null) {
                CustomError error = checkError(reply);
                if (error != null) {
                    // A server-side error reported by checkError skips all cache handling.
                    result = Response.error(error);
                } else {
                    long update_time = reply.getUpdateTime();
                    int is_sync = reply.getIsSync();
                    // For example, update_time 5 with is_sync 0 takes the cached path, while
                    // update_time 0 or is_sync 1 returns the fresh reply.
                    if (update_time > 0 && is_sync == 0) {
                        JSONObject cachedData = getCachedJson();
                        // No cached JSON means nothing to patch, so the fresh reply is delivered
                        // and cached below.
                        if (cachedData != null) {
                            try {
                                cachedData.put("update_time", update_time);
                                cachedData.put("is_sync", is_sync);

                                // Keeps the live response's status, headers and timing but uses
                                // the patched JSON as the body, so the cache entry stores the
                                // patched detail.
                                NetworkResponse endresponse = new NetworkResponse(
                                        response.statusCode, cachedData.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs);


                                JsonUtil<TeachersShowClassFlipResponse> endjsonUtil = new JsonUtil<TeachersShowClassFlipResponse>();
                                // Parsed from the patched JSON so that the delivered object
                                // matches the bytes just cached.
                                TeachersShowClassFlipResponse endreply = endjsonUtil.parseObject(cachedData.toString(), TeachersShowClassFlipResponse.class.getName());

                                // An early return that bypasses result: the listener gets the
                                // cached detail carrying the server's update_time and is_sync.
                                return Response.success(endreply, ForceCacheHttpHeaderParser.parseCacheHeaders(endresponse, 100));

                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");

                                // If a put fails, the fresh reply is delivered while the cache
                                // entry still takes cachedData as it stands after the failure.
                                return Response.success(reply, ForceCacheHttpHeaderParser.parseCacheHeaders(
                                        new NetworkResponse(response.statusCode, cachedData.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs), 100));
                            }
                        }
                    }

                    // The fall-through for any reply outside the merge conditions; the server body
                    // is cached unchanged.
                    result = Response.success(reply, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,"parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public String getCacheKey() {
        int currentUserId = Common.getInstance().getCurrentUserId();
        Uri uri = Uri.parse(super.getCacheKey());
        Uri.Builder uriBuilder = uri.buildUpon();
        // For user 42 this adds ?cache_key_current_user_id=42, or &cache_key_current_user_id=42
        // when the key already has a query, so each user's cache entry for a flip is distinct.
        uriBuilder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        return uriBuilder.toString();
    }
}
