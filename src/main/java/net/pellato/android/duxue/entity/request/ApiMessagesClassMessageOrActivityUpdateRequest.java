/*
 * Updates an existing class message or activity with a PUT whose path %s takes the item id, and
 * parses the UTF-8 reply into a TeachersCreateClassMessageResponse. The two constructors choose
 * between the class path with a photo and attachment body from RequestUtil.photoPostParams and the
 * activity path with a time and location body from RequestUtil.activityTimeParams. Both share one
 * parser: an empty or unparseable body gives a ParseError, a non-null CustomError from checkError
 * is returned as the error, and a success is cached with Volley's standard HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersCreateClassMessageResponse;

public class ApiMessagesClassMessageOrActivityUpdateRequest extends InterfaceRequest<TeachersCreateClassMessageResponse> {

    private static final String logTag = ApiMessagesClassMessageOrActivityUpdateRequest.class.getSimpleName();

    /**
     * This constructor targets the class-message path. The body comes from
     * RequestUtil.photoPostParams. The listener is a raw type, which is why
     * parseNetworkResponse suppresses unchecked warnings.
     */
    public ApiMessagesClassMessageOrActivityUpdateRequest(int id, String title, String content, String photoIds, int attachNum, String attachJson, ResponseListener listener) {
        // The single id in the array fills the one %s in the class path.
        super(Request.Method.PUT, "api/messages/class/%s.json", RequestUtil.photoPostParams(title, content, photoIds, attachNum, attachJson), listener, new int[]{id});
    }

    /**
     * This constructor targets the activity path and builds its body with
     * RequestUtil.activityTimeParams, passing startTime, endTime, expiresTime, location, title and
     * content in that order; its listener is also a raw type.
     */
    public ApiMessagesClassMessageOrActivityUpdateRequest(int id, String startTime, String endTime, String expiresTime, String location, String title, String content, ResponseListener listener) {
        super(Request.Method.PUT, "api/messages/activity/%s.json", RequestUtil.activityTimeParams(startTime, endTime, expiresTime, location, title, content), listener, new int[]{id});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<TeachersCreateClassMessageResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // UnsupportedEncodingException from this decode is caught at the end and returned as a
            // ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersCreateClassMessageResponse object = null;
            // A null or empty body skips parsing and leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<TeachersCreateClassMessageResponse>()
                        .parseObject(jsonString, TeachersCreateClassMessageResponse.class.getName());
            }
            if (object != null) {
                // Either constructor's reply goes through the same checkError test; a non-null
                // result is returned as the error.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry follows the server's headers through Volley's
                    // HttpHeaderParser.
                    return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
