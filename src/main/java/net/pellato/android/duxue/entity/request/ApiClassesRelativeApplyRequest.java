/*
 * Sends a GET to api/classes/relative_apply/{classId}.json and parses the UTF-8 JSON body into an
 * ApiClassesRelativeApplyResponse. Unlike the roster requests, it keeps no fields and changes
 * nothing after parsing: the body is logged, parsed, passed through checkError and returned. An
 * empty or unparseable body yields a ParseError, and a server error yields the CustomError from
 * checkError. Successes get cache headers from ForceCacheHttpHeaderParser with the argument 100.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiClassesRelativeApplyResponse;

/**
 * 加入班级接口
 */
public class ApiClassesRelativeApplyRequest extends InterfaceRequest<ApiClassesRelativeApplyResponse> {

    private final static String TAG = ApiClassesRelativeApplyRequest.class.getSimpleName();

    public ApiClassesRelativeApplyRequest(int classId,
                                          ResponseListener<ApiClassesRelativeApplyResponse> listener) {
        // classId is the only path argument, so 42 gives api/classes/relative_apply/42.json.
        // No body is sent.
        super(Method.GET, "api/classes/relative_apply/%s.json", null,
                listener, classId);
    }

    // 分析输入数据
    @Override
    protected Response<ApiClassesRelativeApplyResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            // The whole body is logged at info level before any check, so error replies appear in
            // the log too.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiClassesRelativeApplyResponse responseData = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiClassesRelativeApplyResponse> jsonObj = new JsonUtil<>();

                responseData = jsonObj.parseObject(jsonString,
                        ApiClassesRelativeApplyResponse.class.getName());
            }

            // Nothing is stamped here; a reply without an error is returned exactly as parsed.
            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    return Response.error(error);
                }

            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

            return Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset, because UTF-8 decoding has just failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
