/*
 * Sends a praise for a topic comment to api/praises/topic_comment.json, using the HTTP method the
 * caller chooses, and reads back a generic ResultResponse. RequestUtil.relateObjectIdParams packs
 * the comment id into the request params before InterfaceRequest takes over. When the response
 * arrives, parseNetworkResponse decodes it as UTF-8, logs it through Logger and parses it with
 * JsonUtil. It then lets checkError turn a server-reported failure into a CustomError.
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
 * 话题评论点赞。
 */
public class ApiPraiseTopicCommentRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiPraiseTopicCommentRequest.class.getSimpleName();

    /**
     * The method is not fixed here, so the same class serves whichever Volley method constant the
     * caller passes in.
     */
    public ApiPraiseTopicCommentRequest(int method, int commentId,
                                        ResponseListener<ResultResponse> listener) {
        // commentId goes through relateObjectIdParams here, while the topic praise request builds its
        // params with relateParams.
        super(method, "api/praises/topic_comment.json", RequestUtil.relateObjectIdParams(commentId),
                listener);
    }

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
                    // Unlike the plain Volley HttpHeaderParser, the cache entry here comes from
                    // ForceCacheHttpHeaderParser, with 100L as its second argument.
                    result = Response.success(respond, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                // Reached when the body was empty or JsonUtil produced no object.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
