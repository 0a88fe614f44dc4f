/*
 * Fetches a school message's detail with a GET on the school path, with the message id filling its
 * single %s, and parses the UTF-8 body into the same ClassesShowClassMessageDetailResponse type
 * that the class detail request uses. An empty or unparseable body becomes a ParseError, and a
 * non-null CustomError from the inherited checkError is returned as the error. When the reply has
 * a positive update time and is_sync 0, a cached copy from getCachedJson, if there is one, is
 * patched with those two fields and served instead. There is no getCacheKey override here, so the
 * cache key is the one InterfaceRequest produces, with no user id added.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessageSchoolDetailRequest extends InterfaceRequest<ClassesShowClassMessageDetailResponse> {

    private static final String logTag = ApiMessageSchoolDetailRequest.class.getSimpleName();

    public ApiMessageSchoolDetailRequest(int messageId, ResponseListener<ClassesShowClassMessageDetailResponse> listener) {
        // GET parameters come from RequestUtil.currentClassUpdateParams, and the single id in the
        // array fills the one %s in the school path.
        super(Request.Method.GET, "api/messages/school/%s.json", RequestUtil.currentClassUpdateParams(), listener, new int[]{messageId});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<ClassesShowClassMessageDetailResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // The UnsupportedEncodingException declared by this constructor is caught below and
            // returned as a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ClassesShowClassMessageDetailResponse object = null;
            // A null or empty body leaves object null, which leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<ClassesShowClassMessageDetailResponse>()
                        .parseObject(jsonString, ClassesShowClassMessageDetailResponse.class.getName());
            }
            if (object != null) {
                // Any CustomError from checkError is returned before any cache merge is tried.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // Merge the server's sync state into the cached copy and serve that instead
                    if (object.getUpdateTime() > 0 && object.getIsSync() == 0) {
                        // With no cached copy, the merge is skipped and the server's object is
                        // served by the last success return.
                        JSONObject cachedJson = getCachedJson();
                        if (cachedJson != null) {
                            try {
                                // Only update_time and is_sync are replaced; for example,
                                // update_time 42 and is_sync 0 from the server overwrite those two
                                // keys in the cached JSON and leave the rest as cached.
                                cachedJson.put("update_time", object.getUpdateTime());
                                cachedJson.put("is_sync", object.getIsSync());

                                // The rebuilt response reuses the real status, headers,
                                // notModified flag and timing with the merged JSON as its body, so
                                // the cache entry is built from the merged bytes.
                                NetworkResponse fakeResponse = new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs);
                                object = new JsonUtil<ClassesShowClassMessageDetailResponse>().parseObject(cachedJson.toString(),
                                        ClassesShowClassMessageDetailResponse.class.getName());
                                return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(fakeResponse, 100L));
                            } catch (JSONException e) {
                                // Only put throws JSONException here, so object is still the
                                // server's parse when this success is returned.
                                Logger.e(e, "parseNetworkResponse");
                                return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(
                                        new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"), response.headers,
                                                response.notModified, response.networkTimeMs), 100L));
                            }
                        }
                    }
                    // This return is reached when the sync condition fails or getCachedJson
                    // returned null.
                    return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
