/*
 * Fetches one page of a teacher's flips with a GET whose path carries the page number and page
 * size. Query params come from RequestUtil.currentClassParams. parseNetworkResponse decodes the
 * UTF-8 body and parses it into a TeachersShowTeacherFlipsResponse through JsonUtil. The inherited
 * checkError then decides between success and error. A successful result gets its cache entry from
 * ForceCacheHttpHeaderParser with the argument 100L, not from Volley's HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class ApiFlipsTeacherRequest extends InterfaceRequest<TeachersShowTeacherFlipsResponse> {

    private static final String simpleClassName  = ApiFlipsTeacherRequest.class.getSimpleName();

    /**
     * For example, page 2 and pageSize 10 give api/flips/teacher/2/10.json. Both are int, so a
     * swap compiles but asks for a different page.
     */
    public ApiFlipsTeacherRequest(int page, int pageSize, ResponseListener<TeachersShowTeacherFlipsResponse> listener) {
        // The two %s segments line up with the array in order, page then pageSize. Query
        // params come from RequestUtil.currentClassParams.
        super(Request.Method.GET,
                "api/flips/teacher/%s/%s.json",
                RequestUtil.currentClassParams(), listener,
                new int[]{page, pageSize});
    }

    @Override
    protected Response<TeachersShowTeacherFlipsResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        TeachersShowTeacherFlipsResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // TextUtils.isEmpty covers both null and zero-length text, so a body with no bytes
            // never reaches JsonUtil.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherFlipsResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, TeachersShowTeacherFlipsResponse.class.getName());
            }
            if (convertResponse != null) {
                // An unparseable body skips this check, because convertResponse stays null, and
                // always ends as the ParseError below.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Only the UTF-8 decode sits in the try. The fallback log rebuilds the text with the
            // platform default charset.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
