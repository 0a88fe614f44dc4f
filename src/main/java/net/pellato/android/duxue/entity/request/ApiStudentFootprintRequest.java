/*
 * Updates an existing student footprint with a PUT. The footprint id goes in the path and the body
 * is built by RequestUtil.albumPostParams. The reply is parsed into a
 * UsersUpdateStudentFootprintResponse through the shared steps: UTF-8 decode, JSON parse,
 * checkError, and a Volley success with header-based cache data, or an error. With a single slot
 * and a one-element array, footprintId 5 gives api/student/footprint/5.json.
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
import net.pellato.android.duxue.entity.response.UsersUpdateStudentFootprintResponse;

/**
 * Holds no state beyond TAG; everything the request needs is handed to InterfaceRequest in the
 * constructor.
 */
public class ApiStudentFootprintRequest extends InterfaceRequest<UsersUpdateStudentFootprintResponse> {
    private static final String TAG = ApiStudentFootprintRequest.class.getSimpleName();

    // api/student/footprint/%s.json
    public ApiStudentFootprintRequest(int footprintId, int typeId, String title, String detail, String photoIds,
            int attachNum, String attachJson, ResponseListener<UsersUpdateStudentFootprintResponse> listener) {
        // footprintId only fills the path slot and is not passed to albumPostParams. That
        // method takes typeId third, after title and detail, which differs from this
        // constructor's order. Match its signature when editing.
        super(Method.PUT, "api/student/footprint/%s.json", RequestUtil.albumPostParams(title, detail, typeId, photoIds, attachNum, attachJson), listener, new int[]{footprintId});
    }

    @Override
    protected Response<UsersUpdateStudentFootprintResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersUpdateStudentFootprintResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the whole reply at info level.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersUpdateStudentFootprintResponse parsedObject = null;
            // An empty reply leaves parsedObject null, so the update is reported as a ParseError
            // even if the server applied it.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<UsersUpdateStudentFootprintResponse>();
                parsedObject = (UsersUpdateStudentFootprintResponse) jsonUtil.parseObject(jsonString, UsersUpdateStudentFootprintResponse.class.getName());
            }

            if (parsedObject != null) {
                // A reply that parses but carries a server-side failure reaches the listener as
                // the CustomError from checkError.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache metadata is read from the reply's HTTP headers by Volley's standard
                    // parser.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The warning re-decodes the body with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
