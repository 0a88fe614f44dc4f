/*
 * Posts a class notice to api/topic/save.json. RequestUtil.classNoticeParams builds the body from
 * an app id, class id, title, content, attachment count, attachment JSON and a unique tag. The
 * reply is decoded as UTF-8, logged through Logger and parsed into ApiTopicSaveResponse, the same
 * type ApiTopicShowRequest returns. checkError decides between an error and a success that carries
 * a forced cache entry.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiTopicSaveResponse;

/**
 * 老师发消息
 */
public class ApiTopicSaveRequest extends InterfaceRequest<ApiTopicSaveResponse> {

    private final static String logTag = ApiTopicSaveRequest.class.getSimpleName();

    /**
     * All notice fields, including attachNum, attachJson and uniqueTag, are packed by
     * RequestUtil.classNoticeParams. Nothing is checked or transformed in this constructor.
     */
    public ApiTopicSaveRequest(int appId, int classId, String title, String content, int attachNum, String attachJson,
                               String uniqueTag,
                               ResponseListener<ApiTopicSaveResponse> responseListener) {
        // Strings such as title, attachJson and uniqueTag are forwarded exactly as given, so any
        // null or empty value reaches RequestUtil unchanged.
        super(Method.POST, "api/topic/save.json", RequestUtil.classNoticeParams(appId,classId,title,content, attachNum, attachJson, uniqueTag),responseListener);

    }

    @Override
    protected Response<ApiTopicSaveResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The full reply body is logged through Logger at info level.
            Logger.i(jsonString);

            ApiTopicSaveResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // Only a non-empty body is parsed, so an empty reply to the POST leaves response
                // null.
                response = (new JsonUtil<ApiTopicSaveResponse>()).parseObject(jsonString, ApiTopicSaveResponse.class.getName());
            }
            if (response != null) {
                CustomError customError = checkError(response);
                // A CustomError from checkError takes precedence over the parsed object.
                if (customError != null) {
                    return Response.error(customError);
                }
                // Even for this POST, the success carries a cache entry that
                // ForceCacheHttpHeaderParser builds from the reply and the value 100L.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                // A null response, from an empty body or a parse that yields nothing, becomes a
                // ParseError with a fixed message.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The catch logs the bytes decoded with the default charset and returns the exception
            // as a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
