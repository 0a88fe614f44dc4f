/*
 * Posts the client id and device token to the user config endpoint and parses the JSON reply into
 * an ApiUsersInitConfigResponse. When the reply carries an encrypted access-config string,
 * parseNetworkResponse decrypts it with a key built from the AppConfig client secret and client
 * id. It then strips ", null" fragments and deserializes the text through AccessConfigDeserializer
 * into an AccessConfig, which is attached to the response on success. getHeaders adds the access
 * token to the base headers, and the two constructors differ only in whether a token is kept.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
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

public class ApiUsersConfigRequest extends InterfaceRequest<ApiUsersInitConfigResponse> {

    private static final String TAG = ApiUsersConfigRequest.class.getSimpleName();

    /**
     * Stays null with the three-argument constructor, and getHeaders then puts null under
     * accessToken.
     */
    private String accessToken;
    /**
     * Read from AppConfig when the request is built; the clientId constructor argument is a
     * separate value, and only this field goes into the decryption key.
     */
    private String clientId = AppConfig.getInstance().getClientId();
    private String clientSecret = AppConfig.getInstance().getClientSecret();

    public ApiUsersConfigRequest(String clientId, String deviceToken, ResponseListener<ApiUsersInitConfigResponse> listener) {
        // The clientId argument reaches only the POST parameters built by
        // RequestUtil.clientDeviceParams.
        super(Request.Method.POST, "api/users/config.json", RequestUtil.clientDeviceParams(clientId, deviceToken), listener);
    }

    public ApiUsersConfigRequest(String accessToken, String clientId, String deviceToken, ResponseListener<ApiUsersInitConfigResponse> listener) {
        super(Request.Method.POST, "api/users/config.json", RequestUtil.clientDeviceParams(clientId, deviceToken), listener);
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
            if (!TextUtils.isEmpty(jsonString)) {

                JsonUtil<ApiUsersInitConfigResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, ApiUsersInitConfigResponse.class.getName());

            }

            // 解密，反序列化
            AccessConfig accessConfig = null;
            // Decryption runs before checkError. A missing or empty encrypted string skips this
            // block and leaves accessConfig null.
            if (responseData != null && !TextUtils.isEmpty(responseData.getAccessConfigString())) {

                LogUtil.error(TAG, "getClientId: " + AppConfig.getInstance().getClientId());
                // The key is the first 14 characters of the secret, then the client id, then the
                // rest of the secret. A 20-character secret and a 10-character client id give a
                // 30-character key, and a secret shorter than 14 characters makes substring throw.
                String miData =
                        clientSecret.substring(0, 14) +
                                clientId +
                                clientSecret.substring(14);
                String plainText = AesCrypt.decryptWithKey(
                        miData,
                        responseData.getAccessConfigString());

                // An empty decryption result returns at once, before checkError, so the listener
                // gets a ParseError rather than any error the server reported.
                if (TextUtils.isEmpty(plainText)) {
                    return Response
                            .error(new ParseError(new Throwable("Decrypt error.")));
                }

                // 处理有可能返回null的情况
                // 将String中的", null"部分去除
                plainText = plainText.replaceAll(", null", "");

                // 定制反序列化方式 (将string组装成AccessConfig 对象)
                GsonBuilder gsonBuilder = new GsonBuilder();
                // With this adapter registered, Gson builds AccessConfig through
                // AccessConfigDeserializer instead of by reflection. The text it receives has had
                // each ", null" removed, so [1, null, 2] arrives as [1, 2].
                gsonBuilder.registerTypeAdapter(
                        AccessConfig.class, new AccessConfigDeserializer());
                Gson gson = gsonBuilder.create();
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
                    // accessConfig is still null here when the reply had no encrypted string, so
                    // consumers of the response must allow a missing AccessConfig.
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

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = super.getHeaders();

        // The base headers are kept, and this entry overwrites any base entry with the same name.
        headers.put("accessToken", accessToken);

        // Only the header names are logged, not their values.
        LogUtil.error(TAG, "getHeaders(): " + headers.keySet().toString());

        return headers;
    }
}
