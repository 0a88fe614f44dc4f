/*
 * Reads one student's health record with a GET. The user id goes in the path and the class id goes
 * through RequestUtil.optionalClassParams. The reply is parsed into a
 * UsersShowStudentHealthRecordResponse, and successes get a cache entry from
 * ForceCacheHttpHeaderParser. getCacheKey adds the current user's id to the key Volley uses to
 * store and look up that entry, so both use a per-user key. With the single slot filled, userId 9
 * gives api/student/healthrecord/9.json.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;

/**
 * Holds no instance state; the current user id for the cache key is read each time getCacheKey
 * runs.
 */
public class ApiStudentHealthrecordRequest extends InterfaceRequest<UsersShowStudentHealthRecordResponse> {
    private static final String TAG = ApiStudentHealthrecordRequest.class.getSimpleName();

    public ApiStudentHealthrecordRequest(int userId, int classId, ResponseListener<UsersShowStudentHealthRecordResponse> listener) {
        // userId fills the path slot, while classId is handed to optionalClassParams.
        super(Method.GET, "api/student/healthrecord/%s.json", RequestUtil.optionalClassParams(classId), listener, new int[]{userId});
    }

    @Override
    protected Response<UsersShowStudentHealthRecordResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowStudentHealthRecordResponse> result;
        try {
            // Logs the full reply at info level.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);


            UsersShowStudentHealthRecordResponse parsedObject = null;
            // An empty reply skips parsing and is reported as a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<UsersShowStudentHealthRecordResponse>();
                parsedObject = (UsersShowStudentHealthRecordResponse) jsonUtil.parseObject(jsonString, UsersShowStudentHealthRecordResponse.class.getName());
            }

            if (parsedObject != null) {
                // A parsed record that checkError flags is returned as that CustomError.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Successful records are stored with forced cache data, which is why the
                    // per-user cache key below matters. Without it, one account's cached record
                    // could answer another account's lookup for the same path.
                    result = Response.success(parsedObject, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100l));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The warning decodes the body again with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    // Adds the current user's id so that each user gets a separate cache key
    @Override
    public String getCacheKey() {
        // Whatever super.getCacheKey() returns is extended, not replaced, so any query it already has is
        // kept.
        String url = super.getCacheKey();
        // Parsing into a Uri lets the builder add a parameter without hand-joining strings.
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();
        // appendQueryParameter encodes the value and adds it after any existing query. For
        // example, a key ending in /9.json with current user 42 becomes
        // /9.json?cache_key_current_user_id=42, and one ending in ?a=1 becomes
        // ?a=1&cache_key_current_user_id=42.
        uriBuilder.appendQueryParameter("cache_key_current_user_id", String.valueOf(
                Common.getInstance().getCurrentUserId()));
        return uriBuilder.toString();
    }
}
