/*
 * Asks the server to send an SMS verification code by POST to api/users/send_sms_verify_code.json,
 * with mobile and type packed by RequestUtil.mobileDeviceParams, and parses the reply into
 * ResultIntResponse. The access token given to the constructor is kept in a field and used only
 * when Volley asks for headers. At that point getHeaders adds it to the superclass map unless it
 * is empty. Reply parsing is the shared decode, JsonUtil and checkError path, with cache data
 * taken from the HTTP headers.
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
import net.pellato.android.duxue.entity.response.ResultIntResponse;

/**
 * 发送手机短信验证码请求
 */
public class ApiUsersSendSmsVerifyCodeRequest extends InterfaceRequest<ResultIntResponse> {
    private static final String logTag = ApiUsersSendSmsVerifyCodeRequest.class.getSimpleName();
    /**
     * Read in getHeaders; an empty string means no accessToken header is added.
     */
    private String accessToken;

    /**
     * 构造方法
     *
     * @param mobile   手机号
     * @param type     验证码类型
     * @param listener 响应监听
     */
    public ApiUsersSendSmsVerifyCodeRequest(String mobile, String type, String accessToken,
                                            ResponseListener<ResultIntResponse> listener) {
        // The token is not part of the body parameters; it is stored below and sent as a header.
        super(Request.Method.POST, "api/users/send_sms_verify_code.json", RequestUtil.mobileDeviceParams(mobile, type), listener);
        this.accessToken = accessToken;
    }

    /**
     * 解析响应数据到ResultIntResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ResultIntResponse
     */
    @Override
    protected Response<ResultIntResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultIntResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到ResultIntResponse
            ResultIntResponse parsed = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultIntResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ResultIntResponse.class.getName());
            }

            // Only a non-null parse that passes checkError becomes a success; every other path is
            // an error.
            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    // Cache data follows the server's HTTP headers via HttpHeaderParser.
                    baseErrorResponseResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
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

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Puts into the map returned by super.getHeaders, so that map must accept new entries.
        Map headers = super.getHeaders();
        // Unlike the sign-in and verify requests, an empty token leaves the header out instead of
        // sending an empty value.
        if (!accessToken.isEmpty()) {
            headers.put("accessToken", accessToken);
        }
        // 只记录请求头名称，不输出令牌
        LogUtil.error(logTag, "getHeaders(): " + headers.keySet().toString());
        return headers;
    }
}
