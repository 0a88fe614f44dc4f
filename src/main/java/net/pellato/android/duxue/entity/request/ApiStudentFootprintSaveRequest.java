/*
 * Creates a new student footprint with a POST to a fixed path. The form body comes from
 * RequestUtil.noticePublishParams. The reply is parsed into a UsersCreateStudentFootprintResponse.
 * As in the other requests, the bytes are decoded as UTF-8 and parsed to JSON, checkError may turn
 * the object into a failure, and the listener gets a Volley success or error.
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
import net.pellato.android.duxue.entity.response.UsersCreateStudentFootprintResponse;

public class ApiStudentFootprintSaveRequest extends InterfaceRequest<UsersCreateStudentFootprintResponse> {
    private static final String TAG = ApiStudentFootprintSaveRequest.class.getSimpleName();

    /**
     * Nothing goes into the path, so classId and studentId travel only in the body. uniqueTag and
     * attachJson are forwarded unchanged.
     */
    public ApiStudentFootprintSaveRequest(int classId, int typeId, int studentId, String title, String detail, String uniqueTag, int attachNum, String attachJson, ResponseListener<UsersCreateStudentFootprintResponse> listener) {
        // All eight fields go to noticePublishParams in the same order as this constructor.
        super(Method.POST, "api/student/footprint/save.json", RequestUtil.noticePublishParams(classId, typeId, studentId, title, detail, uniqueTag, attachNum, attachJson), listener);
    }

    @Override
    protected Response<UsersCreateStudentFootprintResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersCreateStudentFootprintResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the full reply at debug level.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersCreateStudentFootprintResponse parsedObject = null;
            // A zero-length reply skips parsing and ends as a ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<UsersCreateStudentFootprintResponse>();
                parsedObject = (UsersCreateStudentFootprintResponse) jsonUtil.parseObject(jsonString, UsersCreateStudentFootprintResponse.class.getName());
            }

            if (parsedObject != null) {
                // A parsed reply with a CustomError from checkError is delivered as that error,
                // not as a created footprint.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache metadata for a success comes from the server's headers via Volley's
                    // parser.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The body is decoded again with the platform default charset only for this warning.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
