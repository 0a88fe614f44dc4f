/*
 * Fetches a page of a class's messages with a GET to
 * api/messages/class/{classId}/1/{pageNum}/{pageSize}.json. Every value travels in the path and
 * none as parameters. The reply is decoded as UTF-8, parsed into a
 * ClassesShowClassMessagesResponse and checked with checkError before it reaches the listener as a
 * success or an error.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassMessagesResponse;

/**
 * 获取班级消息
 */
public class ApiMessageClassRequest extends
        InterfaceRequest<ClassesShowClassMessagesResponse> {

    private static final String TAG = ApiMessageClassRequest.class
            .getSimpleName();

    public ApiMessageClassRequest(int classId, int pageNum,
                                  int pageSize,
                                  ResponseListener<ClassesShowClassMessagesResponse> listener) {
        // The four array values fill the four %s slots in order, and the second is always the
        // literal 1, never a caller value. For classId 7, pageNum 2 and pageSize 20, the path is
        // api/messages/class/7/1/2/20.json.
        super(Method.GET,
                "api/messages/class/%s/%s/%s/%s.json",
                null, listener,
                new int[]{classId, 1, pageNum, pageSize});
    }

    @Override
    protected Response<ClassesShowClassMessagesResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {

            parsed = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: "
                    + parsed);
            ClassesShowClassMessagesResponse ret = null;
            JsonUtil<ClassesShowClassMessagesResponse> jsonUtil = new JsonUtil<ClassesShowClassMessagesResponse>();
            // An empty body skips parsing and ends in the ParseError branch below.
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed,
                        ClassesShowClassMessagesResponse.class
                                .getName());
            }
            Response<ClassesShowClassMessagesResponse> result = null;
            if (ret != null) {
                CustomError error = checkError(ret);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Unlike most requests here, success builds its cache entry through
                    // ForceCacheHttpHeaderParser with the argument 100L, not through Volley's
                    // HttpHeaderParser.
                    result = Response.success(
                            ret,
                            ForceCacheHttpHeaderParser
                                    .parseCacheHeaders(response, 100L));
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
