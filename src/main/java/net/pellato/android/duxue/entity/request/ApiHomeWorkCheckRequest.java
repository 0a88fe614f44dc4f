/*
 * Sends a PUT for one homework and one student to api/homework/check/%s/%s.json, with both ids in
 * the path and no params. The reply is decoded as UTF-8 and parsed with JsonUtil into a
 * CheckStudentHomeworkResponse. checkError then decides between an error and a success. A success
 * carries a cache entry from Volley's HttpHeaderParser, built from the response headers.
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
import net.pellato.android.duxue.entity.response.CheckStudentHomeworkResponse;

public class ApiHomeWorkCheckRequest extends InterfaceRequest<CheckStudentHomeworkResponse> {

    private static final String simpleClassName  = ApiHomeWorkCheckRequest.class.getSimpleName();

    /**
     * For homework 12 and student 34 the request goes to api/homework/check/12/34.json.
     */
    public ApiHomeWorkCheckRequest(int homework_id, int student_id, ResponseListener<CheckStudentHomeworkResponse> listener) {
        // The PUT sends no params. homework_id and student_id fill the two %s segments in that order,
        // so swapping them targets a different homework or student.
        super(Request.Method.PUT,
                "api/homework/check/%s/%s.json",
                null, listener, new int[]{homework_id, student_id});
    }

    @Override
    protected Response<CheckStudentHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        CheckStudentHomeworkResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // With an empty body there is nothing to parse, so convertResponse stays null and the
            // else branch reports a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<CheckStudentHomeworkResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, CheckStudentHomeworkResponse.class.getName());
            }
            if (convertResponse != null) {
                // checkError runs only once parsing has produced an object. A CustomError from it
                // replaces the parsed response with Response.error.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 decode is the only step in the try. Its failure is logged with a
            // default-charset decode and returned as a ParseError wrapping the exception.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
