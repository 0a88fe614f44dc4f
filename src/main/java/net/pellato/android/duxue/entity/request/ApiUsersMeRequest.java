/*
 * Fetches the current user's record with a GET to api/users/me.json, sending the parameters from
 * RequestUtil.tokenUpdateTimeParams, and parses the reply into ApiUsersResponse. Parsing follows
 * the same decode, JsonUtil and checkError sequence as the other user requests. A valid reply
 * whose update_time is positive and whose is_sync is 0 is instead merged into the JSON from
 * getCachedJson: only those two fields are overwritten, and the merged text is reparsed. That
 * merged text becomes both the delivered object and the body given to ForceCacheHttpHeaderParser.
 * Without a cached object, or outside that case, the server's reply is delivered as parsed.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前用户信息接口调用请求
 */
public class ApiUsersMeRequest extends InterfaceRequest<ApiUsersResponse> {
    private static final String logTag = ApiUsersMeRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param listener 响应监听
     */
    public ApiUsersMeRequest(ResponseListener<ApiUsersResponse> listener) {
        super(Request.Method.GET, "api/users/me.json", RequestUtil.tokenUpdateTimeParams(), listener);
    }

    /**
     * 解析响应数据到ApiUsersResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ApiUsersResponse
     */
    @Override
    protected Response<ApiUsersResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到ApiUsersResponse
            ApiUsersResponse parsed = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ApiUsersResponse.class.getName());
            }

            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    // Example: the server returns update_time 42 and is_sync 0 while the cached
                    // JSON holds update_time 30, is_sync 1 and the profile fields; the merged
                    // object keeps the cached profile fields with update_time 42 and is_sync 0. A
                    // reply with update_time 0, or any nonzero is_sync, skips the merge.
                    if (parsed.getUpdateTime() > 0 && parsed.getIsSync() == 0){
                        // When getCachedJson gives null the merge is skipped and control falls
                        // through to the plain success below.
                        JSONObject cachedJsonObject = getCachedJson();
                        if (cachedJsonObject != null){
                            try {
                                cachedJsonObject.put("update_time", parsed.getUpdateTime());
                                cachedJsonObject.put("is_sync", parsed.getIsSync());

                                // This NetworkResponse keeps the status, headers, notModified flag
                                // and timing of the real reply but swaps in the merged body, so
                                // the cache headers are computed against the merged bytes.
                                NetworkResponse networkResponse = new NetworkResponse(
                                        response.statusCode,
                                        cachedJsonObject.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );

                                JsonUtil<ApiUsersResponse> jsonUtil = new JsonUtil<>();
                                parsed = jsonUtil.parseObject(cachedJsonObject.toString(), ApiUsersResponse.class.getName());
                                // Returns straight away, bypassing the shared assignment at the
                                // end of the method.
                                return Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
                            } catch (JSONException e) {
                                // If a put throws, parsed is still the server's object, yet the
                                // cache headers are built from the cached JSON as far as the puts
                                // got. An encoding failure in getBytes here falls to the outer
                                // catch.
                                Logger.e(e, "parseNetworkResponse");
                                return Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(
                                        new NetworkResponse(
                                                response.statusCode,
                                                cachedJsonObject.toString().getBytes("utf-8"),
                                                response.headers,
                                                response.notModified,
                                                response.networkTimeMs
                                        ), 100L));
                            }
                        }
                    }
                    // Plain success passes the original response and the value 100 to
                    // ForceCacheHttpHeaderParser instead of Volley's HttpHeaderParser.
                    baseErrorResponseResponse = Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }

        return baseErrorResponseResponse;
    }
}
