/*
 * Deletes one student footprint by id with a DELETE request and reads the reply as a
 * ResultResponse. No parameter map is sent; the id goes in a trailing int array beside a path
 * template with a %s placeholder. Parsing follows the UTF-8 decode, JsonUtil parse and checkError
 * sequence. On success the cache entry is built with Volley's HttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class UsersDestroyStudentFootprintRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = UsersDestroyStudentFootprintRequest.class.getSimpleName();

    public UsersDestroyStudentFootprintRequest(int footprintId, ResponseListener<ResultResponse> listener) {
        // The int array is the only place footprintId is passed; the path string itself holds just
        // the %s placeholder.
        super(Method.DELETE, "api/student/footprint/%s.json", null, listener, new int[]{footprintId});
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<ResultResponse> result = null;
        try {
            String json = new String(networkResponse.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + json);
            ResultResponse res = null;
            if (!TextUtils.isEmpty(json)) {
                res = (ResultResponse) (new JsonUtil()).parseObject(json, ResultResponse.class
                        .getName());
            }
            if (res != null) {
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // A successful delete still goes through HttpHeaderParser, so any cache entry
                    // follows the server's response headers.
                    result = Response.success(res, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                // Empty or unparseable replies become a ParseError, so callers cannot treat an
                // empty body as success.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String
                    (networkResponse.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
