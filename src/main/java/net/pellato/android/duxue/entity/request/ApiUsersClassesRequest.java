/*
 * Requests the list of classes the user belongs to with a parameterless GET and parses the JSON
 * reply into an ApiUsersInitConfigResponse. parseNetworkResponse decodes the body as UTF-8. An
 * empty or unparseable body becomes a ParseError and a reply failing checkError becomes that
 * error; anything else is a success cached through ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;

/**
 * 用户所在班级列表获取
 */
public class ApiUsersClassesRequest extends InterfaceRequest<ApiUsersInitConfigResponse> {

    private static final String TAG = ApiUsersClassesRequest.class.getSimpleName();

    public ApiUsersClassesRequest(ResponseListener<ApiUsersInitConfigResponse> listener) {
        // The null parameter map means only the path identifies this request.
        super(Request.Method.GET, "api/users/classes.json", null, listener);
    }

    @Override
    protected Response<ApiUsersInitConfigResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersInitConfigResponse> volleyResponse;
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiUsersInitConfigResponse responseData = null;
            // An empty body leaves responseData null, which ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersInitConfigResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, ApiUsersInitConfigResponse.class.getName());
            }

            if (responseData != null) {
                // checkError runs only on a parsed object, which is how a server-reported error is
                // told apart from an unreadable body.
                CustomError error = checkError(responseData);
                if (error != null) {
                    volleyResponse = Response.error(error);
                } else {
                    // The cache entry is built by ForceCacheHttpHeaderParser from the reply with
                    // 100L, not by Volley's standard HttpHeaderParser.
                    volleyResponse = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                volleyResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unsupported; the raw bytes are then logged using the
            // platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            volleyResponse = Response.error(new ParseError(e));
        }

        return volleyResponse;
    }

}
