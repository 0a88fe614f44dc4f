/*
 * Sends a PUT to api/users/logout.json with no parameters and turns the server's reply into a
 * UsersCreateUserPlatformResponse. Volley calls parseNetworkResponse once the body arrives. The
 * method decodes the bytes as UTF-8, hands non-empty text to JsonUtil and runs the inherited
 * checkError on the result. It then returns either a Volley success carrying header-derived cache
 * data or a Volley error. Empty bodies, null parse results and checkError failures all end as
 * errors, so a success only ever carries a parsed object that passed checkError.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;

/**
 * 退出登录接口调用请求
 */
public class ApiUsersLogoutRequest extends InterfaceRequest<UsersCreateUserPlatformResponse> {
    private static final String logTag = ApiUsersLogoutRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param listener 响应监听
     */
    public ApiUsersLogoutRequest(ResponseListener<UsersCreateUserPlatformResponse> listener) {
        // Parameters are null, so the call carries nothing but the method and path.
        super(Request.Method.PUT, "api/users/logout.json", null, listener);
    }

    /**
     * 解析响应数据到UsersCreateUserPlatformResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到UsersCreateUserPlatformResponse
     */
    @Override
    protected Response<UsersCreateUserPlatformResponse> parseNetworkResponse(NetworkResponse response) {
        // Each branch below assigns this exactly once and it is returned at the end, so every path
        // yields a success or an error, never null.
        Response<UsersCreateUserPlatformResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到UsersCreateUserPlatformResponse
            UsersCreateUserPlatformResponse parsed = null;
            // An empty body skips parsing and leaves parsed null, which the check below turns into
            // a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersCreateUserPlatformResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, UsersCreateUserPlatformResponse.class.getName());
            }

            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    // HttpHeaderParser builds the cache entry from the reply's own HTTP headers.
                    baseErrorResponseResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            // The raw bytes are logged with the platform default charset because the UTF-8
            // conversion threw.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }

        return baseErrorResponseResponse;
    }
}
