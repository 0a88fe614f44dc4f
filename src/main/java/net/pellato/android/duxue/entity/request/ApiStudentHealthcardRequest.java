/*
 * Updates a student's health card with a PUT. The user id goes in the path and seven card fields
 * go in the body built by RequestUtil.healthRecordParams. The reply becomes a
 * UsersUpdateStudentHealthCardResponse. The steps are the shared ones: UTF-8 decode, JSON parse,
 * checkError, then a Volley success with header cache data, or an error. With the one-element
 * array filling the single slot, userId 8 gives api/student/healthcard/8.json.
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
import net.pellato.android.duxue.entity.response.UsersUpdateStudentHealthCardResponse;

/**
 * Holds no state beyond TAG; the request is fully set up by the constructor's call to
 * InterfaceRequest.
 */
public class ApiStudentHealthcardRequest extends InterfaceRequest<UsersUpdateStudentHealthCardResponse> {
    private static final String TAG = ApiStudentHealthcardRequest.class.getSimpleName();

    // api/student/healthcard/%s.json
    public ApiStudentHealthcardRequest(int userId, String bloodType, int height, String medicalCondition, String allergy, String drugCondition, String telephone, int weight, ResponseListener<UsersUpdateStudentHealthCardResponse> listener) {
        // userId fills the path slot and is not among the body parameters. The other seven
        // fields go to healthRecordParams in the same order as this constructor.
        super(Method.PUT, "api/student/healthcard/%s.json", RequestUtil.healthRecordParams(bloodType, height, medicalCondition, allergy, drugCondition, telephone, weight), listener, new int[]{userId});
    }

    @Override
    protected Response<UsersUpdateStudentHealthCardResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersUpdateStudentHealthCardResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the full reply at info level.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersUpdateStudentHealthCardResponse parsedObject = null;
            // An empty reply skips parsing, leaves parsedObject null and yields a ParseError,
            // whatever the server did with the update.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<UsersUpdateStudentHealthCardResponse>();
                parsedObject = (UsersUpdateStudentHealthCardResponse) jsonUtil.parseObject(jsonString, UsersUpdateStudentHealthCardResponse.class.getName());
            }

            if (parsedObject != null) {
                // A reply that parses but that checkError flags reaches the listener as that
                // CustomError.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // On success, cache data is read from the reply's HTTP headers by Volley's
                    // parser.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The warning decodes the body again with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
