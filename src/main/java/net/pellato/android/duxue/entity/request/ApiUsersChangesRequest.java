/*
 * Fetches the changed users of one class with a GET request and turns the JSON reply into a
 * UsersChangeUserInfoResponse for Volley. The constructor fixes the class id and reads the current
 * user id once. When the reply has a positive update_time and is_sync 0, parseNetworkResponse
 * rebuilds the result from the cached JSON with just those two fields refreshed; otherwise it uses
 * the server's own body. Contacts in the result are stamped with the class id and user id before
 * delivery. getCacheKey adds the user id so that different users never share a cache entry.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;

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
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.UsersChangeUserInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息更新
 */
public class ApiUsersChangesRequest extends InterfaceRequest<UsersChangeUserInfoResponse>{

    private static final String TAG = ApiUsersChangesRequest.class.getSimpleName();

    /**
     * Stamped onto each returned Contact and also passed to RequestUtil.classUpdateIntParams to
     * build the query.
     */
    private int classId;
    /**
     * Captured at construction, not at parse time, so the contacts and the cache key keep the user
     * who made the request even if the current user changes before the reply arrives.
     */
    private int currentUserId;

    public ApiUsersChangesRequest(int classId, ResponseListener<UsersChangeUserInfoResponse> listener) {
        super(Request.Method.GET, "api/users/changes.json", RequestUtil.classUpdateIntParams(classId), listener);
        this.classId = classId;
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }

    /**
     * Runs on Volley's worker thread for each reply. It yields a ParseError for an undecodable,
     * empty or unparseable body, the CustomError from checkError for a server-side error, and
     * otherwise a success whose cache entry comes from ForceCacheHttpHeaderParser with 100L.
     */
    @Override
    protected Response<UsersChangeUserInfoResponse> parseNetworkResponse(NetworkResponse response) {

        Response<UsersChangeUserInfoResponse> volleyResponse;

        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            UsersChangeUserInfoResponse responseData = null;
            // An empty body skips parsing, leaving responseData null so the ParseError branch
            // below is taken.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersChangeUserInfoResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, UsersChangeUserInfoResponse.class.getName());
            }

            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    volleyResponse = Response.error(error);
                } else {
                    // is_sync为0时，使用缓存的数据，并更新其中的update_time和is_sync
                    if (
                            responseData.getUpdateTime() > 0
                                    &&
                                    responseData.getIsSync() == 0
                            ) {

                        // getCachedJson is inherited; when it returns null the code falls through
                        // and delivers the server's own reply instead.
                        JSONObject jsonObjectResponse = getCachedJson(); // 获取缓存JSON
                        if (jsonObjectResponse != null) {

                            // 更新update time && is sync字段
                            try {
                                // Only these two fields are overwritten and the users come from
                                // the cache. For example, a reply with update_time 1500 and
                                // is_sync 0 over a cached body with update_time 1200 delivers the
                                // cached users with update_time 1500 and is_sync 0.
                                jsonObjectResponse.put("update_time", responseData.getUpdateTime());
                                jsonObjectResponse.put("is_sync", responseData.getIsSync());

                                // The merged JSON bytes replace the network body for the cache
                                // entry, while the status, headers and timing of the real reply
                                // are kept.
                                NetworkResponse cacheNetworkResponse = new NetworkResponse(response.statusCode,
                                        jsonObjectResponse.toString().getBytes("utf-8"), response.headers,
                                        response.notModified, response.networkTimeMs);
                                // 获取缓存的数据，并转换成对应的数据结构
                                volleyResponse = Response
                                        .success((new JsonUtil<UsersChangeUserInfoResponse>())
                                                        .parseObject(jsonObjectResponse.toString(),
                                                                UsersChangeUserInfoResponse.class.getName()),
                                                ForceCacheHttpHeaderParser.parseCacheHeaders(cacheNetworkResponse,
                                                        100L));
                                // The cached JSON is parsed into new objects, so the stamping
                                // applied to responseData further down would not reach them; they
                                // are stamped here instead.
                                if (volleyResponse.result.getUsers() != null && volleyResponse.result.getUsers().size() > 0) {
                                    for (Contact item : volleyResponse.result.getUsers()) {
                                        item.setClassId(this.classId);
                                        item.setCurrentUserId(this.currentUserId);
                                    }
                                }

                                // Returning early skips the generic stamping and success path
                                // below.
                                return volleyResponse;
                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");

                                // If writing the fields fails, the server's parsed reply is
                                // delivered, and its cache entry is built from the cached JSON as
                                // it stands.
                                volleyResponse = Response
                                        .success(responseData,
                                                ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode,
                                                                jsonObjectResponse.toString().getBytes("utf-8"), response.headers,
                                                                response.notModified, response.networkTimeMs),
                                                        100L));

                                return volleyResponse;
                            }

                        }
                    }

                    // 设置班级id给联系人
                    if (responseData.getUsers() != null && responseData.getUsers().size() > 0) {
                        // Reached when update_time is not positive, is_sync is not 0, or no cached
                        // JSON exists; a null or empty user list is left as is.
                        for (Contact item : responseData.getUsers()) {
                            item.setClassId(this.classId);
                            item.setCurrentUserId(this.currentUserId);
                        }
                    }

                    volleyResponse = Response.success(responseData,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response,
                                    100L));
                }
            } else {
                volleyResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // Both UTF-8 conversions sit inside this try, so an unsupported charset on either the
            // reply or the rebuilt cache body ends here as a ParseError.
            Logger.e("parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            volleyResponse = Response.error(new ParseError(e));
        }

        return volleyResponse;
    }

    // cache key加入用户ID标识
    @Override
    public String getCacheKey() {
        // super key
        Uri uri = Uri.parse(super.getCacheKey());

        // 加入用户ID
        Uri.Builder builder = uri.buildUpon();
        // Uri.Builder appends this as an extra query pair, so the base key is kept. For user 7 the
        // key gains cache_key_current_user_id=7, and two users fetching the same class read
        // separate entries.
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));

        return builder.toString();
    }


}
