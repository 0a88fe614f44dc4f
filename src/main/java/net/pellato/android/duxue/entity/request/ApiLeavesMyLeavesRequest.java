/*
 * Fetches the current student's leave list with a GET to api/leaves/my_leaves/{studentId}.json.
 * The id is read from the current class held by Common when the request is built. No parameters
 * are sent. The reply is decoded, parsed into a UsersShowMyLeavesResponse and checked with
 * checkError, like the other requests here.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;

/**
 * 获取学生请假列表
 */
public class ApiLeavesMyLeavesRequest extends
        InterfaceRequest<UsersShowMyLeavesResponse> {

    private static final String TAG = ApiLeavesMyLeavesRequest.class
            .getSimpleName();

    /**
     * Common.getInstance().getCurrentClass() must return a class before this request is created,
     * because the chained getStudentId call has no null guard. The student id is fixed here, so
     * switching class afterwards does not change this request's URL.
     */
    public ApiLeavesMyLeavesRequest(ResponseListener<UsersShowMyLeavesResponse> listener) {
        super(Method.GET,
                "api/leaves/my_leaves/%s.json",
                null, listener, new int[]{Common.getInstance().getCurrentClass().getStudentId()});
    }


    @Override
    protected Response<UsersShowMyLeavesResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {

            // Decoded as UTF-8, a charset Java always supports, so the catch branch is not
            // expected in practice.
            parsed = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + parsed);
            UsersShowMyLeavesResponse ret = null;
            JsonUtil<UsersShowMyLeavesResponse> jsonUtil = new JsonUtil<UsersShowMyLeavesResponse>();
            // ret remains null for an empty body, which ends in the ParseError branch.
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed,
                        UsersShowMyLeavesResponse.class.getName());
            }
            Response<UsersShowMyLeavesResponse> result = null;
            if (ret != null) {
                CustomError error = checkError(ret);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Success keeps standard header-based caching through HttpHeaderParser.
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
