/*
 * Lists a teacher's homework page by page with a GET to a fixed path, using
 * RequestUtil.pagedClassParams for the paging parameters. The reply becomes a
 * TeachersShowTeacherHomeworkResponse through a UTF-8 decode, a JsonUtil parse and checkError. A
 * success carries a cache entry from ForceCacheHttpHeaderParser with 100L. Each page needs its own
 * request object, because page and pageSize are fixed at construction.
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
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

public class TeachersShowTeacherHomeworkListRequest
        extends InterfaceRequest<TeachersShowTeacherHomeworkResponse> {

    private static final String TAG = TeachersShowTeacherHomeworkListRequest.class.getSimpleName();

    /**
     * page and pageSize are both int, so swapping them compiles but sends the wrong values.
     * They go to pagedClassParams in this order.
     */
    public TeachersShowTeacherHomeworkListRequest(int page, int pageSize,
                                                  ResponseListener<TeachersShowTeacherHomeworkResponse> listener) {
        // Only page and pageSize feed the parameter map; no other caller argument is passed.
        super(Method.GET, "teachers/show_teacher_homework_list.honggu",
                RequestUtil.pagedClassParams(page, pageSize), listener);
    }

    @Override
    protected Response<TeachersShowTeacherHomeworkResponse> parseNetworkResponse(NetworkResponse
                                                                                         networkResponse) {
        Response<TeachersShowTeacherHomeworkResponse> result = null;
        try {
            String json = new String(networkResponse.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + json);
            TeachersShowTeacherHomeworkResponse res = null;
            // A zero-length body skips parsing and lands in the ParseError branch below.
            if (!TextUtils.isEmpty(json)) {
                res = (TeachersShowTeacherHomeworkResponse) (new JsonUtil()).parseObject(json,
                        TeachersShowTeacherHomeworkResponse.class.getName());
            }
            if (res != null) {
                CustomError error = checkError(res);
                // checkError sees the parsed object first. A CustomError from it becomes the
                // response's error, and the page data is dropped.
                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(res, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Logs the raw bytes with the default charset so the body is still visible when UTF-8
            // decoding fails.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String
                    (networkResponse.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
