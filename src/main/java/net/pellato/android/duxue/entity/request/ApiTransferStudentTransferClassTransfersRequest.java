/*
 * Fetches the students that can be moved into a class with a GET to
 * api/transfer/student_transfer/class_transfers.json. RequestUtil.classTimestampParams builds the
 * parameters from the class id. parseNetworkResponse parses the reply into
 * ClassesShowSchoolTeacherTransferListResponse and applies checkError. It may also merge the reply
 * into the inherited getCachedJson: if the reply has a positive update time and is_sync is 0, the
 * cached JSON gets the new update_time and is_sync. The merged JSON is then parsed again and
 * returned, with its cache entry built from the merged bytes.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级可以转入的学生
 */
public class ApiTransferStudentTransferClassTransfersRequest extends InterfaceRequest<ClassesShowSchoolTeacherTransferListResponse> {

    private final static String logTag = ApiTransferStudentTransferClassTransfersRequest.class.getSimpleName();


    public ApiTransferStudentTransferClassTransfersRequest(int classesId, ResponseListener<ClassesShowSchoolTeacherTransferListResponse> responseListener) {
        // classesId is forwarded unchecked to RequestUtil.classTimestampParams.
        super(Method.GET, "api/transfer/student_transfer/class_transfers.json", RequestUtil.classTimestampParams(classesId), responseListener);
    }

    @Override
    protected Response<ClassesShowSchoolTeacherTransferListResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The body is logged through LogUtil.info with this class's tag.
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowSchoolTeacherTransferListResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ClassesShowSchoolTeacherTransferListResponse> jsonUtil = new JsonUtil<>();
                response = jsonUtil.parseObject(jsonString, ClassesShowSchoolTeacherTransferListResponse.class.getName());
            }
            if (response != null) {
                // checkError runs before any merge, so an error reply never touches the cached
                // JSON.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }

                //merge to cache
                if (response.getUpdateTime() > 0 && response.getIsSync() == 0) {
                    // The merge happens only when getUpdateTime() is above 0 and getIsSync() is 0.
                    // For example, update_time 1700 with is_sync 0 merges, while is_sync 1 or
                    // update_time 0 skips straight to the plain success below.
                    JSONObject cachedJson = getCachedJson();
                    // When getCachedJson returns null, nothing is merged and the freshly parsed
                    // response is returned unchanged.
                    if (cachedJson != null) {

                        try {

                            // Only update_time and is_sync are copied into the cached object, so
                            // every other cached field keeps its old value. For example, a cached
                            // update_time of 1500 becomes 1700.
                            cachedJson.put("update_time", response.getUpdateTime());
                            cachedJson.put("is_sync", response.getIsSync());

                            // A new NetworkResponse keeps the status, headers, notModified flag
                            // and timing of the real reply but carries the merged JSON bytes.
                            // getBytes("utf-8") can throw UnsupportedEncodingException, which the
                            // outer catch handles.
                            NetworkResponse res = new NetworkResponse(networkResponse.statusCode, cachedJson.toString().getBytes("utf-8"),
                                    networkResponse.headers, networkResponse.notModified, networkResponse.networkTimeMs);

                            // The merged JSON replaces the parsed reply, so the caller receives
                            // the cached data with the new sync fields, not the server's body.
                            response = new JsonUtil<ClassesShowSchoolTeacherTransferListResponse>().parseObject(cachedJson.toString(),
                                    ClassesShowSchoolTeacherTransferListResponse.class.getName());

                            // The cache entry is built from res, so ForceCacheHttpHeaderParser is
                            // handed the merged bytes along with the value 100L.
                            return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(res, 100L));

                        } catch (JSONException e1) {
                            // A JSONException from either put is logged, and the method falls
                            // through to the final return.
                            Logger.e(e1,"parseNetworkResponse");

                            // On that path networkResponse is rebuilt around the cached JSON, so
                            // the cache entry at the final return gets those bytes while the
                            // response object stays the one parsed from the server.
                            networkResponse = new NetworkResponse(networkResponse.statusCode, cachedJson.toString().getBytes("utf-8"),
                                    networkResponse.headers, networkResponse.notModified, networkResponse.networkTimeMs);
                        }
                    }
                }

                // Reached when no merge is attempted, when the cache is null, or after a
                // JSONException.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
