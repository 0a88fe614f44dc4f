/*
 * Posts a class user message and reports the outcome as a ResultResponse. The parse path decodes
 * the body as UTF-8 and parses it with JsonUtil. checkError then turns a server-side failure into
 * a CustomError. Otherwise the result is wrapped with a cache entry from Volley's standard
 * HttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * Sends a class user message for one message and class, and expects a plain ResultResponse back.
 */
public class TeachersSendClassUserMessageRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = TeachersSendClassUserMessageRequest.class.getSimpleName();

    public TeachersSendClassUserMessageRequest(int messageId, int classId,
                                               ResponseListener<ResultResponse> listener) {
        // Uses POST, with messageId and classId carried in the parameter map built by RequestUtil.
        super(InterfaceRequest.Method.POST, "teachers/send_class_user_message.honggu",
                RequestUtil.messageClassParams(messageId, classId), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<ResultResponse> result = null;
        try {
            // The charset is named explicitly, so UnsupportedEncodingException is the only
            // exception caught below. Anything else thrown while parsing is not caught in this
            // method.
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
                    // Unlike the read requests that use ForceCacheHttpHeaderParser, this one
                    // builds its cache entry from the response headers alone through
                    // HttpHeaderParser.parseCacheHeaders.
                    result = Response.success(res, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                // An empty body and a null parse result both end here with the same ParseError.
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
