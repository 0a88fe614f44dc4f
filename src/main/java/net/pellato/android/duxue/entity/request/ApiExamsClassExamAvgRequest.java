/*
 * Loads a class's average score per subject for an exam and parses it as an
 * ApiExamsClassExamAvgResponse. It sends a GET whose parameters come from
 * RequestUtil.examChartParams. Parsing follows the cookbook pattern: a reply whose update_time is
 * above zero and whose is_sync is 0 is merged into the JSON from getCachedJson, which is then
 * reparsed and stored in the cache. getCacheKey adds the current user's id to the inherited key,
 * so different users get separate cache keys for the same request.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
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
import net.pellato.android.duxue.entity.response.ApiExamsClassExamAvgResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回班级考试各科平均分
 */
public class ApiExamsClassExamAvgRequest extends InterfaceRequest<ApiExamsClassExamAvgResponse> {
    private static final String TAG = ApiExamsClassExamAvgRequest.class.getSimpleName();

    public ApiExamsClassExamAvgRequest(String classId, int examId, int beforeExamId, boolean needLimit, ResponseListener<ApiExamsClassExamAvgResponse> responseL) {
        // classId is a String while examId and beforeExamId are ints; needLimit is handed on to
        // examChartParams.
        super(Request.Method.GET, "api/exams/class_exam_avg.json", RequestUtil.examChartParams(classId, examId, beforeExamId, needLimit), responseL);
    }

    @Override
    protected Response<ApiExamsClassExamAvgResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiExamsClassExamAvgResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ApiExamsClassExamAvgResponse>().parseObject(jsonString, ApiExamsClassExamAvgResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    // update_time above zero together with is_sync 0 marks the reply for merging;
                    // with update_time 0, for example, nothing is merged and the reply is returned
                    // unchanged.
                    if (obj.getUpdateTime() > 0 && obj.getIsSync() == 0) {
                        // Unchanged data: reuse the cached json with the new sync fields
                        JSONObject jsonObject = getCachedJson();
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("update_time", obj.getUpdateTime());
                                jsonObject.put("is_sync", obj.getIsSync());
                                // The new NetworkResponse keeps the status, headers, notModified
                                // and networkTimeMs from the real reply and swaps only the body
                                // for the merged JSON.
                                NetworkResponse networkResponse = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                                obj = new JsonUtil<ApiExamsClassExamAvgResponse>().parseObject(jsonObject.toString(), ApiExamsClassExamAvgResponse.class.getName());
                                return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
                            } catch (JSONException jex) {
                                Logger.e(jex, "parseNetworkResponse");
                                // When a put throws, the success still returns obj as parsed from
                                // the reply, while the cache entry uses the cached JSON's current
                                // text.
                                return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs), 100L));
                            }
                        }
                    }
                    // Replies not marked for merging, or that find no cached JSON, are cached and
                    // returned as received.
                    return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }

    @Override
    public String getCacheKey() {
        // The id is read on each call, so the key follows whichever user is current when Volley
        // asks for it.
        int userId = Common.getInstance().getCurrentUserId();
        Uri uri = Uri.parse(super.getCacheKey());
        Uri.Builder uriBuilder = uri.buildUpon();
        // For example, an inherited key of api/exams/class_exam_avg.json?class_id=3 with user 42
        // becomes the same string plus &cache_key_current_user_id=42; when there is no query
        // string yet, the Uri builder starts one with ? instead.
        uriBuilder.appendQueryParameter("cache_key_current_user_id", String.valueOf(userId));
        return uriBuilder.toString();
    }
}
