/*
 * Loads the list of leave types with a GET to api/leaves/leave_types.json, sending only an
 * update-time parameter, and caches the result per user. When the server answers with a positive
 * update_time and is_sync 0, the reply's markers are written into the JSON kept from an earlier
 * load. That merged JSON is both parsed for the listener and stored as the new cache body. Any
 * other successful reply is returned and cached as received. getCacheKey adds the current user id,
 * so users do not share cached lists.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假类型接口
 */
public class ApiLeavesLeaveTypesRequest extends InterfaceRequest<StudentsShowLeaveTypeResponse> {

    private static final String TAG = ApiLeavesLeaveTypesRequest.class
            .getSimpleName();


    public ApiLeavesLeaveTypesRequest(ResponseListener<StudentsShowLeaveTypeResponse> listener) {
        super(Method.GET, "api/leaves/leave_types.json",
                RequestUtil.updateTimeOnlyParams(), listener);
    }


    @Override
    protected Response<StudentsShowLeaveTypeResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + parsed);
            StudentsShowLeaveTypeResponse ret = null;
            JsonUtil<StudentsShowLeaveTypeResponse> jsonUtil = new JsonUtil<StudentsShowLeaveTypeResponse>();
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed, StudentsShowLeaveTypeResponse.class.getName());
            }

            if (ret != null) {
                CustomError error = checkError(ret);
                if (null != error) {
                    return Response.error(error);
                } else {
                    // For example, update_time 5 with is_sync 0 takes the merge path, while
                    // is_sync 1 or update_time 0 skips it and caches the server body unchanged.
                    long updateTime = ret.getUpdateTime();
                    int isSync = ret.getIsSync();

                    // Partial update: merge the sync markers into the cached JSON and serve that instead
                    if (updateTime > 0 && isSync == 0) {
                        JSONObject jsonObject = getCachedJson();
                        // If no earlier JSON is cached, the merge is skipped and the server body
                        // is served and cached as it is.
                        if (null != jsonObject) {
                            try {
                                jsonObject.put("update_time", updateTime);
                                jsonObject.put("is_sync", isSync);
                            } catch (JSONException e) {
                                // If a put fails, the listener still gets the server's own object,
                                // while the cache entry is built from the cached JSON as the puts
                                // left it.
                                Logger.e(e, "parseNetworkResponse");
                                return Response.success(ret,
                                        ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode,
                                                jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified,
                                                response.networkTimeMs), 100L));
                            }
                            // The merged bytes are wrapped in a new NetworkResponse with the
                            // original status and headers. The cache entry is then built from the
                            // merged JSON, not from the server's body.
                            NetworkResponse mergedResponse = new NetworkResponse(response.statusCode,
                                    jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified,
                                    response.networkTimeMs);
                            // Reparsed so the listener receives the full merged list rather than
                            // the server's object.
                            ret = jsonUtil.parseObject(jsonObject.toString(), StudentsShowLeaveTypeResponse.class.getName());
                            return Response.success(ret, ForceCacheHttpHeaderParser.parseCacheHeaders(mergedResponse,
                                    100L));
                        }
                    }
                    return Response.success(ret, ForceCacheHttpHeaderParser.parseCacheHeaders(response,
                            100L));
                }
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

    @Override
    public String getCacheKey() {
        int userId = Common.getInstance().getCurrentUserId();
        // Starting from the superclass key, the current user id is appended as a query parameter;
        // for user 42 the key gains cache_key_current_user_id=42.
        Uri parsed = Uri.parse(super.getCacheKey());
        Uri.Builder builder = parsed.buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(userId));
        return builder.toString();
    }
}
