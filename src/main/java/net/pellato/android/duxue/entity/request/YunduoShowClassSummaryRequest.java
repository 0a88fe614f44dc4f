/*
 * Fetches a class summary with parameters built by RequestUtil from the class id, and parses the
 * reply into YunduoShowClassSummaryResponse. After the usual decode, parse and checkError steps, a
 * reply with a positive update time and an is_sync of zero is merged into the JSON from
 * getCachedJson. Only those two fields are copied over, and the merged object is both returned and
 * used as the body of the new cache entry. Without cached JSON, or for any other reply, the fresh
 * parse is returned as is.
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
import net.pellato.android.duxue.entity.response.YunduoShowClassSummaryResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET request for a class summary. The reply parses to YunduoShowClassSummaryResponse.
 */
public class YunduoShowClassSummaryRequest extends InterfaceRequest<YunduoShowClassSummaryResponse> {

    private static final String TAG = YunduoShowClassSummaryRequest.class
            .getSimpleName();

    public YunduoShowClassSummaryRequest(int classId,
                                         ResponseListener<YunduoShowClassSummaryResponse> listener) {
        super(Method.GET, true, "yunduo/show_class_summary.honggu",
                RequestUtil.classTokenTimestampParams(classId), listener);
    }

    @Override
    protected Response<YunduoShowClassSummaryResponse> parseNetworkResponse(
            NetworkResponse response) {

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            YunduoShowClassSummaryResponse showClassSummary = null;
            // An empty body leaves the result null and ends in a ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<YunduoShowClassSummaryResponse> jsonUtil = new JsonUtil<YunduoShowClassSummaryResponse>();
                showClassSummary = jsonUtil.parseObject(jsonString, YunduoShowClassSummaryResponse.class.getName());
            }

            if (showClassSummary != null) {
                CustomError customError = checkError(showClassSummary);
                if (customError != null) {
                    return Response.error(customError);
                }

                // Both conditions must hold: update_time 42 with is_sync 0 takes the merge path,
                // while update_time 0 or is_sync 1 returns the fresh parse.
                if (showClassSummary.getUpdateTime() > 0 && showClassSummary.getIsSync() == 0) {
                    JSONObject data = getCachedJson();
                    if (data != null) {
                        try {
                            // Only these two fields come from the fresh reply; every other field
                            // in the returned object is the cached value.
                            data.put("update_time", showClassSummary.getUpdateTime());
                            data.put("is_sync", showClassSummary.getIsSync());
                            // Status, headers and timing are kept from the real response, but the
                            // body is the merged JSON, so the cache entry stores the merged data.
                            NetworkResponse newNet = new NetworkResponse(response.statusCode, data.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            YunduoShowClassSummaryResponse student = new JsonUtil<YunduoShowClassSummaryResponse>().parseObject(data.toString(), YunduoShowClassSummaryResponse.class.getName());

                            return Response.success(student, ForceCacheHttpHeaderParser
                                    .parseCacheHeaders(newNet,
                                            100L));
                        } catch (JSONException e) {
                            // If a put throws, the fresh parse is returned, while the cache entry
                            // is built from the cached JSON as it stands after any put that
                            // succeeded.
                            Logger.e(e, "parseNetworkResponse");
                            NetworkResponse newNet = new NetworkResponse(response.statusCode, data.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            return Response.success(showClassSummary, ForceCacheHttpHeaderParser
                                    .parseCacheHeaders(newNet,
                                            100L));
                        }
                    }

                }

                // Reached when there is nothing to merge or no cached JSON, so the fresh reply is
                // both returned and cached.
                return Response.success(showClassSummary, ForceCacheHttpHeaderParser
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
