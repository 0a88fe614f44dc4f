/*
 * Deletes one footprint comment with a DELETE and parses the reply into a ResultResponse. The
 * constructor passes only the id and a null params map to InterfaceRequest; parseNetworkResponse
 * decodes the UTF-8 body, turns an empty or unparsable body into a ParseError, returns any
 * CustomError from checkError, and otherwise returns the result with a cache entry from
 * ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiCommentsFootprintDeleteRequest extends InterfaceRequest<ResultResponse> {
    private static final String logTag = ApiCommentsFootprintDeleteRequest.class.getSimpleName();

    public ApiCommentsFootprintDeleteRequest(int id, ResponseListener<ResultResponse> listener) {
        // The id fills the single %s, so id 15 targets api/comments/footprint/15.json, the same
        // path shape the add request posts to.
        super(Method.DELETE, "api/comments/footprint/%s.json", null, listener, id);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resp = null;
            // TextUtils.isEmpty is true for null or zero length, so an empty body ends as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError is returned instead of the result.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset so the raw body stays readable.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
