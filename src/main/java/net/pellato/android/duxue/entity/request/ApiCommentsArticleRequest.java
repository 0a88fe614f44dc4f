/*
 * Requests one page of comments on an article with a GET and parses the reply into a
 * CommentsShowArticleCommentsResponse. The constructor passes the path and three ints to
 * InterfaceRequest with null params; parseNetworkResponse decodes the UTF-8 body, turns an empty
 * or unparsable body into a ParseError, returns any CustomError from checkError, and otherwise
 * returns the reply with a cache entry from ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.CommentsShowArticleCommentsResponse;

public class ApiCommentsArticleRequest extends InterfaceRequest<CommentsShowArticleCommentsResponse> {
    private static final String logTag = ApiCommentsArticleRequest.class.getSimpleName();

    /**
     * articleId, type and page fill the three %s slots in that order, so article 7, type 2, page 1
     * gives api/comments/article/7/2/1.json.
     */
    public ApiCommentsArticleRequest(int articleId, int type, int page, ResponseListener<CommentsShowArticleCommentsResponse> listener) {
        super(Method.GET, "api/comments/article/%s/%s/%s.json", null, listener, articleId, type, page);
    }

    @Override
    protected Response<CommentsShowArticleCommentsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            CommentsShowArticleCommentsResponse resp = null;
            // TextUtils.isEmpty covers both null and zero length, leaving resp null for the
            // ParseError below.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<CommentsShowArticleCommentsResponse>().parseObject(jsonString, CommentsShowArticleCommentsResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError is delivered as the error, so the listener never sees a reply
            // the server marked as failed.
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
