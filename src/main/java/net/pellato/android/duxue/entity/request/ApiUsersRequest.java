/*
 * Fetches one user's profile with a GET on the template api/users/%s.json, giving the id as the
 * trailing superclass argument, and parses the reply into ApiUsersResponse, the same type
 * ApiUsersMeRequest uses. Decoding, JsonUtil parsing, the inherited checkError and the choice
 * between success and error follow the shared pattern. Unlike ApiUsersMeRequest there is no merge
 * with cached JSON, and success cache data always comes from ForceCacheHttpHeaderParser with the
 * value 100.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersResponse;

/**
 * 获取用户资料
 */
public class ApiUsersRequest extends InterfaceRequest<ApiUsersResponse> {
    private static final String logTag = ApiUsersRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param id     用户id
     * @param listener 响应监听
     */
    public ApiUsersRequest(String id, ResponseListener<ApiUsersResponse> listener) {
        // Parameters are null; the id is handed on after the listener for the path template.
        super(Request.Method.GET, "api/users/%s.json", null, listener, id);
    }

    @Override
    protected Response<ApiUsersResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            // 解析JSON到ApiUsersResponse
            ApiUsersResponse parsed = null;
            // An empty body leaves parsed null and yields a ParseError below.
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
                    // The reply is delivered exactly as parsed; only its cache data is built by
                    // ForceCacheHttpHeaderParser.
                    baseErrorResponseResponse = Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            // Falls back to the platform default charset just to log the bytes whose UTF-8
            // conversion threw.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }

        return baseErrorResponseResponse;

    }
}
