/*
 * Fetches a class's curriculum with a Volley GET and keeps the locally cached copy's sync markers
 * in step with the server. getCacheKey makes the cache entry specific to the signed-in user.
 * parseNetworkResponse parses the reply and checks it with the inherited checkError. When the
 * server reports an update time without marking the data synced, it merges only update_time and
 * is_sync into the previously cached JSON from getCachedJson, and delivers that merged copy
 * instead. Each outcome reaches Volley as a parsed response or an error.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassCurriculumResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesShowClassCurriculumRequest extends InterfaceRequest<ClassesShowClassCurriculumResponse>{
    private static final String TAG = ClassesShowClassCurriculumRequest.class.getSimpleName();


    public ClassesShowClassCurriculumRequest(
            int classId,
            final ResponseListener<ClassesShowClassCurriculumResponse> listener) {
        super(Method.GET,
                "api/classes/class_curriculum.json",
                RequestUtil.classUpdateParams(classId),
                listener);
    }

    @Override
    public String getCacheKey(){
        int userId = Common.getInstance().getCurrentUserId();
        String orignalUrl = super.getCacheKey();
        Uri.Builder builder = Uri.parse(orignalUrl).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(userId));
        return builder.toString();
    }


    @Override
    protected Response<ClassesShowClassCurriculumResponse> parseNetworkResponse(NetworkResponse response) {

        Response<ClassesShowClassCurriculumResponse> myResponse;

        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);
            ClassesShowClassCurriculumResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                respond = (ClassesShowClassCurriculumResponse)new JsonUtil<>().parseObject(jsonString, ClassesShowClassCurriculumResponse.class.getName());
            }
            if (respond != null){  //如果Json解析结果不为空
                CustomError customError = checkError(respond); //判断是否有错误
                if (customError != null){
                    //如有错误
                    myResponse = Response.error(customError);
                } else {
                    //如无错误

                    if(respond.getUpdateTime() > 0 && respond.getIsSync() == 0) { //如果服务器返回的数据updateTime大于0，并且isSync为0，则把缓存中的updateTime和isSync更新为返回值

                        // For example, a cached body with update_time 100 and is_sync 1, plus a
                        // reply with update_time 200 and is_sync 0, yields the cached body with
                        // update_time 200 and is_sync 0.
                        JSONObject oldResponseJson = this.getCachedJson();
                        if (oldResponseJson != null){
                            try {
                                oldResponseJson.put("update_time", respond.getUpdateTime());
                                oldResponseJson.put("is_sync", respond.getIsSync());

                                // Only the body is replaced; status, headers, notModified and
                                // network time come from the real reply. The cache entry derived
                                // below therefore stores the old body with the new markers.
                                NetworkResponse newNetworkResponse = new NetworkResponse(
                                        response.statusCode,
                                        oldResponseJson.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );
                                // Re-parses the merged JSON so the object handed to the listener
                                // matches what gets cached, not the server's reply.
                                respond = (ClassesShowClassCurriculumResponse) new JsonUtil<>().parseObject(oldResponseJson.toString(), ClassesShowClassCurriculumResponse.class.getName());

                                return Response.success(respond,ForceCacheHttpHeaderParser.parseCacheHeaders(newNetworkResponse,100));
                            }catch (JSONException je){
                                // If the merge throws, the listener still gets the server's parsed
                                // reply, while the cache entry is built from the cached JSON in
                                // whatever state the put left it.
                                Logger.e(je,"parseNetworkResponse");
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

                    // Reached when the sync condition fails or no cached JSON exists; the server
                    // reply is both delivered and used for the cache entry.
                    myResponse = Response.success(respond,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response,100));
                }
            } else {
                //如果Json解析结果为空
                myResponse = Response.error(
                        new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch ( UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            myResponse = Response.error(new ParseError(e));
        }
        return  myResponse;
    }
}
