/*
 * Registers a student for an activity by POSTing a parameter map built by
 * RequestUtil.activityRegisterParams to a fixed path, then parses the UTF-8 reply into a
 * ResultResponse. An empty or unparseable body gives a ParseError, and a non-null CustomError from
 * the inherited checkError is returned as the error. On success the cache entry comes from
 * Volley's standard HttpHeaderParser, so it follows the server's own headers.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiMessagesActivityRegisterRequest extends InterfaceRequest<ResultResponse> {

    private static final String logTag = ApiMessagesActivityRegisterRequest.class.getSimpleName();

    public ApiMessagesActivityRegisterRequest(int activityId, int classId, String stuName, String stuMobile, String registerNum, String comment, ResponseListener<ResultResponse> listener) {
        // The path has no %s, so no id array is passed. The argument order must match
        // activityRegisterParams: activity, class, name, mobile, register number, comment.
        super(Request.Method.POST, "api/messages/activity/register.json", RequestUtil.activityRegisterParams(activityId, classId, stuName,stuMobile, registerNum, comment), listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // The charset-name String constructor forces the catch of UnsupportedEncodingException
            // below, which returns a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            // The reply is logged at info level, not debug as in the GET requests here.
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse object = null;
            // A null or empty body skips parsing, leaving object null for the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<ResultResponse>()
                        .parseObject(jsonString, ResultResponse.class.getName());
            }
            if (object != null) {
                // A non-null CustomError from checkError is returned even though the body parsed.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // HttpHeaderParser.parseCacheHeaders builds the cache entry from the server's
                    // response headers.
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
