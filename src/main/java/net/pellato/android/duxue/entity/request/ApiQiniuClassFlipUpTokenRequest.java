/*
 * Fetches an upload token for class flip files from api/qiniu/classflip_uptoken.json with a GET,
 * and parses the reply into an ApiQiNiuTokenResponse. RequestUtil.extParams turns the caller's ext
 * string into request params. parseNetworkResponse decodes the body as UTF-8, logs only its length
 * at debug level and parses it with JsonUtil. It passes the parsed object through checkError
 * before building the Volley result.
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
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;

/**
 * 获取翻牌上传七牛token
 */
public class ApiQiniuClassFlipUpTokenRequest extends InterfaceRequest<ApiQiNiuTokenResponse> {
    private static final String TAG = ApiQiniuClassFlipUpTokenRequest.class.getSimpleName();

    /**
     * Unlike the chat room token request, which sends no params, this request needs ext. How a
     * null or empty ext is handled is left to RequestUtil.extParams.
     */
    public ApiQiniuClassFlipUpTokenRequest(String ext, ResponseListener<ApiQiNiuTokenResponse> listener) {
        super(Request.Method.GET, "api/qiniu/classflip_uptoken.json",
                RequestUtil.extParams(ext),
                listener);
    }

    @Override
    protected Response<ApiQiNiuTokenResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            // 响应中含上传token，不写入日志
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());

            ApiQiNiuTokenResponse respond = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiQiNiuTokenResponse> jsonUtil
                        = new JsonUtil<>();

                respond =
                        jsonUtil.parseObject(jsonString, ApiQiNiuTokenResponse.class.getName());
            }

            // When a parsed object is present, checkError either picks the error or the result is
            // a success with a cache entry from HttpHeaderParser. When it is absent, the result is
            // a ParseError.
            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // As in the room chat token request, the warning omits the body.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
