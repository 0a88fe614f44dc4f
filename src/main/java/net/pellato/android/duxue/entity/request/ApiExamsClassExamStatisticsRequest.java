/*
 * Requests a class's exam statistics with a GET and parses the UTF-8 JSON body into
 * ApiExamsClassExamStatisticsResponse. parseNetworkResponse returns a ParseError for an empty or
 * unconvertible body and passes on any error found by checkError. For a clean reply with
 * update_time above 0 and is_sync 0, it rebuilds the response from the stamped cached JSON when
 * getCachedJson finds one. All successful paths build the cache entry through
 * ForceCacheHttpHeaderParser with the argument 100.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamStatisticsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the class exam statistics. This is the only request here built from classId alone.
 * The reply is cached per signed-in user, and an unsynced reply is served from the cached body.
 */
public class ApiExamsClassExamStatisticsRequest extends InterfaceRequest<ApiExamsClassExamStatisticsResponse> {

    private static final String TAG = ApiExamsClassExamStatisticsRequest.class.getSimpleName();

    /**
     * The listener receives either the parsed statistics or the Volley error returned from
     * parseNetworkResponse.
     */
    public ApiExamsClassExamStatisticsRequest(String classId, ResponseListener<ApiExamsClassExamStatisticsResponse> listener) {
        super(Method.GET, "api/exams/class_exam_statics.json", RequestUtil.classUpdateByStringParams(classId), listener);
    }

    @Override
    protected Response<ApiExamsClassExamStatisticsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding by charset name can throw UnsupportedEncodingException, which is caught at
            // the end of the method.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiExamsClassExamStatisticsResponse result = null;
            // Skipping the parse for an empty body keeps result null, so the ParseError branch
            // answers it.
            if (!TextUtils.isEmpty(jsonString))
                result = (ApiExamsClassExamStatisticsResponse) new JsonUtil<>().parseObject(jsonString, ApiExamsClassExamStatisticsResponse.class.getName());
            if (result != null) {
                // An error from checkError fails the request before any cache lookup is made.
                CustomError error = checkError(result);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // Not synced: serve the cached body, stamped with the new update time and sync flag
                    if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                        JSONObject cachedJson = getCachedJson();
                        if (cachedJson != null) {
                            try {
                                // The new update_time and is_sync are put into the cached JSON
                                // object itself, before it is serialized for the new response and
                                // the re-parse.
                                cachedJson.put("update_time", result.getUpdateTime());
                                cachedJson.put("is_sync", result.getIsSync());
                                // The response is replaced so the headers parsed below describe
                                // the stamped cached body, which becomes the new cache entry.
                                response = new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                                result = (ApiExamsClassExamStatisticsResponse) new JsonUtil<>().parseObject(cachedJson.toString(), ApiExamsClassExamStatisticsResponse.class.getName());
                                return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                            } catch (JSONException e) {
                                // If a put fails, the fresh result is still returned as a success,
                                // with the entry built from the cached JSON's current text.
                                Logger.e(e, "parseNetworkResponse");
                                return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs), 100));
                            }
                        }
                    }
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            // Synced replies, update times of 0 or below, and a missing cached body all finish
            // here, with the fresh reply as the entry.
            return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
        } catch (UnsupportedEncodingException e) {
            // The failed bytes are logged through the default charset, since UTF-8 could not be
            // used.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // The id is read at call time, so the key reflects the current user when Volley computes
        // it.
        int userId = Common.getInstance().getCurrentUserId();
        final String url = super.getCacheKey();

        // For user 15 the base key ends with cache_key_current_user_id=15, which separates the
        // cache entries of different user ids.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("cache_key_current_user_id", String.valueOf(userId))
                .toString();
    }
}
