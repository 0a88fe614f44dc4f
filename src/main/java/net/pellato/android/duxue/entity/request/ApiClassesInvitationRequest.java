/*
 * Looks up a class's details by class id with a GET and parses the reply into an
 * ApiClassesInvitationResponse. parseNetworkResponse decodes the bytes as UTF-8, logs them and
 * parses them with JsonUtil. The inherited checkError then decides between a CustomError and a
 * success. A success is delivered unchanged with a cache entry from ForceCacheHttpHeaderParser and
 * 100L, and an empty or unparseable body becomes a ParseError.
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
import net.pellato.android.duxue.entity.response.ApiClassesInvitationResponse;

public class ApiClassesInvitationRequest extends
        InterfaceRequest<ApiClassesInvitationResponse> {

    private static final String TAG = ApiClassesInvitationRequest.class.getSimpleName();

    /**
     * 邀请码获取班级信息
     */
    public ApiClassesInvitationRequest(int classId,
                                       ResponseListener<ApiClassesInvitationResponse> listener) {
        // classId is an int and is formatted into the %s in the path; no body is sent.
        super(Request.Method.GET, "api/classes/invitation/%s.json", null,
                listener, classId);

    }

    @Override
    protected Response<ApiClassesInvitationResponse> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: "
                    + jsonString);
            ApiClassesInvitationResponse clazzResponse = null;
            // An empty body is never handed to JsonUtil, so clazzResponse stays null and the
            // ParseError below is returned.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiClassesInvitationResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(jsonString,
                        ApiClassesInvitationResponse.class.getName());
            }
            if (clazzResponse != null) {
                CustomError customError = checkError(clazzResponse);
                // checkError returns null when the payload reports no error. Anything else is
                // passed to the listener as the failure.
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // No fields are stamped here; the parsed invitation details reach the listener
                    // exactly as parsed.
                    return Response.success(clazzResponse,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // When decoding fails, the bytes are logged with the platform default charset and the
            // exception is wrapped in a ParseError.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
