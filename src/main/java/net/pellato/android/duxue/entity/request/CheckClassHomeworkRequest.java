/*
 * Queries by GET whether a class has homework in a time range and parses the reply into a
 * CheckClassHomeworkResponse. The constructor puts class id, start time and end time into the
 * params. parseNetworkResponse decodes the body as UTF-8, logs it and parses it. It returns a
 * CustomError if checkError reports one, a ParseError when the body is empty or unparsable, and
 * otherwise success with cache headers from ForceCacheHttpHeaderParser given 100L.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.CheckClassHomeworkResponse;

/**
 * 查询老师是否布置过作业
 */
public class CheckClassHomeworkRequest extends InterfaceRequest<CheckClassHomeworkResponse> {

    private static final String TAG = CheckClassHomeworkRequest.class.getSimpleName();

    /**
     * startTime and endTime are passed on as given; this constructor does not check that startTime
     * comes before endTime.
     */
    public CheckClassHomeworkRequest(String classId, int startTime, int endTime, ResponseListener<CheckClassHomeworkResponse> listener) {
        // Here classId is not part of the path. It goes into the params through
        // RequestUtil.classTimeRangeParams, together with startTime and endTime, sent by GET.
        super(Request.Method.GET, "api/classes/check_calendar_homework.json", RequestUtil.classTimeRangeParams(classId, startTime, endTime), listener);
    }

    @Override
    protected Response<CheckClassHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            CheckClassHomeworkResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // Only a non-empty body is parsed; an empty one leaves result null and ends in a
                // ParseError.
                result = new JsonUtil<CheckClassHomeworkResponse>().parseObject(jsonString, CheckClassHomeworkResponse.class.getName());
            }
            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // A successful reply is returned with cache metadata built from this response
                    // and the fixed 100L argument.
                    return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
