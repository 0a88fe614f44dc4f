/*
 * Changes a leave's status with a PUT to api/leaves/leave/{leaveId}.json, sending the new state
 * through statusParams, and reads the reply as a generic ResultResponse. The reply goes through
 * the same decode, parse and checkError steps as the other requests here. The listener gets a
 * success only when the server reported no error.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 修改请假接口
 */
public class ApiLeavesLeaveRequest extends InterfaceRequest<ResultResponse> {
    /**
     * Log tag for the raw-body dump and the decode warning.
     */
    private static final String TAG = ApiLeavesLeaveRequest.class
            .getSimpleName();

    /**
     * leaveId fills the single path slot and state becomes the only parameter. Both are ints, so
     * swapping them still compiles but addresses a different leave.
     */
    public ApiLeavesLeaveRequest(int leaveId, int state,
                                 ResponseListener<ResultResponse> listener) {
        super(Method.PUT, "api/leaves/leave/%s.json",
                RequestUtil.statusParams(state), listener, new int[]{leaveId});
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {

            parsed = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + parsed);
            ResultResponse ret = null;
            JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
            // ret stays null on an empty body, which is reported as a ParseError rather than as an
            // empty success.
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed,
                        ResultResponse.class.getName());
            }
            Response<ResultResponse> result = null;
            if (ret != null) {
                CustomError error = checkError(ret);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache metadata comes from the reply headers through Volley's
                    // HttpHeaderParser.
                    result = Response.success(ret,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
