/*
 * Fetches a single topic by id with a GET to api/topic/show.json. The parameters come from
 * RequestUtil.topicParams. The reply is decoded as UTF-8, logged through Logger and parsed into
 * ApiTopicSaveResponse, the same type ApiTopicSaveRequest returns. checkError can turn the parsed
 * object into an error. Otherwise the object is returned with a forced cache entry.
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

public class ApiTopicShowRequest extends InterfaceRequest<ApiTopicSaveResponse> {

    private final static String logTag = ApiTopicShowRequest.class.getSimpleName();

    public ApiTopicShowRequest(int topicId, ResponseListener<ApiTopicSaveResponse> listener) {
        // topicId goes to RequestUtil.topicParams unchanged, and nothing here checks its value.
        super(Method.GET, "api/topic/show.json", RequestUtil.topicParams(topicId), listener);
    }

    @Override
    protected Response<ApiTopicSaveResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            Logger.i(jsonString);

            ApiTopicSaveResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // Only a non-empty body is parsed, and a null result leads to the ParseError
                // branch.
                response = (new JsonUtil<ApiTopicSaveResponse>()).parseObject(jsonString, ApiTopicSaveResponse.class.getName());
            }
            if (response != null) {
                // A non-null CustomError from checkError ends the call as an error.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // ForceCacheHttpHeaderParser builds the success's cache entry from the reply and
                // the value 100L.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The bytes are logged with the default charset before the exception is returned in a
            // ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
