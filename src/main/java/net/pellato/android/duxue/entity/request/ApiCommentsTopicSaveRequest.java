/*
 * Saves a reply on a topic and parses the reply as an ApiCommentsTopicSaveResponse. It POSTs the
 * topic id, content and foreignId, packed by RequestUtil.topicReplyParams. The parse method
 * decodes the body as UTF-8, logs it, converts it to the response object and checks it with the
 * inherited checkError. It returns success with a ForceCacheHttpHeaderParser cache entry, or an
 * error.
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
import net.pellato.android.duxue.entity.response.ApiCommentsTopicSaveResponse;

public class ApiCommentsTopicSaveRequest extends InterfaceRequest<ApiCommentsTopicSaveResponse> {
    private static final String TAG = ApiCommentsTopicSaveRequest.class.getSimpleName();

    /**
     * The argument order here is topicId, content, foreignId, while the photo add request takes
     * foreignId before content; callers must follow each signature as written.
     */
    public ApiCommentsTopicSaveRequest(int topicId, String content, int foreignId, ResponseListener<ApiCommentsTopicSaveResponse> responseL) {
        super(Request.Method.POST, "api/comments/topic/save.json", RequestUtil.topicReplyParams(topicId, content, foreignId), responseL);
    }

    @Override
    protected Response<ApiCommentsTopicSaveResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            Logger.i(jsonString);
            ApiCommentsTopicSaveResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ApiCommentsTopicSaveResponse>().parseObject(jsonString, ApiCommentsTopicSaveResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    // Success comes only when parsing produced an object and checkError found
                    // nothing; the cache entry uses the same helper and value 100 as the other
                    // comment requests.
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
