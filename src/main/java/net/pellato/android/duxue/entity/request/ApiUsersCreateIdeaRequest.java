/*
 * Posts a user's idea text to the create-idea endpoint and turns the JSON reply into an
 * ApiUsersCreateIdeaResponse. The POST parameters come from RequestUtil.detailParams.
 * parseNetworkResponse decodes the body as UTF-8 and yields a ParseError for an empty or
 * unparseable body, or the CustomError from checkError when the reply reports one. Any other reply
 * is a success with a cache entry from ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersCreateIdeaResponse;

/**
 * 提交创意
 */
public class ApiUsersCreateIdeaRequest extends InterfaceRequest<ApiUsersCreateIdeaResponse> {

    private static final String TAG = ApiUsersCreateIdeaRequest.class.getSimpleName();

    public ApiUsersCreateIdeaRequest(String idea, ResponseListener<ApiUsersCreateIdeaResponse> listener) {
        super(Request.Method.POST, "api/users/create_idea.json", RequestUtil.detailParams(idea), listener);
    }

    @Override
    protected Response<ApiUsersCreateIdeaResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersCreateIdeaResponse> volleyResponse;
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiUsersCreateIdeaResponse responseData = null;
            // JsonUtil is called only for a non-empty body; otherwise responseData stays null and
            // the ParseError branch is taken.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersCreateIdeaResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, ApiUsersCreateIdeaResponse.class.getName());
            }

            if (responseData != null) {
                // Checking only a parsed object keeps a server-reported error separate from an
                // unreadable reply.
                CustomError error = checkError(responseData);
                if (error != null) {
                    volleyResponse = Response.error(error);
                } else {
                    // Even for this POST, the success carries a cache entry built with 100L by
                    // ForceCacheHttpHeaderParser.
                    volleyResponse = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                volleyResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unsupported; the raw bytes are logged in the platform
            // default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            volleyResponse = Response.error(new ParseError(e));
        }

        return volleyResponse;
    }


}
