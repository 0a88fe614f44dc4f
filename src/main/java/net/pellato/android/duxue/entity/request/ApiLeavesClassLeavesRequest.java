/*
 * Fetches one page of a class's leave requests, filtered by status, with a GET to
 * api/leaves/class_leaves/{classUid}.json, and maps the reply to a ClassesShowClassLeavesResponse.
 * The constructor only hands a method, URL template, parameter map and path value to the
 * superclass. The override below handles the reply: it decodes it as UTF-8 and parses it as JSON,
 * then checkError decides between success and failure.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;

/**
 * 班级请假列表接口
 */
public class ApiLeavesClassLeavesRequest extends
        InterfaceRequest<ClassesShowClassLeavesResponse> {
    private static final String TAG = ApiLeavesClassLeavesRequest.class
            .getSimpleName();

    /**
     * classUid fills the single path slot. status, page and pageSize are handed to
     * statusPageParams in that order; keep it when editing.
     */
    public ApiLeavesClassLeavesRequest(int classUid, int status,
                                       int page, int pageSize,
                                       ResponseListener<ClassesShowClassLeavesResponse> listener) {
        // For example, classUid 12, status 1, page 2 and pageSize 20 target
        // api/leaves/class_leaves/12.json, and the other three values go into the parameters built
        // by statusPageParams.
        super(Method.GET,
                "api/leaves/class_leaves/%s.json",
                RequestUtil.statusPageParams(status, page, pageSize),
                listener, new int[]{classUid});
    }

    @Override
    protected Response<ClassesShowClassLeavesResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {

            // The charset is fixed to UTF-8 here, whatever any Content-Type header says.
            parsed = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + parsed);
            ClassesShowClassLeavesResponse ret = null;
            JsonUtil<ClassesShowClassLeavesResponse> jsonUtil = new JsonUtil<ClassesShowClassLeavesResponse>();
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed,
                        ClassesShowClassLeavesResponse.class.getName());
            }
            // Exactly one of three outcomes is assigned: a CustomError from checkError, a success
            // with header-derived cache data, or a ParseError when no object was parsed.
            Response<ClassesShowClassLeavesResponse> result = null;
            if (ret != null) {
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
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
