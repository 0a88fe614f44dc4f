/*
 * Loads a page of comments on a class message and parses the reply into an
 * ApiCommentsMessageResponse. The constructor passes the path with four ints and null params to
 * InterfaceRequest; parseNetworkResponse decodes the UTF-8 body, turns an empty or unparsable body
 * into a ParseError, returns any CustomError from checkError, and otherwise returns the reply with
 * a cache entry from ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiCommentsMessageResponse;

/**
 * Loads comments on a message with GET api/comments/message/{classId}/{messageId}/{page}/{size}.json.
 * The four ints fill the path in this order.
 */
public class ApiCommentsMessageRequest extends InterfaceRequest<ApiCommentsMessageResponse> {
    private static final String logTag = ApiCommentsMessageRequest.class.getSimpleName();

    public ApiCommentsMessageRequest(int classId, int messageId, int page, int size, ResponseListener<ApiCommentsMessageResponse> listener) {
        // Class 3, message 9, page 1 and size 20 give api/comments/message/3/9/1/20.json, with one
        // more slot than the article and footprint lists.
        super(Method.GET, "api/comments/message/%s/%s/%s/%s.json", null, listener, classId, messageId, page, size);
    }

    @Override
    protected Response<ApiCommentsMessageResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ApiCommentsMessageResponse resp = null;
            // TextUtils.isEmpty is true for null or zero length, so an empty body leaves resp null
            // for the ParseError below.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<ApiCommentsMessageResponse>().parseObject(jsonString, ApiCommentsMessageResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError goes to the error path instead of the page.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset so the raw body still shows up.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
