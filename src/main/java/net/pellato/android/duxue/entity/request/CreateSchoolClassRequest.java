/*
 * Sends a POST to "users/create_school_class.honggu" to add a class to a school, and parses the
 * reply into a CreateSchoolClassResponse. RequestUtil.createClassParams builds the form from the
 * school id, grade id, class name and start date. parseNetworkResponse follows the usual path:
 * UTF-8 decode, JsonUtil parse, checkError, then either a cached success or a Volley error.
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
import net.pellato.android.duxue.entity.response.CreateSchoolClassResponse;

/**
 * Creates a class of the given grade in a school, starting on the given date (epoch seconds).
 */
public class CreateSchoolClassRequest extends InterfaceRequest<CreateSchoolClassResponse> {

    private static final String TAG = CreateSchoolClassRequest.class.getSimpleName();

    /**
     * schoolId and startDate arrive as strings and gradeId as an int; all four go unchanged into
     * RequestUtil.createClassParams.
     */
    public CreateSchoolClassRequest(String schoolId, int gradeId, String className, String startDate,
                                    ResponseListener<CreateSchoolClassResponse> listener) {
        super(Method.POST, "users/create_school_class.honggu",
                RequestUtil.createClassParams(schoolId, gradeId, className, startDate), listener);
    }

    @Override
    protected Response<CreateSchoolClassResponse> parseNetworkResponse(NetworkResponse response) {
        Response<CreateSchoolClassResponse> result = null;
        try {
            String json = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "jsonString: " + json);
            CreateSchoolClassResponse res = null;
            // An empty body is never handed to JsonUtil; res stays null and the request ends in a
            // ParseError.
            if (!TextUtils.isEmpty(json)) {
                res = (CreateSchoolClassResponse) (new JsonUtil()).parseObject(json,
                        CreateSchoolClassResponse.class.getName());
            }
            if (res != null) {
                // checkError, defined in InterfaceRequest, decides whether a parsed reply counts
                // as a failure; if it returns an error, no success is delivered.
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The cache entry for the success comes from ForceCacheHttpHeaderParser, given
                    // the raw response and 100L.
                    result = Response.success(res, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                // Covers both an empty body and a body that JsonUtil could not turn into
                // CreateSchoolClassResponse.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 decode threw, so the raw bytes are logged in the default charset before
            // the ParseError is returned.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
