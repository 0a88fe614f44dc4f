/*
 * Fetches one page of a school's messages with a GET whose three path %s placeholders take the
 * school id, page and rows per page, and parses the UTF-8 body into an
 * AppShowSchoolMessagesListResponse. No parameter map is sent. An empty or unparseable body gives
 * a ParseError, and a non-null CustomError from the inherited checkError is returned as the error.
 * A success gets its cache entry from ForceCacheHttpHeaderParser instead of the server's headers.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.AppShowSchoolMessagesListResponse;

public class ApiMessagesSchoolRequest extends InterfaceRequest<AppShowSchoolMessagesListResponse> {

    private static final String logTag = ApiMessagesSchoolRequest.class.getSimpleName();

    public ApiMessagesSchoolRequest(int schoolId, int page, int rowsPerPage, ResponseListener<AppShowSchoolMessagesListResponse> listener) {
        // The ids fill the path in array order; for example, schoolId 4, page 2 and rowsPerPage 20
        // give school/4/2/20.json, so each page has its own URL.
        super(Request.Method.GET, "api/messages/school/%s/%s/%s.json", null, listener, new int[]{schoolId, page, rowsPerPage});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<AppShowSchoolMessagesListResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // UnsupportedEncodingException from this decode is caught at the end and returned as a
            // ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            AppShowSchoolMessagesListResponse object = null;
            // If the text is null or empty, object stays null and the ParseError branch is taken.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<AppShowSchoolMessagesListResponse>()
                        .parseObject(jsonString, AppShowSchoolMessagesListResponse.class.getName());
            }
            if (object != null) {
                // A non-null CustomError from checkError is returned in place of the parsed page.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser.parseCacheHeaders with
                    // 100L, not from the server's headers.
                    return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset because UTF-8 decoding
            // failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
