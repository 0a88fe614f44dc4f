/*
 * Loads a class's exam list for one curriculum by GET and parses the UTF-8 JSON body into
 * ApiExamsClassExamListResponse. Empty or unconvertible bodies, and replies rejected by
 * checkError, end as errors. A reply carrying a positive update_time and is_sync 0 is answered
 * from the cached JSON, stamped with those two values. Every success builds its cache entry
 * through ForceCacheHttpHeaderParser under a per-user key from getCacheKey.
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
import net.pellato.android.duxue.entity.response.ApiExamsClassExamListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiExamsClassExamListRequest extends InterfaceRequest<ApiExamsClassExamListResponse> {

    private static final String TAG = ApiExamsClassExamListRequest.class.getSimpleName();

    /**
     * The curriculum id, not an exam id, goes to RequestUtil.curriculumUpdateParams together with
     * the class id.
     */
    public ApiExamsClassExamListRequest(String classId, int curriculumId, ResponseListener<ApiExamsClassExamListResponse> listener) {
        super(Method.GET, "api/exams/class_exam_list.json", RequestUtil.curriculumUpdateParams(classId, curriculumId), listener);
    }

    @Override
    protected Response<ApiExamsClassExamListResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding by charset name is what can throw the UnsupportedEncodingException handled
            // at the end.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiExamsClassExamListResponse result = null;
            // Only a non-empty body is parsed; otherwise result stays null and the request fails
            // with a ParseError.
            if (!TextUtils.isEmpty(jsonString))
                result = (ApiExamsClassExamListResponse) new JsonUtil<>().parseObject(jsonString, ApiExamsClassExamListResponse.class.getName());
            if (result != null) {
                CustomError error = checkError(result);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // Not synced: serve the cached body, stamped with the new update time and sync flag
                    if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                        // Reached only for an error-free reply; when getCachedJson returns null,
                        // the fresh reply is kept.
                        JSONObject cachedJson = getCachedJson();
                        if (cachedJson != null) {
                            try {
                                // The cached JSON is changed in place before it is serialized,
                                // once for the new response bytes and once for the re-parse.
                                cachedJson.put("update_time", result.getUpdateTime());
                                cachedJson.put("is_sync", result.getIsSync());
                                response = new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                                // Parsing the stamped JSON again hands the listener the same data
                                // the new cache entry holds.
                                result = (ApiExamsClassExamListResponse) new JsonUtil<>().parseObject(cachedJson.toString(), ApiExamsClassExamListResponse.class.getName());
                                return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                            } catch (JSONException e) {
                                // On a JSONException the fresh result is returned, but the cache
                                // entry is still built from the cached JSON text.
                                Logger.e(e, "parseNetworkResponse");
                                return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs), 100));
                            }
                        }
                    }
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            // Every path that reaches here builds the cache entry from the fresh reply, with the
            // same argument 100 as the other success paths.
            return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // Reading the user id on each call makes the key follow whoever is current when Volley
        // asks for it.
        int userId = Common.getInstance().getCurrentUserId();
        final String url = super.getCacheKey();

        // For current user 7 the base key gets cache_key_current_user_id=7 appended, so users with
        // different ids get separate entries.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("cache_key_current_user_id", String.valueOf(userId))
                .toString();
    }
}
