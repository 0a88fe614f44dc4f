/*
 * Loads the student roster of a class with a GET to api/classes/students/{classId}.json, and can
 * merge the reply with the copy already cached. When the server sends a positive update_time with
 * is_sync 0, the cached JSON from getCachedJson gets the new update_time and is_sync written into
 * it, and that merged object is parsed again and cached in place of the network body. Otherwise,
 * or when nothing is cached, the network reply is used as it is. On either path, each student
 * Contact gets type 2, the class id, the current user id, and its student id and name copied into
 * id and screen name. getCacheKey adds the current user id to the key.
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
import net.pellato.android.duxue.entity.response.ApiClassesStudentsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 花名册的接口
 */
public class ApiClassesStudentsRequest extends InterfaceRequest<ApiClassesStudentsResponse> {

    private final static String TAG = ApiClassesStudentsRequest.class.getSimpleName();

    /**
     * Copied onto each student Contact during parsing.
     */
    private int classId;

    /**
     * Read at construction. It stamps the contacts and also splits the cache key per user in
     * getCacheKey.
     */
    private int currentUserId;

    public ApiClassesStudentsRequest(int classId, ResponseListener<ApiClassesStudentsResponse> listener) {
        super(Method.GET, "api/classes/students/%s.json", null, listener, classId);

        this.classId = classId;

        // 添加用户id缓存 cacheKey2
        currentUserId = Common.getInstance().getCurrentUserId();
    }

    // 分析输入数据
    @Override
    protected Response<ApiClassesStudentsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiClassesStudentsResponse responseData = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiClassesStudentsResponse> jsonObj = new JsonUtil<ApiClassesStudentsResponse>();

                responseData = jsonObj.parseObject(jsonString, ApiClassesStudentsResponse.class.getName());
            }

            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    return Response.error(error);
                }

                // 如果有更新时间数据，并且is_sync=0(需要使用到缓存的数据), 则合并数据
                if (responseData.getUpdateTime() > 0 && responseData.getIsSync() == 0) {
                    // On this path only the cached copy supplies the students; the network body
                    // adds only update_time and is_sync.
                    JSONObject cacheJ = getCachedJson();

                    // With no cached copy the branch falls through, and the network reply is
                    // stamped and returned below.
                    if (cacheJ != null) {
                        Logger.i(cacheJ.toString());

                        try {
                            // 添加更新时间新的值
                            cacheJ.put("update_time", responseData.getUpdateTime());
                            cacheJ.put("is_sync", responseData.getIsSync());

                            // A new NetworkResponse wraps the merged bytes with the original
                            // status and headers, so the cache headers at the return are computed
                            // from the merged body rather than the network one.
                            NetworkResponse newNR = new NetworkResponse(response.statusCode, cacheJ.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            JsonUtil<ApiClassesStudentsResponse> jsonObj = new JsonUtil<ApiClassesStudentsResponse>();

                            // Parsing again produces new Contact objects, so the stamping loop is
                            // repeated here rather than relying on the one below.
                            responseData = jsonObj.parseObject(cacheJ.toString(), ApiClassesStudentsResponse.class.getName());

                            // 输入的数据，设置一些缺省值
                            if (responseData.getStudents() != null && responseData.getStudents().size() > 0) {
                                for (Contact contact : responseData.getStudents()) {
                                    // 增加type
                                    contact.setType(2);
                                    // 增加class id
                                    contact.setClassId(classId);
                                    // 增加当前用户id
                                    contact.setCurrentUserId(currentUserId);
                                    // The student id and name are also copied into the generic id
                                    // and screen-name fields of each Contact.
                                    contact.setId(contact.getStudentId());
                                    contact.setScreenName(contact.getStudentName());
                                }
                            }

                            return Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(newNR, 100));

                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // getBytes with "utf-8" can throw UnsupportedEncodingException, which
                            // the outer catch turns into a ParseError.
                            NetworkResponse newNR = new NetworkResponse(response.statusCode, cacheJ.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            // 通过自定义的parser设置缓存头
                            return Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(newNR, 100));
                        }
                    }

                    // cache data is null, only return network json data
                }

                // 输入的数据，设置一些缺省值
                if (responseData.getStudents() != null && responseData.getStudents().size() > 0) {
                    // Same stamping as on the merge path, applied here to the network reply.
                    for (Contact contact : responseData.getStudents()) {
                        // 增加type
                        contact.setType(2);
                        // 增加class id
                        contact.setClassId(classId);
                        // 增加当前用户id
                        contact.setCurrentUserId(currentUserId);
                        contact.setId(contact.getStudentId());
                        contact.setScreenName(contact.getStudentName());
                    }
                }

            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

            // Reached when no merge happened: either the reply did not ask for one or the cache
            // was empty.
            return Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    // 要区别对待，班级id相同，用户id不同的问题
    @Override
    public String getCacheKey() {
        // Whatever key the parent class builds is parsed as a Uri so that a query parameter can be
        // appended to it.
        Uri parse = Uri.parse(super.getCacheKey());

        Uri.Builder builder = parse.buildUpon();

        // For user 9 this appends ?cache_key_current_user_id=9, or &cache_key_current_user_id=9 if
        // the key already has a query.
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));

        return builder.toString();
    }
}
