/*
 * Marks a class message as read with a PUT whose path %s placeholders take the class id and the
 * message id; no parameter map is sent. The UTF-8 reply is parsed into a ResultResponse. An empty
 * or unparseable body gives a ParseError, a non-null CustomError from the inherited checkError is
 * returned as the error, and a success is cached from the server's headers by Volley's
 * HttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiMessagesClassReadRequest extends InterfaceRequest<ResultResponse> {

    private static final String logTag = ApiMessagesClassReadRequest.class.getSimpleName();

    public ApiMessagesClassReadRequest(int classId, int messageId, ResponseListener<ResultResponse> listener) {
        // The array order fills the path: classId first, then messageId.
        super(Request.Method.PUT, "api/messages/class/read/%s/%s.json", null, listener, new int[]{classId, messageId});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, "UTF-8");
            // The charset-name decode can throw UnsupportedEncodingException, which the final
            // catch turns into a ParseError.
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse object = null;
            // If the text is null or empty, object stays null and the ParseError branch runs.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<ResultResponse>()
                        .parseObject(jsonString, ResultResponse.class.getName());
            }
            if (object != null) {
                // A parsed reply can still fail here: any non-null CustomError from checkError is
                // returned instead of the result.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // Unlike the GET requests here, the cache entry comes from Volley's standard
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
