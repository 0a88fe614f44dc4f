/*
 * Fetches the class cookbook with a GET built from RequestUtil.classUpdateCurrentParams. Its parse
 * step adds a sync shortcut to the shared flow. When the reply has an update time above zero and
 * an is_sync of 0, it takes the JSON the superclass returns from getCachedJson and stamps the new
 * update_time and is_sync into it. It then reparses that merged JSON and caches it in place of the
 * short reply. Without a cached copy, or for any other reply, it behaves like the plain requests.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取老师＼家长们的班级食谱
 */
public class ApiCookBookCookBooksRequest extends InterfaceRequest<SchoolShowCookBookResponse> {
    private static final String TAG = ApiCookBookCookBooksRequest.class.getSimpleName();

    public ApiCookBookCookBooksRequest(ResponseListener<SchoolShowCookBookResponse> responseL) {
        super(Request.Method.GET, "api/cookbook/cookbooks.json", RequestUtil.classUpdateCurrentParams(), responseL);
    }

    @Override
    protected Response<SchoolShowCookBookResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.verbose(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            SchoolShowCookBookResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<SchoolShowCookBookResponse>().parseObject(jsonString, SchoolShowCookBookResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    // For example, a reply with update_time 1500 and is_sync 0 takes the merge
                    // path; update_time 0 or is_sync 1 skips it and returns the reply as received.
                    if (obj.getUpdateTime() > 0 && obj.getIsSync() == 0) {
                        // Unchanged data: reuse the cached json with the new sync fields
                        JSONObject jsonObject = getCachedJson();
                        // When getCachedJson gives null, the merge is skipped and the reply falls
                        // through to the final success as received.
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("update_time", obj.getUpdateTime());
                                jsonObject.put("is_sync", obj.getIsSync());
                                // The merged JSON is re-encoded into a new NetworkResponse that
                                // keeps the original status, headers and timing, so the cache
                                // entry stores the full merged body instead of the short sync
                                // reply.
                                NetworkResponse networkResponse = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                                obj = new JsonUtil<SchoolShowCookBookResponse>().parseObject(jsonObject.toString(), SchoolShowCookBookResponse.class.getName());
                                return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
                            } catch (JSONException jex) {
                                Logger.e(jex, "parseNetworkResponse");
                                // If a put throws, obj is still the short parsed reply, while the
                                // cache entry is built from the cached JSON as it stands at that
                                // point.
                                return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs), 100L));
                            }
                        }
                    }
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
}
