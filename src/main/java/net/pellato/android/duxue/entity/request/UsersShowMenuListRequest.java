/*
 * Builds a GET request for "users/show_menu_list.honggu" and turns the response body into a
 * UsersShowMenuListResponse. parseNetworkResponse decodes the bytes as UTF-8, parses them with
 * JsonUtil and passes the result to the inherited checkError, which turns a server-reported
 * failure into an error response. Otherwise it returns success with cache headers from
 * ForceCacheHttpHeaderParser. When the reply has a positive update time and an is_sync of 0, the
 * JSON from the inherited getCachedJson gets the new update_time and is_sync written into it, and
 * that merged object is delivered instead of the short reply. getCacheKey adds the current user id
 * from Common, so cached entries differ per logged-in user.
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
import net.pellato.android.duxue.entity.response.UsersShowMenuListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersShowMenuListRequest extends InterfaceRequest<UsersShowMenuListResponse> {
    private static final String logTag = UsersShowMenuListRequest.class.getSimpleName();

    /**
     * Only the user id and the access token go into the params, so the cache key is told apart
     * per user in getCacheKey instead.
     */
    public UsersShowMenuListRequest(int userId, ResponseListener<UsersShowMenuListResponse> listener) {
        super(Method.GET, "users/show_menu_list.honggu", RequestUtil.userTokenParams(userId), listener);
    }

    @Override
    protected Response<UsersShowMenuListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowMenuListResponse> result = null;
        try {
            // Each branch below sets result, and an encoding failure is turned into a ParseError
            // by the catch at the end.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowMenuListResponse responseData = null;
            // An empty body skips parsing, so responseData stays null and the reply ends as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowMenuListResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, UsersShowMenuListResponse.class.getName());
            }
            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // For example, update_time 1500 with is_sync 0 takes the merge path, while
                    // is_sync 1 or update_time 0 caches the reply unchanged at the last success
                    // call.
                    if (responseData.getUpdateTime() > 0 && responseData.getIsSync() == 0) {
                        // Merge the new sync state into the cached data and cache that instead
                        JSONObject dataJson = getCachedJson();
                        // With no cached JSON, control drops to the last success call and the
                        // reply is cached as it came from the server.
                        if (dataJson != null) {
                            try {
                                dataJson.put("update_time", responseData.getUpdateTime());
                                dataJson.put("is_sync", responseData.getIsSync());
                                // The rebuilt response keeps the real status, headers, notModified
                                // flag and timing but carries the merged body, so the header
                                // parser sees the merged JSON instead of the server's bytes.
                                NetworkResponse networkResponse = new NetworkResponse(response.statusCode, dataJson.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs);
                                JsonUtil<UsersShowMenuListResponse> jsonUtil = new JsonUtil<>();
                                // The merged JSON is parsed again so the listener gets the full
                                // cached data with the new sync fields, not the short sync-only
                                // reply.
                                responseData = jsonUtil.parseObject(dataJson.toString(), UsersShowMenuListResponse.class.getName());
                                result = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
                                // The early return skips the final success call, which would cache
                                // the unmerged reply.
                                return result;
                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");
                                result = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode, dataJson.toString().getBytes("utf-8"),
                                        response.headers, response.notModified, response.networkTimeMs), 100L));
                                return result;
                            }
                        }
                    }
                    result = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset, because UTF-8 decoding
            // failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public String getCacheKey() {
        // The key uses the user currently logged in according to Common, not the userId passed to
        // the constructor.
        int currentUserId = Common.getInstance().getCurrentUserId();
        Uri.Builder uriBuilder = Uri.parse(super.getCacheKey()).buildUpon();
        // For a current user id of 42, the inherited key gains the query parameter
        // cache_key_current_user_id=42.
        uriBuilder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        return uriBuilder.toString();
    }
}
