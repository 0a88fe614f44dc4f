/*
 * Checks an SMS code by POST to api/users/verify_sms_code.json, with mobile and code packed by
 * RequestUtil.loginVerifyParams, and parses the reply into ApiUsersVerifySmsCodeResponse. The
 * constructor stores an access token that getHeaders later adds to the superclass's header map.
 * Reply handling is the shared sequence: UTF-8 decode, JsonUtil parse of non-empty text and the
 * inherited checkError. The result is then a Volley success with header-derived cache data or a
 * Volley error.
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
import net.pellato.android.duxue.entity.response.ApiUsersVerifySmsCodeResponse;

/**
 * 验证短信接口调用请求
 */
public class ApiUsersVerifySmsCodeRequest extends InterfaceRequest<ApiUsersVerifySmsCodeResponse> {
    private static final String logTag = ApiUsersVerifySmsCodeRequest.class.getSimpleName();
    /**
     * Added to the headers on each getHeaders call; unlike the SMS-sending request there is no
     * empty check.
     */
    private String accessToken;

    /**
     * 构造方法
     *
     * @param mobile 用户手机号
     * @param code 验证码
     * @param listener 响应监听
     */
    public ApiUsersVerifySmsCodeRequest(String mobile, String code, String accessToken,
                                        ResponseListener<ApiUsersVerifySmsCodeResponse> listener) {
        // Only mobile and code go into the body parameters; the token is kept for the headers.
        super(Request.Method.POST, "api/users/verify_sms_code.json", RequestUtil.loginVerifyParams(mobile, code), listener);
        this.accessToken = accessToken;
    }

    /**
     * 解析响应数据到ApiUsersVerifySmsCodeResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ApiUsersVerifySmsCodeResponse
     */
    @Override
    protected Response<ApiUsersVerifySmsCodeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersVerifySmsCodeResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            // The full reply body is written to the debug log, unlike the sign-in request, which
            // logs only its length.
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到ApiUsersVerifySmsCodeResponse
            ApiUsersVerifySmsCodeResponse parsed = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersVerifySmsCodeResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ApiUsersVerifySmsCodeResponse.class.getName());
            }

            // A null parse, from an empty body or from JsonUtil, skips checkError and becomes a
            // ParseError.
            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    // Cache data comes from the reply's HTTP headers through HttpHeaderParser.
                    baseErrorResponseResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }

        // Every branch above assigns this once, so the return is never null.
        return baseErrorResponseResponse;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map headers = super.getHeaders();
        // Put without a check, so an empty token is sent as an empty accessToken value.
        headers.put("accessToken", accessToken);
        // 只记录请求头名称，不输出令牌
        LogUtil.error(logTag, "getHeaders(): " + headers.keySet().toString());
        return headers;
    }
}
