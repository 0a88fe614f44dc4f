/*
 * Sends a favorites-by-topic call to api/favorites/topic.json, using whatever HTTP method the
 * caller chooses, with the topic id passed through RequestUtil.relateParams. The UTF-8 reply
 * becomes a ResultResponse. checkError decides between an error callback and a success, and a
 * success is cached through ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 收藏分类
 *
 */
public class ApiFavouriteTopicRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiFavouriteTopicRequest.class.getSimpleName();

    /**
     * method is handed to the superclass unchanged, so it must be one of Volley's Request.Method
     * constants; the same class serves whichever verb the caller passes.
     */
    public ApiFavouriteTopicRequest(int method, int topic_id, ResponseListener<ResultResponse> responseListener) {
        super(method, "api/favorites/topic.json", RequestUtil.relateParams(topic_id), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the raw body through Logger, without a tag.
            Logger.i(jsonString);

            ResultResponse reply = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                reply = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }

            // Empty or unmapped bodies leave reply null and end in the ParseError branch.
            if (reply != null) {
                CustomError error = checkError(reply);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Even this result-only reply is cached through ForceCacheHttpHeaderParser
                    // with 100. The fixed POST and DELETE requests use Volley's HttpHeaderParser
                    // instead.
                    result = Response.success(reply, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,"parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;

    }
}
