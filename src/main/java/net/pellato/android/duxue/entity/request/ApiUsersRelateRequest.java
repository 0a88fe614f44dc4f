/*
 * Looks up the relation for a student QR code with a GET on the path template
 * api/users/relate/%s.json, passing the code as the trailing superclass argument, and parses the
 * reply into ApiUsersRelateResponse. The reply is decoded as UTF-8, logged at info level, parsed
 * through JsonUtil when non-empty and screened by the inherited checkError. Accepted objects get
 * cache data from ForceCacheHttpHeaderParser with the value 100 instead of from Volley's
 * HttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ApiUsersRelateResponse;

/**
 * 关联孩子请求
 */
public class ApiUsersRelateRequest extends InterfaceRequest<ApiUsersRelateResponse> {
    private static final String logTag = ApiUsersRelateRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param code     学生qr_code
     * @param listener 响应监听
     */
    public ApiUsersRelateRequest(String code, ResponseListener<ApiUsersRelateResponse> listener) {
        // Parameters are null; the code is passed after the listener as the argument for the path
        // template.
        super(Request.Method.GET, "api/users/relate/%s.json", null, listener, code);
    }

    /**
     * Returns an error for an empty body, a null parse result or a checkError failure, and a
     * success only for a parsed object that passed the check.
     */
    @Override
    protected Response<ApiUsersRelateResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersRelateResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            // Logs the full body at info level, unlike the debug level used by most of these
            // requests.
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            // 解析JSON到ApiUsersRelateResponse
            ApiUsersRelateResponse parsed = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersRelateResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ApiUsersRelateResponse.class.getName());
            }

            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    baseErrorResponseResponse = Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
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
