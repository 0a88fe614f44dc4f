/*
 * Posts the client id and device token, with an access token in the headers, to the init-config
 * endpoint and parses the JSON reply into an ApiUsersInitConfigResponse. If the reply holds an
 * encrypted access-config string, parseNetworkResponse decrypts it with a key made from the
 * AppConfig client secret and client id. It then drops ", null" fragments and builds an
 * AccessConfig through AccessConfigDeserializer. After checkError passes, that AccessConfig (null
 * when none came back) is set on the response and delivered with a cache entry from
 * ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AccessConfigDeserializer;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;

public class ApiUsersInitConfigRequest extends InterfaceRequest<ApiUsersInitConfigResponse> {

    private static final String TAG = ApiUsersInitConfigRequest.class.getSimpleName();

    /**
     * Sent as the accessToken header by getHeaders.
     */
    private String accessToken;
    /**
     * Read from AppConfig when the request is built; the constructor's clientId argument is
     * separate and reaches only the POST parameters.
     */
    private String clientId = AppConfig.getInstance().getClientId();
    private String clientSecret = AppConfig.getInstance().getClientSecret();

    /**
     * The arguments are ordered clientId, deviceToken, accessToken, unlike ApiUsersConfigRequest,
     * whose four-argument constructor takes the token first.
     */
    public ApiUsersInitConfigRequest(String clientId, String deviceToken, String accessToken, ResponseListener<ApiUsersInitConfigResponse> listener) {
        super(Method.POST, "api/users/init_config.json", RequestUtil.clientDeviceParams(clientId, deviceToken), listener);
        this.accessToken = accessToken;
    }

    @Override
    protected Response<ApiUsersInitConfigResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiUsersInitConfigResponse> volleyResponse;
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiUsersInitConfigResponse responseData = null;
            // Parsing is skipped for an empty body, so responseData is null and the decryption
            // block below is skipped too.
            if (!TextUtils.isEmpty(jsonString)) {

                JsonUtil<ApiUsersInitConfigResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, ApiUsersInitConfigResponse.class.getName());

            }


            // 解密，反序列化
            AccessConfig accessConfig = null;
            // Decryption happens before checkError; if it yields nothing, the method returns a
            // ParseError at once and any server error in the reply is not reported.
            if (responseData != null && !TextUtils.isEmpty(responseData.getAccessConfigString())) {

                LogUtil.error(TAG, "getClientId: " + AppConfig.getInstance().getClientId());
                // The layout is the secret's first 14 characters, then the client id, then the
                // rest of the secret. A 20-character secret and a 10-character client id give a
                // 30-character key, and the secret must have at least 14 characters or substring
                // throws.
                String miData =
                        clientSecret.substring(0, 14) +
                        clientId +
                        clientSecret.substring(14);
                String plainText = AesCrypt.decryptWithKey(
                        miData,
                        responseData.getAccessConfigString());

                if (TextUtils.isEmpty(plainText)) {
                    return Response
                            .error(new ParseError(new Throwable("Decrypt error.")));
                }

                // 处理有可能返回null的情况
                // 将String中的", null"部分去除
                plainText = plainText.replaceAll(", null", "");

                // 定制反序列化方式 (将string组装成AccessConfig 对象)
                GsonBuilder gsonBuilder = new GsonBuilder();
                // replaceAll treats ", null" as a regex, but it has no special characters, so each
                // literal occurrence is removed, for example [1, null, 2] becomes [1, 2] before
                // the adapter sees it.
                gsonBuilder.registerTypeAdapter(
                        AccessConfig.class, new AccessConfigDeserializer());
                Gson gson = gsonBuilder.create();
                // With the adapter registered, AccessConfigDeserializer alone decides how the
                // cleaned JSON maps onto AccessConfig.
                accessConfig = gson.fromJson(plainText, AccessConfig.class);
                if (accessConfig.getYunduo() == null)
                    Logger.d("accessConfig.getYunduo() == null");
                else
                    Logger.d(accessConfig.getYunduo().toString());

            }

            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    volleyResponse = Response.error(error);
                } else {
                    // A null accessConfig is set as is when the reply had no encrypted string.
                    responseData.setAccessConfig(accessConfig);
                    volleyResponse = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                volleyResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            volleyResponse = Response.error(new ParseError(e));
        }

        return volleyResponse;
    }

    /**
     * The token given to the constructor is sent under the header name accessToken and overwrites
     * any base entry with that name.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = super.getHeaders();

        // Relies on super.getHeaders returning a mutable map.
        headers.put("accessToken", accessToken);

        // Only the header names are logged, not the token value.
        LogUtil.error(TAG, "getHeaders(): " + headers.keySet().toString());

        return headers;
    }
}
