/*
 * Creates a comment on a class message and parses the reply into an ApiCommentsMessageAddResponse.
 * The constructor hands method, path, params and the two ids to InterfaceRequest;
 * parseNetworkResponse decodes the UTF-8 body, rejects an empty or unparsable one as a ParseError,
 * returns any CustomError from checkError, and otherwise returns a success whose cache entry comes
 * from ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiCommentsMessageAddResponse;

/**
 * Posts a comment on a message with POST api/comments/message/{classId}/{messageId}.json. Here
 * messageId is part of the path, and replyId and text go in the body params from
 * RequestUtil.replyParams.
 */
public class ApiCommentsMessageAddRequest extends InterfaceRequest<ApiCommentsMessageAddResponse> {
    private static final String logTag = ApiCommentsMessageAddRequest.class.getSimpleName();

    public ApiCommentsMessageAddRequest(int classId, int messageId, int replyId, String text, ResponseListener<ApiCommentsMessageAddResponse> listener) {
        // replyId and text go through the same RequestUtil.replyParams builder as the footprint
        // comment; classId 3 and messageId 9 give api/comments/message/3/9.json.
        super(Method.POST, "api/comments/message/%s/%s.json", RequestUtil.replyParams(replyId, text), listener, classId, messageId);
    }

    @Override
    protected Response<ApiCommentsMessageAddResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ApiCommentsMessageAddResponse resp = null;
            // TextUtils.isEmpty is true for null or zero length, so an empty body leaves resp
            // null.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<ApiCommentsMessageAddResponse>().parseObject(jsonString, ApiCommentsMessageAddResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError is delivered as the error instead of the new comment.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset so the raw body can be read.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
