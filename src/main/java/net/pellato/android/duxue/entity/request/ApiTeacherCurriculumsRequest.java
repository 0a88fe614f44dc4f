/*
 * Requests the teacher curriculum list with a GET to api/teachers/curriculums.json that carries no
 * parameters, and turns the reply into a TeachersShowTeacherCurriculumResponse.
 * parseNetworkResponse decodes the body as UTF-8 and logs it through LogUtil.debug. It then parses
 * the body with JsonUtil and lets the inherited checkError turn the result into an error before
 * Volley receives it.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherCurriculumResponse;

public class ApiTeacherCurriculumsRequest extends InterfaceRequest<TeachersShowTeacherCurriculumResponse> {

    private final static String logTag = ApiTeacherCurriculumsRequest.class.getSimpleName();

    public ApiTeacherCurriculumsRequest(ResponseListener<TeachersShowTeacherCurriculumResponse> responseListener) {
        // The parameters are null, so only the path says what is asked for.
        super(Method.GET, "api/teachers/curriculums.json", null, responseListener);
    }

    @Override
    protected Response<TeachersShowTeacherCurriculumResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // An empty body leaves this null, and a null from JsonUtil ends the same way, so both
            // give the ParseError below.
            TeachersShowTeacherCurriculumResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherCurriculumResponse> jsonUtil = new JsonUtil<>();
                response = jsonUtil.parseObject(jsonString, TeachersShowTeacherCurriculumResponse.class.getName());
            }
            if (response != null) {
                // checkError runs only on a parsed object, and a non-null CustomError it returns
                // replaces the success.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // Cache metadata is read from the reply's HTTP headers by Volley's
                // HttpHeaderParser, with no forced lifetime.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset before the exception is
            // wrapped in a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
