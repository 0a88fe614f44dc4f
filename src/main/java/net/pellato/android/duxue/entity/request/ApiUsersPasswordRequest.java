/*
 * Submits a password change by POST to api/users/password.json, with the old, new and confirmation
 * values packed by RequestUtil.changePasswordParams, and parses the reply into ResultResponse. The
 * parse path decodes UTF-8, maps non-empty text through JsonUtil and applies the inherited
 * checkError. It then returns a Volley success with header-based cache data or a Volley error, so
 * a success only carries objects that passed checkError.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 *  修改密码接口请求
 */
public class ApiUsersPasswordRequest extends InterfaceRequest<ResultResponse> {
    private static final String logTag = ApiUsersPasswordRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param old_pass 用户旧密码
     * @param new_pass 用户新密码
     * @param confirm_pass 用户新密码
     * @param listener 响应监听
     */
    public ApiUsersPasswordRequest(String old_pass, String new_pass, String confirm_pass,
                                      ResponseListener<ResultResponse> listener) {
        // All three strings go to RequestUtil unchanged; this constructor does not compare the new
        // and confirmation values itself.
        super(Request.Method.POST, "api/users/password.json",
                RequestUtil.changePasswordParams(old_pass, new_pass, confirm_pass), listener);
    }

    /**
     * 解析响应数据到ResultResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ResultResponse
     */
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        // Assigned once per branch and returned at the end, so the method yields a success or an
        // error on every path.
        Response<ResultResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到ResultResponse
            ResultResponse parsed = null;
            // A blank body leaves parsed null and is reported as a ParseError rather than as a
            // success with no data.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }

            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    // Cache data here comes from the server's HTTP headers through
                    // HttpHeaderParser.
                    baseErrorResponseResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The UnsupportedEncodingException is wrapped in ParseError, so it surfaces as a parse
            // failure.
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }

        return baseErrorResponseResponse;
    }
}
