/*
 * Fetches one page of messages with a GET whose path is filled from the constructor arguments, and
 * converts the reply into an ApiYunduoMessagesResponse. parseNetworkResponse decodes the UTF-8
 * body, binds it with JsonUtil and lets checkError turn a failing result into a CustomError. For a
 * clean reply, update_time above zero together with is_sync of zero triggers a patch. The two
 * fields are written into the JSON from getCachedJson, which is rebound and cached in place of the
 * received body. Any other clean reply is cached as received, and each success goes through
 * ForceCacheHttpHeaderParser.parseCacheHeaders with the argument 100.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiYunduoMessagesResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息列表
 *
 */
public class ApiYunduoMessagesRequest extends InterfaceRequest<ApiYunduoMessagesResponse> {

    private static final String LOG_TAG = ApiYunduoMessagesRequest.class.getSimpleName();

    /**
     * The trailing arguments fill the path slots in order studentId, page, pageSize. For example, 5,
     * 2 and 20 give messages/5/2/20.json.
     */
    public ApiYunduoMessagesRequest(int studentId, int page, int pageSize,
                                    ResponseListener<ApiYunduoMessagesResponse> apiYunduoMessagesResponseListener) {
        // The parameter object is null, so the page position reaches the server only through the
        // path.
        super(Request.Method.GET,
                true,
                "api/yunduo/messages/%s/%s/%s.json",
                null,
                apiYunduoMessagesResponseListener,
                studentId, page, pageSize);
    }

    @Override
    protected Response<ApiYunduoMessagesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        // Only error paths assign this; each success path returns its own Response directly.
        Response<ApiYunduoMessagesResponse> response;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(LOG_TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiYunduoMessagesResponse bindingForm = null;
            // Empty text skips binding, which leaves bindingForm null, so the method ends with a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                Class<ApiYunduoMessagesResponse> cls = ApiYunduoMessagesResponse.class;
                JsonUtil<ApiYunduoMessagesResponse> jsonUtil = new JsonUtil<ApiYunduoMessagesResponse>();
                bindingForm = jsonUtil.parseObject(jsonString, cls.getName());
            }

            if (bindingForm != null) {
                CustomError customError = checkError(bindingForm);
                if (customError != null) {
                    response = Response.error(customError);
                } else {
                    // Both conditions must hold. An is_sync of 0 with an update_time of 0, or an
                    // update_time of 300 with an is_sync of 1, keeps the received body. A null
                    // from getCachedJson also skips the patch.
                    if (bindingForm.getUpdateTime() > 0 && bindingForm.getIsSync() == 0) {
                        //手动更新缓存数据.
                        JSONObject cacheJson = getCachedJson();
                        if (null != cacheJson) {
                            try {
                                cacheJson.put("update_time", bindingForm.getUpdateTime());
                                cacheJson.put("is_sync", bindingForm.getIsSync());

                                // Status, headers, notModified and timing are copied from the real
                                // reply, so the cache entry differs only in its body.
                                NetworkResponse cacheResponse = new NetworkResponse(networkResponse.statusCode
                                        , cacheJson.toString().getBytes("utf-8")
                                        , networkResponse.headers
                                        , networkResponse.notModified
                                        , networkResponse.networkTimeMs);

                                // Rebinding makes the delivered object match the cached bytes
                                // rather than the fresh reply.
                                bindingForm = (new JsonUtil<ApiYunduoMessagesResponse>())
                                        .parseObject(cacheJson.toString(), ApiYunduoMessagesResponse.class.getName());
                                Response cacheResponseResult = Response.success(bindingForm, ForceCacheHttpHeaderParser.parseCacheHeaders(cacheResponse, 100));

                                return cacheResponseResult;
                            } catch (JSONException e) {
                                // Reached if either put throws. The fallback that follows returns
                                // the object bound from the received body, yet caches the cached
                                // JSON in whatever state the puts left it.
                                Logger.e(e,"parseNetworkResponse");
                            }
                            //修改缓存出现异常情况,返回已生成数据.
                            Response responseResult = Response.success(bindingForm, ForceCacheHttpHeaderParser.parseCacheHeaders(new NetworkResponse(networkResponse.statusCode
                                    , cacheJson.toString().getBytes("utf-8")
                                    , networkResponse.headers
                                    , networkResponse.notModified
                                    , networkResponse.networkTimeMs), 100));

                            return responseResult;
                        }
                    }


                    // Used when the patch condition fails or no cached JSON exists; the received
                    // reply is cached as is.
                    Response responseResult = Response.success(bindingForm, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100));

                    return responseResult;
                }
            } else {
                response = Response.error(new ParseError( new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(LOG_TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }

        return response;
    }
}
