/*
 * Sends a POST to api/flips/save.json whose form params come from RequestUtil.uploadFileParams,
 * and turns the reply into a TeachersCreateClassFlipResponse. The constructor fixes the method,
 * path and params. Volley later calls parseNetworkResponse with the raw reply. It decodes the body
 * as UTF-8 and parses it with JsonUtil. The inherited checkError then picks between a success
 * result and an error result. A success carries a cache entry built by Volley's standard
 * HttpHeaderParser from the response headers.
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
import net.pellato.android.duxue.entity.response.TeachersCreateClassFlipResponse;

public class ApiFlipsSaveRequest extends InterfaceRequest<TeachersCreateClassFlipResponse> {

    private static final String simpleClassName  = ApiFlipsSaveRequest.class.getSimpleName();

    /**
     * The six values reach RequestUtil.uploadFileParams in this order. size, length and share are
     * all int, so swapping two of them still compiles but sends wrong values. No int array is
     * passed, which fits a path with no %s segments.
     */
    public ApiFlipsSaveRequest(String savePath, int size, int length, String detail, String classIds, int share,
            ResponseListener<TeachersCreateClassFlipResponse> listener) {
        super(Request.Method.POST,
                "api/flips/save.json",
                RequestUtil.uploadFileParams(savePath, size, length,
                        detail, classIds, share), listener);
    }

    @Override
    protected Response<TeachersCreateClassFlipResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        TeachersCreateClassFlipResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");

            Log.e("","jsonString    "+jsonString);


            LogUtil.debug(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty body skips parsing and leaves convertResponse null, so control falls to the
            // else branch and the result is a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersCreateClassFlipResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, TeachersCreateClassFlipResponse.class.getName());
            }
            if (convertResponse != null) {
                // checkError only runs on a parsed object. If it returns a CustomError, the parsed
                // object is discarded and the error is delivered instead.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The log decodes the same bytes with the platform default charset, because new
            // String(byte[]) takes no charset argument.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
