/*
 * Posts a request to change the account's login name and parses the JSON reply into a
 * ResultResponse. parseNetworkResponse decodes the body as UTF-8. An empty or unparseable body
 * becomes a ParseError, a reply rejected by checkError becomes that CustomError, and anything else
 * is a success.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 变更登入账号
 */
public class ApiUsersLoginNameRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ApiUsersLoginNameRequest.class.getSimpleName();

    /**
     * The old name, password, new name and verify code all go into the POST parameters.
     */
    public ApiUsersLoginNameRequest(String oldLoginName,String password, String newLoginName, String verifyCode,
                                    ResponseListener<ResultResponse> listener) {
        // RequestUtil.loginNameChangeParams receives the four values in the order the constructor
        // takes them.
        super(Request.Method.POST, "api/users/login_name.json",
                RequestUtil.loginNameChangeParams(oldLoginName, password, newLoginName, verifyCode), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> volleyResponse;
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse responseData = null;
            // An empty body leaves responseData null, which ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }

            if (responseData != null) {
                // checkError sees only a parsed object, so a server-side refusal arrives as its
                // CustomError rather than a ParseError.
                CustomError error = checkError(responseData);
                if (error != null) {
                    volleyResponse = Response.error(error);
                } else {
                    // Unlike the other requests here, caching uses Volley's standard
                    // HttpHeaderParser, so the cache entry follows the reply's own cache headers
                    // rather than ForceCacheHttpHeaderParser.
                    volleyResponse = Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));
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
