/*
 * Fetches a student's exam statistics with a GET, decodes the UTF-8 body into
 * ApiExamsExamStatisticsResponse and reports any server-side error found by checkError. When the
 * reply has a positive update_time and an is_sync of 0, and getCachedJson returns cached JSON,
 * parseNetworkResponse writes those two fields into the cached JSON. It then delivers and
 * re-caches that JSON instead of the new body. getCacheKey adds the current user id to the key, so
 * the cache entry read here and written back here belongs to one user.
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
import net.pellato.android.duxue.entity.response.ApiExamsExamStatisticsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiExamsExamStatisticsRequest extends
        InterfaceRequest<ApiExamsExamStatisticsResponse> {
    private static final String TAG = ApiExamsExamStatisticsRequest.class
            .getSimpleName();

    public ApiExamsExamStatisticsRequest(
            int studentId,
            ResponseListener<ApiExamsExamStatisticsResponse> responseListener) {
        // The student id is passed through RequestUtil.studentUpdateParams.
        super(Method.GET, "api/exams/exam_statistics.json",
                RequestUtil.studentUpdateParams(studentId), responseListener);
    }

    @Override
    protected Response<ApiExamsExamStatisticsResponse> parseNetworkResponse(
            NetworkResponse response) {
        Response<ApiExamsExamStatisticsResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiExamsExamStatisticsResponse reply = null;

            // An empty body skips parsing and leaves reply null, which ends in the ParseError
            // below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiExamsExamStatisticsResponse> jsonUtil = new JsonUtil<ApiExamsExamStatisticsResponse>();
                reply = jsonUtil.parseObject(jsonString,
                        ApiExamsExamStatisticsResponse.class.getName());
            }

            if (reply != null) {
                // A reply that parsed but carries a server-side error becomes a Volley error, so
                // the listener gets an error callback rather than a success holding a failed
                // result.
                CustomError error = checkError(reply);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    long update_time = reply.getUpdateTime();
                    int is_sync = reply.getIsSync();
                    // Both conditions must hold. For example, update_time 1 with is_sync 0 takes
                    // the cached path, while update_time 0, or any is_sync other than 0, keeps the
                    // fresh reply.
                    if (update_time > 0 && is_sync == 0) {
                        JSONObject cachedData = getCachedJson();
                        // With no cached JSON there is nothing to patch, so control falls through
                        // to caching and returning the fresh reply.
                        if (cachedData != null) {
                            try {

                                cachedData.put("update_time", update_time);
                                cachedData.put("is_sync", is_sync);

                                // This response is rebuilt with the patched JSON as its body but
                                // keeps the original status, headers and timing. The cache entry
                                // made from it therefore stores the patched data under the live
                                // response's metadata.
                                NetworkResponse endresponse = new NetworkResponse(
                                        response.statusCode,
                                        cachedData.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs);

                                JsonUtil<ApiExamsExamStatisticsResponse> endjsonUtil = new JsonUtil<ApiExamsExamStatisticsResponse>();
                                ApiExamsExamStatisticsResponse endreply = endjsonUtil
                                        .parseObject(cachedData.toString(),
                                                ApiExamsExamStatisticsResponse.class
                                                        .getName());
                                // Returns early: the listener receives the cached statistics
                                // carrying the new update_time and is_sync, not the body the
                                // server just sent.
                                return Response
                                        .success(endreply,
                                                ForceCacheHttpHeaderParser
                                                        .parseCacheHeaders(endresponse, 100));

                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");

                                // On a JSON error the fresh reply is delivered, while the cache
                                // entry is still built from cachedData as it stands after the
                                // failed put.
                                return Response
                                        .success(reply,
                                                ForceCacheHttpHeaderParser
                                                        .parseCacheHeaders(new NetworkResponse(
                                                                        response.statusCode,
                                                                        cachedData
                                                                                .toString()
                                                                                .getBytes(
                                                                                        "utf-8"),
                                                                        response.headers,
                                                                        response.notModified,
                                                                        response.networkTimeMs),
                                                                100));
                            }

                        }
                    }

                    // Reached when the merge conditions fail or no cached JSON exists; the server
                    // body is cached as it came.
                    result = Response.success(reply,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                result = Response
                        .error(new ParseError(new Throwable(
                                "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The bytes are decoded with the platform default charset here, so the warning can
            // still show the raw body.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public String getCacheKey() {
        int user_id = Common.getInstance().getCurrentUserId();
        Uri uri = Uri.parse(super.getCacheKey());
        Uri.Builder uriBuilder = uri.buildUpon();
        // For user 42, Uri.Builder adds ?cache_key_current_user_id=42 to a key with no query, or
        // &cache_key_current_user_id=42 to a key that already has one. Two users asking for the
        // same statistics therefore get different cache keys.
        uriBuilder.appendQueryParameter("cache_key_current_user_id",
                String.valueOf(user_id));
        return uriBuilder.toString();
    }
}
