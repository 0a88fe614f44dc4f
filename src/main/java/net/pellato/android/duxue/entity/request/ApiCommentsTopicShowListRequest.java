/*
 * Loads a page of comments for a topic with a GET to a fixed path. The topic id and paging values
 * go in as parameters from RequestUtil.topicPageParams rather than as path segments. The reply
 * becomes an ApiCommentsTopicShowListResponse through the shared steps: UTF-8 decode, Logger
 * output, JSON parse and checkError. It ends in success with a forced cache entry, or in an error
 * response.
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
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiCommentsTopicShowListResponse;

public class ApiCommentsTopicShowListRequest extends InterfaceRequest<ApiCommentsTopicShowListResponse> {
    private static final String TAG = ApiCommentsTopicShowListRequest.class.getSimpleName();

    public ApiCommentsTopicShowListRequest(int topicId, int page, int pageSize, ResponseListener<ApiCommentsTopicShowListResponse> responseL) {
        // topicId, page and pageSize reach topicPageParams in that order; the photo list request
        // puts the same kind of values into the path instead.
        super(Request.Method.GET, "api/comments/topic/show_list.json", RequestUtil.topicPageParams(topicId, page, pageSize), responseL);
    }

    @Override
    protected Response<ApiCommentsTopicShowListResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            Logger.i(jsonString);
            ApiCommentsTopicShowListResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ApiCommentsTopicShowListResponse>().parseObject(jsonString, ApiCommentsTopicShowListResponse.class.getName());
            }

            // A null obj covers both an empty body and a body the parser could not turn into the
            // response class, and both end in the same ParseError.
            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }
}
