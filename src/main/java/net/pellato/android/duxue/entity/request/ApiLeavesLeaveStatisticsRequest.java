/*
 * Requests leave statistics for one class within a time window, with a GET to
 * api/leaves/leave_statistics/{classId}.json that passes startTime and endTime through
 * timeRangeParams. The JSON reply is decoded as UTF-8 and becomes a
 * UsersShowLeaveStatisticsResponse. checkError then decides whether it reaches the listener as a
 * success or an error. Times are plain ints, and nothing here checks that startTime comes before
 * endTime.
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
import net.pellato.android.duxue.entity.response.UsersShowLeaveStatisticsResponse;

/**
 * 查看请假统计
 */
public class ApiLeavesLeaveStatisticsRequest extends
        InterfaceRequest<UsersShowLeaveStatisticsResponse> {

    private static final String TAG = ApiLeavesLeaveStatisticsRequest.class
            .getSimpleName();

    /**
     * startTime and endTime are passed in the same order that timeRangeParams takes them. Both are
     * ints, so swapping the call arguments would compile and ask for a reversed range.
     */
    public ApiLeavesLeaveStatisticsRequest(int classId, int startTime, int endTime,
                                           ResponseListener<UsersShowLeaveStatisticsResponse> listener) {
        super(Method.GET,
                "api/leaves/leave_statistics/%s.json",
                RequestUtil.timeRangeParams(startTime, endTime), listener, new int[]{classId});
    }

    @Override
    protected Response<UsersShowLeaveStatisticsResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {

            parsed = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + parsed);
            UsersShowLeaveStatisticsResponse ret = null;
            JsonUtil<UsersShowLeaveStatisticsResponse> jsonUtil = new JsonUtil<UsersShowLeaveStatisticsResponse>();
            // An empty string skips parseObject entirely, leaving ret null for the ParseError
            // branch.
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed,
                        UsersShowLeaveStatisticsResponse.class
                                .getName());
            }
            Response<UsersShowLeaveStatisticsResponse> result = null;
            if (ret != null) {
                // checkError runs only on a parsed object; a null result means the body reported
                // no failure.
                CustomError error = checkError(ret);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(ret,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            // new String(response.data) here uses the platform default charset, since UTF-8
            // decoding is what failed.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
