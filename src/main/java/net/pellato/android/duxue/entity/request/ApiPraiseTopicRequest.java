/*
 * Praises a topic through api/praises/topic.json and parses the reply into a ResultResponse. The
 * constructor turns the topic id into params with RequestUtil.relateParams and passes the caller's
 * HTTP method to InterfaceRequest unchanged. parseNetworkResponse decodes the body as UTF-8, logs
 * it with Logger and parses it with JsonUtil. When parsing gives an object, checkError decides
 * between an error and a success.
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
 * 话题点赞。
 */
public class ApiPraiseTopicRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiPraiseTopicRequest.class.getSimpleName();

    /**
     * The caller picks the method. topicId goes through relateParams, not the relateObjectIdParams
     * used by the comment praise request.
     */
    public ApiPraiseTopicRequest(int method, int topicId, ResponseListener<ResultResponse> listener) {
        super(method, "api/praises/topic.json", RequestUtil.relateParams(topicId), listener);
    }

    /**
     * Returns a ParseError for an empty or unparsed body, the CustomError from checkError when it
     * reports one, and a success otherwise.
     */
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            Logger.i(jsonString);

            ResultResponse respond = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();

                respond = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }

            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The cache entry is built by ForceCacheHttpHeaderParser with 100L rather than
                    // by Volley's own header parser.
                    result = Response.success(respond, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected in practice.
            // If it does run, it logs the body decoded with the default charset and reports a
            // ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
