/*
 * Loads a page of topics for an app from api/topic/show_list.json and parses the reply into
 * ApiTopicShowListResponse. parseNetworkResponse decodes the bytes as UTF-8, logs them through
 * Logger and parses them with JsonUtil. It sends Volley the CustomError from checkError when there
 * is one, and otherwise a success that carries a forced cache entry. An empty or unparsable body
 * becomes a ParseError.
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
import net.pellato.android.duxue.entity.response.ApiTopicShowListResponse;

/**
 * 获取通知
 */
public class ApiTopicShowListRequest extends InterfaceRequest<ApiTopicShowListResponse> {

    private final static String logTag = ApiTopicShowListRequest.class.getSimpleName();


    /**
     * Paging parameters come from RequestUtil.appPageParams(appId, page, pageSize). The request
     * is sent as POST, so they travel in the body rather than the URL.
     */
    public ApiTopicShowListRequest(int appId, int page, int pageSize, ResponseListener<ApiTopicShowListResponse> responseListener) {
        // The same RequestUtil.appPageParams helper is used by ApiTopicMyRequest, which passes 0
        // where this class passes appId.
        super(Method.POST, "api/topic/show_list.json", RequestUtil.appPageParams(appId, page, pageSize), responseListener);
    }

    @Override
    protected Response<ApiTopicShowListResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The raw JSON is logged at info level through Logger.
            Logger.i(jsonString);

            ApiTopicShowListResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // Parsing is skipped for an empty body, which leaves response null.
                response = (new JsonUtil<ApiTopicShowListResponse>()).parseObject(jsonString, ApiTopicShowListResponse.class.getName());
            }
            if (response != null) {
                // A non-null CustomError returned by checkError is passed to Volley instead of the
                // data.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // The success carries a cache entry that ForceCacheHttpHeaderParser builds from
                // the reply and the value 100L.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The bytes are decoded with the default charset for the warning, and the exception is
            // wrapped in a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
