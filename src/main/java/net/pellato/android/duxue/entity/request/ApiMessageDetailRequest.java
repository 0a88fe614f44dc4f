/*
 * Fetches the detail of one message with a GET whose message id fills the path's single %s, parses
 * the UTF-8 body into a ClassesShowClassMessageDetailResponse, and hands Volley either an error or
 * that object with a cache entry. An empty or unparseable body gives a ParseError, and a non-null
 * result from the inherited checkError is returned as the error. When the server reports a
 * positive update time with is_sync 0 and getCachedJson returns a cached copy, that copy is
 * patched with those two fields and served in place of the server's body. getCacheKey adds the
 * current user id, so each user gets a separate cache entry for the same message.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessageDetailRequest extends InterfaceRequest<ClassesShowClassMessageDetailResponse> {

    private static final String logTag = ApiMessageDetailRequest.class.getSimpleName();

    public ApiMessageDetailRequest(int messageId, ResponseListener<ClassesShowClassMessageDetailResponse> listener) {
        // GET parameters come from RequestUtil.currentClassUpdateParams, and the one-element id
        // array supplies the value for the single %s in the path.
        super(Request.Method.GET, "api/messages/detail/%s.json", RequestUtil.currentClassUpdateParams(), listener, new int[]{messageId});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<ClassesShowClassMessageDetailResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // The charset-name overload of the String constructor declares the checked
            // UnsupportedEncodingException, which the outer catch turns into a ParseError; UTF-8
            // is a standard charset on every Java platform.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ClassesShowClassMessageDetailResponse object = null;
            // TextUtils.isEmpty is true for both null and "", so an empty body skips parsing,
            // object stays null and the method returns the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JsonUtil<ClassesShowClassMessageDetailResponse>()
                        .parseObject(jsonString, ClassesShowClassMessageDetailResponse.class.getName());
            }
            if (object != null) {
                // checkError runs only on a parsed object; any non-null CustomError it returns
                // wins over a successful parse.
                CustomError error = checkError(object);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // Merge the server's sync state into the cached copy and serve that instead
                    if (object.getUpdateTime() > 0 && object.getIsSync() == 0) {
                        // If getCachedJson returns null, control falls through to the plain
                        // success below, and the server's object is served with headers built from
                        // the real response.
                        JSONObject cachedJson = getCachedJson();
                        if (cachedJson != null) {
                            try {
                                // Only these two keys are overwritten; every other field keeps its
                                // cached value. For example, a server reply with update_time 42
                                // and is_sync 0 leaves the cached detail unchanged except that
                                // update_time becomes 42 and is_sync becomes 0.
                                cachedJson.put("update_time", object.getUpdateTime());
                                cachedJson.put("is_sync", object.getIsSync());

                                // The copied response keeps the real status, headers, notModified
                                // flag and timing but carries the merged JSON as its body, so the
                                // cache parser sees the merged bytes rather than the server's;
                                // getBytes can throw UnsupportedEncodingException, which reaches
                                // the outer catch.
                                NetworkResponse fakeResponse = new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs);
                                object = new JsonUtil<ClassesShowClassMessageDetailResponse>().parseObject(cachedJson.toString(),
                                        ClassesShowClassMessageDetailResponse.class.getName());
                                return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(fakeResponse, 100L));
                            } catch (JSONException e) {
                                // JSONException can only come from the two put calls, so here
                                // object still holds the server's parse, while the headers are
                                // built from the cached JSON bytes.
                                Logger.e(e, "parseNetworkResponse");
                                return Response.success(object, ForceCacheHttpHeaderParser.parseCacheHeaders(
                                        new NetworkResponse(response.statusCode, cachedJson.toString().getBytes("utf-8"), response.headers,
                                                response.notModified, response.networkTimeMs), 100L));
                            }
                        }
                    }
                    // Cache headers come from ForceCacheHttpHeaderParser.parseCacheHeaders with
                    // 100L, not from the server's headers.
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

    @Override
    public String getCacheKey() {
        // The user id is read each time Volley asks for the key. For example, a default key ending
        // in detail/5.json with user 7 becomes the same key with cache_key_current_user_id=7
        // appended as a query parameter, which Uri.Builder encodes.
        int currentUserId = Common.getInstance().getCurrentUserId();
        String defaultKey = super.getCacheKey();
        Uri parse = Uri.parse(defaultKey);
        Uri.Builder builder = parse.buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        return builder.toString();
    }
}
