/*
 * Lists a student's school transfer records with a Volley GET and keeps the cached copy's sync
 * markers current. parseNetworkResponse parses the UTF-8 reply and lets the inherited checkError
 * turn it into a CustomError. When the server sends update_time above 0 with is_sync 0, it writes
 * only those two fields into the JSON from getCachedJson, re-parses it, and delivers that merged
 * copy with a cache entry built from it. When there is no cached copy, or the condition fails, the
 * server reply is delivered and cached as received.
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
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  转学信息
 *
 */
public class ClassesShowSchoolStudentTransferRequest extends InterfaceRequest<ClassesShowSchoolStudentTransferListResponse>{
    private static final String TAG = ClassesShowSchoolStudentTransferRequest.class.getSimpleName();


    public ClassesShowSchoolStudentTransferRequest(
            int studentId,
            final ResponseListener<ClassesShowSchoolStudentTransferListResponse> listener) {
        // The query comes from RequestUtil.studentTimestampParams; unlike the curriculum request,
        // this class does not override getCacheKey.
        super(Method.GET,
                "api/transfer/student_transfer/student_transfers.json",
                RequestUtil.studentTimestampParams(studentId),
                listener);
    }


    @Override
    protected Response<ClassesShowSchoolStudentTransferListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowSchoolStudentTransferListResponse> myResponse = null;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowSchoolStudentTransferListResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                respond = (ClassesShowSchoolStudentTransferListResponse)new JsonUtil<>().parseObject(jsonString,ClassesShowSchoolStudentTransferListResponse.class.getName());
            }
            if(respond != null){  //如果Json解析结果不为空
                CustomError customError = checkError(respond); //判断是否有错误
                if(customError != null){
                    //如有错误
                    myResponse = Response.error(customError);
                }else{
                    //如无错误

                    if(respond.getUpdateTime() > 0 && respond.getIsSync() == 0){ //如果服务器返回的数据updateTime大于0，并且isSync为0，则把缓存中的updateTime和isSync更新为返回值

                        JSONObject oldResponseJson = this.getCachedJson();
                        // When getCachedJson returns null, the merge is skipped and control falls
                        // through to the plain success below.
                        if(oldResponseJson != null){
                            try {
                                // For example, cached update_time 100 and is_sync 1, plus a reply
                                // with update_time 250 and is_sync 0, give a cached body whose
                                // other fields are unchanged and whose markers read 250 and 0.
                                oldResponseJson.put("update_time",respond.getUpdateTime());
                                oldResponseJson.put("is_sync",respond.getIsSync());

                                // Only the body changes; status, headers, notModified and network
                                // time come from the real reply.
                                NetworkResponse newNetworkResponse = new NetworkResponse(
                                        response.statusCode,
                                        oldResponseJson.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );
                                respond = (ClassesShowSchoolStudentTransferListResponse)new JsonUtil<>().parseObject(oldResponseJson.toString(),ClassesShowSchoolStudentTransferListResponse.class.getName());
                                // Returns early so the listener and the cache entry both see the
                                // merged record rather than the server's reply.
                                return Response.success(respond,ForceCacheHttpHeaderParser.parseCacheHeaders(newNetworkResponse,100));
                            }catch (JSONException je){
                                // The fallback still delivers the server-parsed respond, paired
                                // with a cache entry from the cached JSON as the failed put left
                                // it.
                                Logger.e(je, "parseNetworkResponse");
                                return  Response.success(respond,ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(
                                        response.statusCode,
                                        oldResponseJson.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                ),100));
                            }
                        }

                    }

                    // Plain path: the server reply is delivered and also used for the cache entry.
                    myResponse = Response.success(respond,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response,100));
                }
            }else{
                //如果Json解析结果为空
                myResponse = Response.error(
                        new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
                    + new String(response.data));
            myResponse = Response
                    .error(new ParseError(e) );
        }

        return myResponse;
    }
}
