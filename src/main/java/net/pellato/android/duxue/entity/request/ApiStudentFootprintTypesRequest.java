/*
 * Fetches the footprint types available for one class with a GET that sends no parameters. The
 * JSON reply is parsed into a UsersShowStudentFootprintTypeResponse. parseNetworkResponse decodes
 * UTF-8, parses, and runs checkError. It returns a Volley success with cache data from the
 * server's headers, or a Volley error.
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
import net.pellato.android.duxue.entity.response.UsersShowStudentFootprintTypeResponse;

/**
 * 获取学生的足迹类型
 */
public class ApiStudentFootprintTypesRequest extends InterfaceRequest<UsersShowStudentFootprintTypeResponse> {
    private static final String TAG = ApiStudentFootprintTypesRequest.class.getSimpleName();

    /**
     * classId fills the single %s slot. The request sends no parameters.
     */
    public ApiStudentFootprintTypesRequest(int classId, ResponseListener<UsersShowStudentFootprintTypeResponse> listener) {
        // Example: classId 3 fills the slot to give api/student/footprint/types/3.json.
        super(Method.GET, "api/student/footprint/types/%s.json", null, listener, new int[]{classId});
    }

    @Override
    protected Response<UsersShowStudentFootprintTypeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowStudentFootprintTypeResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the full reply at debug level.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowStudentFootprintTypeResponse parsedObject = null;
            // An empty reply leaves parsedObject null and takes the error branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<UsersShowStudentFootprintTypeResponse>();
                parsedObject = (UsersShowStudentFootprintTypeResponse) jsonUtil.parseObject(jsonString, UsersShowStudentFootprintTypeResponse.class.getName());
            }

            if (parsedObject != null) {
                // A parsed list still fails if checkError returns a CustomError.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache metadata is taken from the reply's headers by Volley's standard
                    // parser.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // The fully qualified name is the same com.android.volley.ParseError imported
                // above.
                result = Response.error(new com.android.volley.ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The warning decodes the body again with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new com.android.volley.ParseError(e));
        }

        return result;
    }
}
