/*
 * Deletes a student transfer card by DELETE and parses the reply into a ResultResponse. The card's
 * schoolAppId is passed as a separate string next to the path prefix, with no params.
 * parseNetworkResponse decodes the body as UTF-8 and logs it at debug level. It returns a
 * CustomError from checkError, a ParseError for an empty or unparsable body, or success with cache
 * headers from Volley's HttpHeaderParser.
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

/**
 * 删除学生接送卡
 */
public class ClassesDeleteSchoolStudentTransferCardRequest
        extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ClassesDeleteSchoolStudentTransferCardRequest.class.getSimpleName();

    public ClassesDeleteSchoolStudentTransferCardRequest(int schoolAppId, ResponseListener<ResultResponse> listener) {
        // The path prefix ends in a slash and the id is handed over as its own string argument;
        // the params map is null.
        super(Request.Method.DELETE, "api/transfer/card/", String.valueOf(schoolAppId), null, listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // An empty body is never parsed, so result stays null and the method returns a
                // ParseError.
                result = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
            }
            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // Cache metadata comes from the reply's own headers through Volley's
                    // HttpHeaderParser, with no forced lifetime.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
