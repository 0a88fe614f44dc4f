/*
 * Deletes a topic comment by POSTing its id to a fixed path and parses the reply as a
 * ResultResponse. The id is packed into form parameters by RequestUtil.commentParams. Unlike the
 * photo delete, it uses POST with parameters rather than DELETE with the id in the path. The raw
 * JSON is logged through the Logger library, and the rest follows the shared parse, checkError and
 * success-or-error flow.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiCommentsTopicDeleteRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiCommentsTopicDeleteRequest.class.getSimpleName();

    public ApiCommentsTopicDeleteRequest(int commentId, ResponseListener<ResultResponse> responseL) {
        super(Request.Method.POST, "api/comments/topic/delete.json", RequestUtil.commentParams(commentId), responseL);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            // Logger.i writes the whole reply body at info level, where the photo requests use
            // LogUtil.debug.
            Logger.i(jsonString);
            ResultResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                // Reached when the body was empty or the parser gave null; the Throwable message
                // is what the listener's error will carry.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }
}
