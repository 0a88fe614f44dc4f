/*
 * Fetches a student's locus for a start and end time and an is_today flag, and parses the reply
 * into YunduoShowStudentLocusResponse. Parsing follows the shared pattern of UTF-8 decode, JSON
 * parse and checkError. On top of that, a reply with update_time above zero and is_sync equal to
 * zero is folded into the JSON from getCachedJson. In that case only update_time and is_sync are
 * taken from the reply. The merged object is what the listener receives, and its bytes replace the
 * body of the response handed to ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.YunduoShowStudentLocusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET request for a student's locus in a time range, with an is_today flag. The reply
 * parses to YunduoShowStudentLocusResponse.
 */
public class YunduoShowStudentLocusRequest extends InterfaceRequest<YunduoShowStudentLocusResponse> {

    private static final String TAG = YunduoShowStudentLocusRequest.class
            .getSimpleName();

    public YunduoShowStudentLocusRequest(int studentId, int startTime, int endTime,
                                         int isToday, ResponseListener<YunduoShowStudentLocusResponse> listener) {
        // The four values go to RequestUtil.studentTimeRangeParams unchanged; the times are ints,
        // so they must fit in 32 bits.
        super(Method.GET, true, "yunduo/show_student_locus.honggu",
                RequestUtil.studentTimeRangeParams(studentId, startTime, endTime, isToday), listener);
    }

    @Override
    protected Response<YunduoShowStudentLocusResponse> parseNetworkResponse(
            NetworkResponse response) {

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            YunduoShowStudentLocusResponse showStudentLocus = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<YunduoShowStudentLocusResponse> jsonUtil = new JsonUtil<YunduoShowStudentLocusResponse>();
                showStudentLocus = jsonUtil.parseObject(jsonString, YunduoShowStudentLocusResponse.class.getName());
            }

            if (showStudentLocus != null) {
                // An error reported inside a well-formed reply turns into a failed response before
                // any cache merge is tried.
                CustomError customError = checkError(showStudentLocus);
                if (customError != null) {
                    return Response.error(customError);
                }

                // update_time 42 with is_sync 0 merges; a reply with is_sync 1, or with
                // update_time 0, skips straight to the plain success below.
                if (showStudentLocus.getUpdateTime() > 0 && showStudentLocus.getIsSync() == 0) {
                    JSONObject data = getCachedJson();
                    if (data != null) {
                        try {
                            data.put("update_time", showStudentLocus.getUpdateTime());
                            data.put("is_sync", showStudentLocus.getIsSync());
                            NetworkResponse newNet = new NetworkResponse(response.statusCode, data.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            // The returned object is parsed again from the merged JSON, so apart
                            // from the two copied fields it carries the cached values, not the
                            // fresh ones.
                            YunduoShowStudentLocusResponse student = new JsonUtil<YunduoShowStudentLocusResponse>().parseObject(data.toString(), YunduoShowStudentLocusResponse.class.getName());

                            return Response.success(student, ForceCacheHttpHeaderParser
                                    .parseCacheHeaders(newNet,
                                            100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // When a put fails the listener gets the fresh parse, yet the cache
                            // entry still takes its body from the cached JSON, with whatever puts
                            // had succeeded.
                            NetworkResponse newNet = new NetworkResponse(response.statusCode, data.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            return Response.success(showStudentLocus, ForceCacheHttpHeaderParser
                                    .parseCacheHeaders(newNet,
                                            100L));
                        }
                    }

                }

                // Plain path: either no merge was needed or no cached JSON exists, so the fresh
                // reply is returned and cached unchanged.
                return Response.success(showStudentLocus, ForceCacheHttpHeaderParser
                        .parseCacheHeaders(response,
                                100L));
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
                    + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
