/*
 * Creates a comment on a footprint and parses the reply into a
 * CommentsCreateFootprintCommentResponse. The constructor hands method, path, params and id to
 * InterfaceRequest; parseNetworkResponse then decodes the UTF-8 body, rejects an empty or
 * unparsable one as a ParseError, returns any CustomError from checkError, and otherwise returns a
 * success. Unlike the other requests here, which use ForceCacheHttpHeaderParser, the cache entry
 * comes from Volley's HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;

/**
 * Posts a comment on a footprint with POST api/comments/footprint/{footprintId}.json. replyTo and
 * text go in the body params built by RequestUtil.replyParams, while only footprintId
 * goes in the path.
 */
public class ApiCommentsFootprintAddRequest extends InterfaceRequest<CommentsCreateFootprintCommentResponse> {
    private static final String logTag = ApiCommentsFootprintAddRequest.class.getSimpleName();

    public ApiCommentsFootprintAddRequest(int footprintId, int replyTo, String text, ResponseListener<CommentsCreateFootprintCommentResponse> listener) {
        // footprintId 4 with replyTo 0 gives api/comments/footprint/4.json, with replyTo and text
        // carried only in the params.
        super(Method.POST, "api/comments/footprint/%s.json", RequestUtil.replyParams(replyTo, text), listener, footprintId);
    }

    @Override
    protected Response<CommentsCreateFootprintCommentResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            CommentsCreateFootprintCommentResponse resp = null;
            // An empty body leaves resp null, so the next check returns a ParseError.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<CommentsCreateFootprintCommentResponse>().parseObject(jsonString, CommentsCreateFootprintCommentResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError replaces the reply on the error path.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            // HttpHeaderParser.parseCacheHeaders builds the entry from the server's own headers,
            // such as Cache-Control, Expires and ETag, so caching of this reply depends on what
            // the server sends.
            return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset so the raw bytes can be read.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
