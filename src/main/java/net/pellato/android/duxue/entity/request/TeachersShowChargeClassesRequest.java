/*
 * Loads the classes a teacher is in charge of with a GET to a fixed path, and maps the reply to
 * TeachersShowTeacherClassesResponse. The parse step decodes as UTF-8, parses with JsonUtil and
 * runs checkError. It returns either an error or a success whose cache entry comes from
 * ForceCacheHttpHeaderParser with 100L.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

public class TeachersShowChargeClassesRequest
        extends InterfaceRequest<TeachersShowTeacherClassesResponse> {

    private static final String TAG = TeachersShowChargeClassesRequest.class.getSimpleName();

    public TeachersShowChargeClassesRequest(ResponseListener<TeachersShowTeacherClassesResponse>
                                                    listener) {
        // The parameters come from tokenParams and take no arguments from the caller.
        super(InterfaceRequest.Method.GET, "teachers/show_charge_classes.honggu", RequestUtil.tokenParams(),
                listener
        );
    }

    @Override
    protected Response<TeachersShowTeacherClassesResponse> parseNetworkResponse(NetworkResponse response) {
        Response<TeachersShowTeacherClassesResponse> result = null;
        try {
            String json = new String(response.data, "UTF-8");

            // The raw JSON is logged through LogUtil.info rather than the debug level that most
            // other requests in this package use.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + json);
            TeachersShowTeacherClassesResponse res = null;
            if (!TextUtils.isEmpty(json)) {
                res = (TeachersShowTeacherClassesResponse) (new JsonUtil()).parseObject(json,
                        TeachersShowTeacherClassesResponse.class.getName());
            }
            if (res != null) {
                // A CustomError from checkError short-circuits the success path, so a body that
                // parsed but reports a failure still reaches Volley as an error.
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(res, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The logged text uses the platform default charset, because the UTF-8 decode is what
            // failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String
                    (response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
