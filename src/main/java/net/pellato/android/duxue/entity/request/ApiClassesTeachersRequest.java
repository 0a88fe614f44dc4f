/*
 * Fetches the teachers of one class with a GET and turns the JSON reply into an
 * ApiClassesTeachersResponse whose Contact entries are tagged with type 1, the class id and a user
 * id read at construction. parseNetworkResponse decodes the body, screens it with checkError, and,
 * when the reply has a positive update time with is_sync 0 and getCachedJson gives a body, builds
 * the result from that cached JSON instead. getCacheKey adds the same user id to the cache key, so
 * each user id gets its own cache entry.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiClassesTeachersResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClassesTeachersRequest extends InterfaceRequest<ApiClassesTeachersResponse> {
    private static final String logTag = ApiClassesTeachersRequest.class.getSimpleName();
    /**
     * Stamped on each Contact of the reply; the constructor also passes it after the listener,
     * where it fills the path's single %s.
     */
    private int classId;// 班级id
    /**
     * Read once from Common at construction, so the contacts and the cache key carry the user
     * current when the request was built, not when the reply arrives.
     */
    private int currentUserId;

    public ApiClassesTeachersRequest(int classId, ResponseListener<ApiClassesTeachersResponse> listener) {
        super(Method.GET, "api/classes/teachers/%s.json", null, listener, classId);

        this.classId = classId;
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    protected Response<ApiClassesTeachersResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The String constructor taking a charset name declares UnsupportedEncodingException,
            // which the outer catch turns into a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ApiClassesTeachersResponse resp = null;
            // TextUtils.isEmpty is true for null or zero length, so an empty body leaves resp null
            // and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<ApiClassesTeachersResponse>().parseObject(jsonString, ApiClassesTeachersResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError from checkError goes to the error path instead of the data.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            // Not synced: serve the cached data with the new update time instead of the server's
            if (resp.getUpdateTime() > 0 && resp.getIsSync() == 0) {
                // When getCachedJson returns null the branch is skipped and the server's reply
                // goes through the normal tagging below.
                JSONObject jsonObject = getCachedJson();
                if (jsonObject != null) {
                    try {
                        // Only these two keys are overwritten, so the cached teacher list is kept:
                        // a reply with update_time 1500 and is_sync 0 yields the cached list
                        // carrying update_time 1500.
                        jsonObject.put("update_time", resp.getUpdateTime());
                        jsonObject.put("is_sync", resp.getIsSync());

                        // The merged JSON is wrapped with the server's status, headers and timing,
                        // so the cache entry built from it holds the merged body rather than the
                        // server's.
                        NetworkResponse netResp = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                        // Re-parsed from the merged text so the returned object matches what is
                        // cached.
                        resp = new JsonUtil<ApiClassesTeachersResponse>().parseObject(jsonObject.toString(), ApiClassesTeachersResponse.class.getName());
                        if (resp.getTeachers() != null && resp.getTeachers().size() > 0) {
                            for (Contact item : resp.getTeachers()) {
                                item.setType(1);
                                item.setClassId(classId);
                                item.setCurrentUserId(currentUserId);
                            }
                        }

                        return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(netResp, 100L));
                    } catch (JSONException e) {
                        Logger.e(e, "parseNetworkResponse");

                        // Here resp is still the object parsed from the server, and the cache
                        // entry is built from jsonObject as it stands after the failed put.
                        NetworkResponse netResp = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                        return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(netResp, 100L));
                    }
                }
            }
            // Same tagging as the cached branch; a null or empty list is left as is.
            if (resp.getTeachers() != null && resp.getTeachers().size() > 0) {
                for (Contact item : resp.getTeachers()) {
                    item.setType(1);
                    item.setClassId(classId);
                    item.setCurrentUserId(currentUserId);
                }
            }
            return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // A key K with no query becomes K?cache_key_current_user_id=12 for user 12, so two users
        // asking for the same class use separate entries.
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));

        return builder.toString();
    }
}
