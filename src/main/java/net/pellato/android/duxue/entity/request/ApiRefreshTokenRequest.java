/*
 * Exchanges a refresh token for new credentials. It POSTs RequestUtil.refreshTokenParams() and
 * parses the reply as an ApiUsersSignInResponse, the same type a sign-in reply uses. Parsing
 * follows the shared steps: UTF-8 decode, JSON parse, checkError, then a Volley success or error.
 * Cache data for a success is taken from the server's headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;

public class ApiRefreshTokenRequest extends InterfaceRequest<ApiUsersSignInResponse> {
    private static final String TAG = ApiRefreshTokenRequest.class.getSimpleName();

    public ApiRefreshTokenRequest(ResponseListener<ApiUsersSignInResponse> listener) {
        // Passes a fifth argument, true, which the other constructors shown here do not pass. Its
        // effect is decided by InterfaceRequest.
        super(Method.POST, "api/oauth2/refresh_token.json", RequestUtil.refreshTokenParams(), listener, true);
    }

    @Override
    protected Response<ApiUsersSignInResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersSignInResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // The body carries tokens, so only its length is logged
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());

            ApiUsersSignInResponse parsedObject = null;
            // An empty body skips parsing, so parsedObject stays null and the result is a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<ApiUsersSignInResponse>();
                parsedObject = (ApiUsersSignInResponse) jsonUtil.parseObject(jsonString, ApiUsersSignInResponse.class.getName());
            }

            if (parsedObject != null) {
                // Even a well-formed reply becomes a failure when checkError returns a
                // CustomError.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Success is the only path that hands the new credentials to the listener.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // Unlike the sibling requests, this warning leaves the body out, matching the
            // length-only logging above.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
