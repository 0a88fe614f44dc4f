/*
 * Loads one page of a student's footprint timeline with a GET whose path is filled from three
 * ints, and parses the JSON into a UsersPublicTimeLineResponse. parseNetworkResponse decodes
 * UTF-8, parses, and applies checkError. It returns either a Volley error or a success whose cache
 * entry comes from ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;

/**
 * 获取学生足迹
 */
public class ApiStudentFootPrints extends InterfaceRequest<UsersPublicTimeLineResponse> {
    private static final String TAG = ApiStudentFootPrints.class.getSimpleName();

    /**
     * The three ints fill the three %s slots in array order: student, then page, then pageSize.
     * Reordering the array changes the path.
     */
    public ApiStudentFootPrints(int studentId, int page, int pageSize, ResponseListener<UsersPublicTimeLineResponse> listener) {
        // Example: studentId 12, page 2 and pageSize 20, filled in array order, give
        // api/student/footprints/12/2/20.json. No parameters are sent.
        super(Method.GET, "api/student/footprints/%s/%s/%s.json", null, listener, new int[]{studentId, page, pageSize});
    }


    @Override
    protected Response<UsersPublicTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersPublicTimeLineResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the whole body at debug level, unlike the token requests, which log only its
            // length.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            UsersPublicTimeLineResponse parsedObject = null;
            // An empty body skips parsing and falls through to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                // The Logger.d markers "1", "2" and "3" record which branch the parse took.
                Logger.d(TAG, "1");
                JsonUtil jsonUtil = new JsonUtil<UsersPublicTimeLineResponse>();
                parsedObject = (UsersPublicTimeLineResponse) jsonUtil.parseObject(jsonString, UsersPublicTimeLineResponse.class.getName());
            }
            if (parsedObject != null) {
                Logger.d(TAG, "2");
                // A parsed page that checkError flags is returned as that CustomError.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache data comes from ForceCacheHttpHeaderParser with 100l, as in the other
                    // GETs that use it.
                    result = Response.success(parsedObject, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100l));
                }
            } else {
                Logger.d(TAG, "3");
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The body is re-decoded with the platform default charset just for the warning.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
