/*
 * Fetches the school's grade list with a GET to a fixed path, using parameters from
 * RequestUtil.schoolLevelParams, and maps the reply to TeachersShowSchoolGradeResponse.
 * parseNetworkResponse decodes UTF-8, parses non-empty text with JsonUtil and sends the result
 * through checkError. The success case takes its cache entry from Volley's HttpHeaderParser, so
 * caching follows the server's response headers.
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
import net.pellato.android.duxue.entity.response.TeachersShowSchoolGradeResponse;

/**
 * Holds no instance state. Each parse builds a fresh JsonUtil, so nothing carries over between
 * responses.
 */
public class TeachersShowSchoolGradeRequest
        extends InterfaceRequest<TeachersShowSchoolGradeResponse> {

    private static final String TAG = TeachersShowSchoolGradeRequest.class.getSimpleName();

    public TeachersShowSchoolGradeRequest(ResponseListener<TeachersShowSchoolGradeResponse>
                                                  listener) {
        // The parameters come from schoolLevelParams with no caller input. The listener is the
        // only argument.
        super(InterfaceRequest.Method.GET, "app/show_school_grade.honggu", RequestUtil.schoolLevelParams(),
                listener);
    }

    @Override
    protected Response<TeachersShowSchoolGradeResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<TeachersShowSchoolGradeResponse> result = null;
        try {
            String json = new String(networkResponse.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + json);
            TeachersShowSchoolGradeResponse res = null;
            // isEmpty catches only a zero-length body. Whitespace-only text still goes to
            // JsonUtil.
            if (!TextUtils.isEmpty(json)) {
                res = (TeachersShowSchoolGradeResponse) (new JsonUtil()).parseObject(json,
                        TeachersShowSchoolGradeResponse.class.getName());
            }
            if (res != null) {
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(res, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                // The ParseError wraps a plain Throwable with a fixed message, so the listener
                // cannot tell an empty body from an unparseable one.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String
                    (networkResponse.data));
            // Decoding failures are also reported as ParseError, which keeps every parse-side
            // failure under one Volley error type.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
