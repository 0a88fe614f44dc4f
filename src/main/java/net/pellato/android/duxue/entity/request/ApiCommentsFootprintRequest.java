/*
 * Loads one page of comments on a footprint with a GET and parses the reply into a
 * CommentsShowFootprintCommentsResponse. The constructor passes the path and three ints to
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
import net.pellato.android.duxue.entity.response.CommentsShowFootprintCommentsResponse;

public class ApiCommentsFootprintRequest extends InterfaceRequest<CommentsShowFootprintCommentsResponse> {
    private static final String logTag = ApiCommentsFootprintRequest.class.getSimpleName();

    public ApiCommentsFootprintRequest(int footprintId, int all, int page, ResponseListener<CommentsShowFootprintCommentsResponse> listener) {
        // footprintId, all and page fill the path in that order, so 4, 0 and 2 give
        // api/comments/footprint/4/0/2.json.
        super(Method.GET, "api/comments/footprint/%s/%s/%s.json", null, listener, footprintId, all, page);
    }

    @Override
    protected Response<CommentsShowFootprintCommentsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            CommentsShowFootprintCommentsResponse resp = null;
            // An empty body leaves resp null and the next check returns a ParseError.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<CommentsShowFootprintCommentsResponse>().parseObject(jsonString, CommentsShowFootprintCommentsResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError from checkError replaces the reply on the error path.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset so the raw bytes can still be read.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
