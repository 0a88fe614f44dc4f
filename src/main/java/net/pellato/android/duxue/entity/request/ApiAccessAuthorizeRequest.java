/*
 * Builds the POST that exchanges client credentials and a login for an ApiUsersSignInResponse, and
 * turns the raw reply into that object. The constructor hands the method, path, the map from
 * RequestUtil.tokenGrantParams, the listener and a true flag to InterfaceRequest. Later,
 * parseNetworkResponse decodes the body as UTF-8, parses it with JsonUtil, runs the inherited
 * checkError and only then reports success.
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

/**
 * Asks for an OAuth2 token with a client id and secret, or else with a login name and password,
 * all in the same POST parameters.
 */
public class ApiAccessAuthorizeRequest extends InterfaceRequest<ApiUsersSignInResponse> {
    private static final String logTag = ApiAccessAuthorizeRequest.class.getSimpleName();


    public ApiAccessAuthorizeRequest(String clientId, String clientSecret, String loginName, String password,
                                     ResponseListener<ApiUsersSignInResponse> responseListener) {
        super(Method.POST, "api/oauth2/access_authorize.json", RequestUtil.tokenGrantParams(clientId, clientSecret, loginName, password),
                responseListener,true);
    }

    /**
     * The checks run in a fixed order. An empty body or a failed parse yields a ParseError, a
     * parsed body that checkError flags yields that CustomError, and only a body that passes both
     * becomes a success.
     */
    @Override
    protected Response<ApiUsersSignInResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // the sign-in response carries credentials, so only its size is logged
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString length: " + jsonString.length());
            ApiUsersSignInResponse data = null;
            // TextUtils.isEmpty treats a zero-length body as empty, so no parse is tried and data
            // stays null, which the next check turns into a ParseError.
            if (!TextUtils.isEmpty(jsonString)){
                data = new JsonUtil<ApiUsersSignInResponse>()
                        .parseObject(jsonString, ApiUsersSignInResponse.class.getName());
            }

            if (data == null) {
                return Response.error(new ParseError(new Throwable("can not convert " +
                        "respond data.")));
            }

            // checkError runs after the null check, so it is always handed a parsed object. A
            // non-null result replaces success with that error.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // The cache entry comes from Volley's standard HttpHeaderParser, which reads the
            // server's own cache headers, not the ForceCacheHttpHeaderParser used by most requests
            // here.
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // The String constructor throws this only for an unsupported charset name. Wrapping it
            // in a ParseError makes Volley treat it as a failed response instead of an uncaught
            // exception.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException", e);
            return Response.error(new ParseError(e));
        }
    }
}
