/*
 * Fetches one page of a class's teacher notices with a GET whose path carries the class id, page
 * and page size, and turns the JSON body into a TeachersShowTeacherMessagesResponse. The
 * constructor only hands the method, the path template, a null param map and the listener to
 * InterfaceRequest, and parseNetworkResponse runs once Volley has the raw response. It decodes the
 * bytes as UTF-8, parses them through JsonUtil and asks checkError whether the parsed body reports
 * a failure. It then returns either an error or a success carrying a cache entry built from the
 * HTTP headers.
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
import net.pellato.android.duxue.entity.response.TeachersShowTeacherMessagesResponse;

/**
 * 获取老师的班级通知。
 */
public class ApiMessagesTeacherRequest extends InterfaceRequest<TeachersShowTeacherMessagesResponse> {
    private static final String TAG = ApiMessagesTeacherRequest.class.getSimpleName();


    /**
     * Builds a GET with no body params. classId, page and pageSize must stay in this order,
     * because they are passed in the order of the three %s slots in the path.
     */
    public ApiMessagesTeacherRequest(int classId, int page, int pageSize,
                                         ResponseListener<TeachersShowTeacherMessagesResponse> listener) {
        super(Request.Method.GET, "api/messages/teacher/%s/%s/%s.json",
                null, listener, classId, page, pageSize);
    }

    /**
     * There are three outcomes: an empty or unparseable body gives a ParseError, a body that
     * checkError flags gives that CustomError, and anything else is a success.
     */
    @Override
    protected Response<TeachersShowTeacherMessagesResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            TeachersShowTeacherMessagesResponse respond = null;

            // TextUtils.isEmpty is true for a zero-length body. In that case respond stays null
            // and the method falls through to the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherMessagesResponse> jsonUtil
                        = new JsonUtil<>();

                respond =
                        jsonUtil.parseObject(jsonString, TeachersShowTeacherMessagesResponse.class.getName());
            }

            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
