/*
 * Fetches a student's yunduo summary by GET and turns the reply body into an
 * ApiYunduoSummaryResponse. parseNetworkResponse decodes the bytes as UTF-8 and parses them.
 * checkError then turns a server-reported error into a CustomError; otherwise the method returns
 * success with cache headers from ForceCacheHttpHeaderParser given 100L. When the reply reports an
 * update time without a sync, update_time and is_sync are written into the JSON from
 * getCachedJson, and that merged JSON becomes both the delivered object and the body used for the
 * cache headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiYunduoSummaryResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 yunduo 统计情况
 */
public class ApiYunduoSummaryRequest extends InterfaceRequest<ApiYunduoSummaryResponse> {

    private static final String TAG = ApiYunduoSummaryRequest.class.getSimpleName();

    /**
     * The path carries a %s placeholder and studentId goes in as the final constructor argument;
     * no params map is sent.
     */
    public ApiYunduoSummaryRequest(int studentId, ResponseListener<ApiYunduoSummaryResponse> listener) {
        super(Request.Method.GET, true, "api/yunduo/summary/%s.json", null, listener, studentId);
    }

    @Override
    protected Response<ApiYunduoSummaryResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is named explicitly, and this String constructor declares
            // UnsupportedEncodingException, which is why the method ends in that catch.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiYunduoSummaryResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // An empty body skips parsing, so result stays null and ends in the ParseError
                // below.
                result = new JsonUtil<ApiYunduoSummaryResponse>().parseObject(jsonString, ApiYunduoSummaryResponse.class.getName());
            }
            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // Not yet synced: merge the new sync state into the cached json
                    if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                        // With no cached JSON there is nothing to merge into, so control drops to
                        // the plain success with the freshly parsed result.
                        JSONObject jsonObject = getCachedJson();
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("update_time", result.getUpdateTime());
                                jsonObject.put("is_sync", result.getIsSync());
                                // The rebuilt response keeps status, headers, notModified and
                                // timing from the network reply and swaps only the body for the
                                // merged JSON.
                                NetworkResponse newResponse = new NetworkResponse(
                                        response.statusCode,
                                        jsonObject.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );
                                // The merged JSON is parsed again so the listener receives the
                                // cached fields together with the new sync state, not just the
                                // fresh reply.
                                ApiYunduoSummaryResponse newData = new JsonUtil<ApiYunduoSummaryResponse>().parseObject(jsonObject.toString(), ApiYunduoSummaryResponse.class.getName());
                                return Response.success(newData, ForceCacheHttpHeaderParser.parseCacheHeaders(newResponse, 100L));
                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");
                                NetworkResponse newResponse = new NetworkResponse(
                                        response.statusCode,
                                        jsonObject.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );
                                // If a put throws, the freshly parsed result is delivered instead,
                                // while the cache headers are still built from the cached JSON's
                                // current text.
                                return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(newResponse, 100L));
                            }
                        }
                    }
                    return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
