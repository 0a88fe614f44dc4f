/*
 * Submits real-name sign-in data by POST to api/users/signin.json, with name and ID number packed
 * by RequestUtil.realnameParams, and parses the reply into ApiUsersSignInResponse. The access
 * token from the constructor is stored and written into the request headers by getHeaders. Parsing
 * decodes UTF-8, logs only the body length and maps non-empty text through JsonUtil. The inherited
 * checkError then decides between a Volley error and a success with header-based cache data.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;

/**
 * 登录接口请求
 */
public class ApiUsersSignInRequest extends InterfaceRequest<ApiUsersSignInResponse> {
    private static final String logTag = ApiUsersSignInRequest.class.getSimpleName();
    /**
     * Sent as the accessToken header on every call to getHeaders, including when it is empty.
     */
    private String accessToken;

    /**
     * 构造方法
     *
     * @param real_name 用户真实姓名
     * @param id_no 用户身份证号
     * @param listener 响应监听
     */
    public ApiUsersSignInRequest(String real_name, String id_no, String accessToken,
                                            ResponseListener<ApiUsersSignInResponse> listener) {
        // Body parameters hold only the name and ID number; the token goes into the headers.
        super(Request.Method.POST, "api/users/signin.json", RequestUtil.realnameParams(real_name, id_no), listener);
        this.accessToken = accessToken;
    }

    /**
     * 解析响应数据到ApiUsersSignInResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ApiUsersSignInResponse
     */
    @Override
    protected Response<ApiUsersSignInResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersSignInResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            // Logs the length instead of the body, unlike the other requests, so reply content
            // stays out of the log; a 120-character reply logs just 120.
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString length: " + jsonString.length());

            // 解析JSON到ApiUsersSignInResponse
            ApiUsersSignInResponse parsed = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersSignInResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ApiUsersSignInResponse.class.getName());
            }

            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    baseErrorResponseResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Reached when the body is empty or JsonUtil gives back null.
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }

        return baseErrorResponseResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The superclass map must accept puts because the token is added to it directly.
        Map headers = super.getHeaders();
        // Always set, with no empty check, so an empty token is sent as an empty header value.
        headers.put("accessToken", accessToken);
        // 只记录请求头名称，不输出令牌
        LogUtil.error(logTag, "getHeaders(): " + headers.keySet().toString());
        return headers;
    }
}
