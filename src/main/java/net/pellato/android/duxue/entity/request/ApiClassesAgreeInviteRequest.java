/*
 * Accepts an invitation into a class with a PUT. invitationId selects the invitation in the path,
 * while classId and babyId are sent in the body from RequestUtil.classBabyParams. The reply is
 * decoded as UTF-8 and parsed into a ResultResponse. An empty or unparseable body ends as a
 * ParseError, and a server-reported error as the CustomError from checkError. A success passes the
 * result on with a cache entry built by Volley's HttpHeaderParser from the response headers.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiClassesAgreeInviteRequest extends
        InterfaceRequest<ResultResponse> {

    private static final String TAG = ApiClassesAgreeInviteRequest.class.getSimpleName();

    /**
     * 同意入班邀请
     */
    public ApiClassesAgreeInviteRequest(int invitationId, int classId,
                                        int babyId, ResponseListener<ResultResponse> listener) {
        // invitationId fills the %s in the path; classId and babyId go in the body from
        // classBabyParams.
        super(Request.Method.PUT, "api/classes/agree_invite/%s.json",
                RequestUtil.classBabyParams(classId, babyId), listener, invitationId);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + jsonString);
            ResultResponse clazzResponse = null;
            // An empty body is not parsed; the null result falls through to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(jsonString,
                        ResultResponse.class.getName());
            }
            if (clazzResponse != null) {
                CustomError customError = checkError(clazzResponse);
                // A non-null CustomError means the server rejected the request. The listener gets
                // that error instead of the ResultResponse.
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(clazzResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // On a decoding failure the bytes are logged with the platform default charset and the
            // exception is wrapped in a ParseError.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
