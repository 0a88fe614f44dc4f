/*
 * Fetches an upload token for chat room files from api/qiniu/room_chat_uptoken.json with a GET
 * that carries no params, and parses the reply into an ApiQiNiuTokenResponse. The constructor only
 * passes the path and the listener to InterfaceRequest. parseNetworkResponse decodes the body as
 * UTF-8, logs only its length and parses it with JsonUtil. checkError then decides whether Volley
 * delivers an error or a success with a cache entry from HttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;

/**
 * 获取聊天室上传七牛token
 */
public class ApiQiNiuRoomChatUpTokenRequest extends InterfaceRequest<ApiQiNiuTokenResponse> {
    private static final String TAG = ApiQiNiuRoomChatUpTokenRequest.class.getSimpleName();

    public ApiQiNiuRoomChatUpTokenRequest(
            ResponseListener<ApiQiNiuTokenResponse> listener) {
        super(Request.Method.GET, "api/qiniu/room_chat_uptoken.json",
                null, listener);
    }

    /**
     * Each failure becomes an error Response rather than a thrown exception.
     */
    @Override
    protected Response<ApiQiNiuTokenResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            // 响应中含上传token，不写入日志
            LogUtil.info(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());

            ApiQiNiuTokenResponse respond = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiQiNiuTokenResponse> jsonUtil
                        = new JsonUtil<>();

                respond =
                        jsonUtil.parseObject(jsonString, ApiQiNiuTokenResponse.class.getName());
            }

            // A null respond means the body was empty or did not parse, which ends in the
            // ParseError below.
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
            // The warning leaves out the body, in line with the length-only log above.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
