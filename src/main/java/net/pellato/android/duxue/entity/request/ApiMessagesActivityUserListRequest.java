/*
 * Fetches a list of users for an activity with a GET whose activity id and user id fill the path's
 * two %s, and parses the UTF-8 body into an ApiMessagesActivityUserListResponse. No parameter map
 * is sent. An empty or unparseable body gives a ParseError, and a non-null CustomError from the
 * inherited checkError is returned as the error. On success the cache entry is built by
 * ForceCacheHttpHeaderParser rather than taken from the server's headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiMessagesActivityUserListResponse;

public class ApiMessagesActivityUserListRequest extends InterfaceRequest<ApiMessagesActivityUserListResponse> {

    private static final String logTag = ApiMessagesActivityUserListRequest.class.getSimpleName();

    public ApiMessagesActivityUserListRequest(int activityId, int userId, ResponseListener<ApiMessagesActivityUserListResponse> listener) {
        // Params are null; the two ids fill the path in array order, activityId into the first %s
        // and userId into the second.
        super(Request.Method.GET, "api/messages/activity/%s/%s.json", null, listener, new int[]{activityId, userId});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<ApiMessagesActivityUserListResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // UnsupportedEncodingException from this constructor is caught at the end and returned
            // as a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiMessagesActivityUserListResponse object = null;
            // Null or empty text leaves object null, which becomes the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<ApiMessagesActivityUserListResponse>()
                        .parseObject(jsonString, ApiMessagesActivityUserListResponse.class.getName());
            }
            if (object != null) {
                // Error checking happens only after a successful parse; a non-null CustomError is
                // returned in place of the data.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser.parseCacheHeaders with
                    // 100L, not from the server's headers.
                    return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset, because UTF-8 decoding
            // failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
