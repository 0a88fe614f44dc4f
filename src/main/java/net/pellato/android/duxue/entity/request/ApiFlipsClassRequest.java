/*
 * Fetches a page of a class's flips for one topic with a GET whose path carries all four
 * identifiers, with no query parameters. The UTF-8 body maps to TeachersShowClassFlipsResponse. A
 * checkError hit or an empty body becomes an error, and a good reply succeeds with a
 * ForceCacheHttpHeaderParser cache entry.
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
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipsResponse;

/**
 * 获取班级课件列表
 */
public class ApiFlipsClassRequest extends InterfaceRequest<TeachersShowClassFlipsResponse> {
    private static final String TAG = ApiFlipsClassRequest.class.getSimpleName();

    public ApiFlipsClassRequest(int topic_id, int page, int page_count, int classId,
                                ResponseListener<TeachersShowClassFlipsResponse> responseListener) {
        // The trailing arguments fill the four %s segments in order, so topic 3, page 1,
        // page_count 20 and class 7 give api/flips/class/3/1/20/7.json. Reordering them changes
        // which segment each value lands in.
        super(Method.GET, "api/flips/class/%s/%s/%s/%s.json", null,
                responseListener, topic_id, page, page_count, classId);
    }

    @Override
    protected Response<TeachersShowClassFlipsResponse> parseNetworkResponse(NetworkResponse response) {
        Response<TeachersShowClassFlipsResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The full body is logged at debug level.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            TeachersShowClassFlipsResponse reply = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowClassFlipsResponse> jsonUtil = new JsonUtil<TeachersShowClassFlipsResponse>();
                reply = jsonUtil.parseObject(jsonString, TeachersShowClassFlipsResponse.class.getName());
            }

            // reply is null for an empty body as well as for a parse that returned null, and both
            // yield a ParseError.
            if (reply != null) {
                CustomError error = checkError(reply);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(reply, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are decoded with the platform default charset only for the log line.
            Log.w(TAG,"parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }

}
