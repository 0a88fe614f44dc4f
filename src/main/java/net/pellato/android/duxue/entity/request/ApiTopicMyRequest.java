/*
 * Fetches a page of the topics returned by api/topic/my.json with a GET and parses them into
 * ApiTopicShowListResponse, the same type ApiTopicShowListRequest uses. parseNetworkResponse
 * decodes the body as UTF-8, logs it with the Logger library and parses it with a JsonUtil created
 * inline. It gives Volley either the CustomError from checkError, a success with a forced cache
 * entry, or a ParseError.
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
import net.pellato.android.duxue.entity.response.ApiTopicShowListResponse;

/**
 * 获取我发表 通知
 */
public class ApiTopicMyRequest extends InterfaceRequest<ApiTopicShowListResponse> {

    private final static String logTag = ApiTopicMyRequest.class.getSimpleName();

    public ApiTopicMyRequest(int page, int pageSize, ResponseListener<ApiTopicShowListResponse> listener) {
        // The first argument to appPageParams is fixed at 0 here, where ApiTopicShowListRequest
        // passes an appId. Only page and pageSize vary.
        super(Method.GET, "api/topic/my.json", RequestUtil.appPageParams(0, page, pageSize), listener);
    }

    @Override
    protected Response<ApiTopicShowListResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The whole body is logged at info level through Logger rather than LogUtil, with no
            // tag.
            Logger.i(jsonString);

            ApiTopicShowListResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // The body is parsed only when it is non-empty. Otherwise response stays null.
                response = (new JsonUtil<ApiTopicShowListResponse>()).parseObject(jsonString, ApiTopicShowListResponse.class.getName());
            }
            if (response != null) {
                // A non-null CustomError from checkError is returned as the error.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // The cache entry comes from ForceCacheHttpHeaderParser with the reply and the
                // value 100L.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The bytes are decoded with the platform default charset only for this warning, and
            // the exception is returned inside a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
