/*
 * Adds a health log entry for a student with a POST to a fixed path. The form body comes from
 * RequestUtil.studentDetailParams. The reply is parsed into a UsersInsertStudentHealthLogResponse.
 * The shared steps follow: UTF-8 decode, JSON parse, checkError, and a Volley success with
 * header-based cache data, or an error.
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
import net.pellato.android.duxue.entity.response.UsersInsertStudentHealthLogResponse;

public class ApiStudentHealthlogSaveRequest extends InterfaceRequest<UsersInsertStudentHealthLogResponse> {
    private static final String TAG = ApiStudentHealthlogSaveRequest.class.getSimpleName();

    /**
     * The path has no slot, so unlike the health card update the student is identified only
     * through the body.
     */
    public ApiStudentHealthlogSaveRequest(int studentId, int classId, String detail, ResponseListener<UsersInsertStudentHealthLogResponse> listener) {
        // studentId, classId and detail go to studentDetailParams in that order. detail is passed
        // as the string given, with no formatting here.
        super(Method.POST, "api/student/healthlog/save.json", RequestUtil.studentDetailParams(studentId, classId, detail), listener);
    }

    @Override
    protected Response<UsersInsertStudentHealthLogResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersInsertStudentHealthLogResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the full reply at debug level.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersInsertStudentHealthLogResponse parsedObject = null;
            // A zero-length reply skips parsing, keeping parsedObject null so the error branch
            // below runs.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<UsersInsertStudentHealthLogResponse>();
                parsedObject = (UsersInsertStudentHealthLogResponse) jsonUtil.parseObject(jsonString, UsersInsertStudentHealthLogResponse.class.getName());
            }

            if (parsedObject != null) {
                // A parsed reply that checkError flags is delivered as that CustomError instead of
                // a saved entry.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache metadata for a success comes from the server's headers through
                    // Volley's standard parser.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The body is re-decoded with the platform default charset for the warning only.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
