/*
 * Requests the app's common data with a GET, optionally sending an access token header, and parses
 * the JSON reply into ApiAppCommonsResponse. parseNetworkResponse handles the usual empty,
 * unparseable and server-error cases. A successful reply with a positive update time and an
 * is_sync of 0 is not cached as it came; it is merged into the JSON from getCachedJson, and the
 * delivered model and the cache entry are both built from that merged body. getHeaders adds the
 * token to the headers InterfaceRequest supplies.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiAppCommonsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAppCommonsRequest extends InterfaceRequest<ApiAppCommonsResponse> {

    private static final String TAG = ApiAppCommonsRequest.class.getSimpleName();

    /**
     * Null when the one-argument constructor is used, in which case getHeaders sends no token
     * header.
     */
    private String accessToken;

    /**
     * Both constructors send the same endpoint and the parameters from
     * RequestUtil.updateTimeAltParams; they differ only in whether accessToken is set.
     */
    public ApiAppCommonsRequest(String accessToken, ResponseListener<ApiAppCommonsResponse> responseListener) {
        super(Method.GET, "api/app/commons.json", RequestUtil.updateTimeAltParams(), false, responseListener);
        this.accessToken = accessToken;
    }

    public ApiAppCommonsRequest(ResponseListener<ApiAppCommonsResponse> responseListener) {
        super(Method.GET, "api/app/commons.json", RequestUtil.updateTimeAltParams(), false, responseListener);
    }

    @Override
    protected Response<ApiAppCommonsResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAppCommonsResponse model = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiAppCommonsResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiAppCommonsResponse.class.getName());
            }
            if (model != null) {
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // Not yet synced: merge the new update time into the cached data and cache that instead
                    if (model.getUpdateTime() > 0 && model.getIsSync() == 0) {
                        // When no cached JSON is available, the merge is skipped and the server's
                        // own reply is returned after this block.
                        JSONObject cachedJson = getCachedJson();
                        if (cachedJson != null) {
                            try {
                                Logger.d(cachedJson.toString());
                                // Only update_time and is_sync are overwritten, and every other
                                // cached key keeps its value. For example, a cached update_time of
                                // 5 with is_sync 1, merged with a reply of update_time 9 and
                                // is_sync 0, becomes update_time 9 and is_sync 0.
                                cachedJson.put("update_time", model.getUpdateTime());
                                cachedJson.put("is_sync", model.getIsSync());
                                // The new NetworkResponse keeps the server's status, headers and
                                // timing but carries the merged body, so the cache entry is built
                                // from the merged JSON instead of the server's body.
                                NetworkResponse mergedResponse = new NetworkResponse(networkResponse.statusCode,
                                        cachedJson.toString().getBytes("utf-8"), networkResponse.headers,
                                        networkResponse.notModified, networkResponse.networkTimeMs);
                                // The model is re-parsed from the merged JSON so the listener
                                // receives the same data that goes into the cache entry.
                                model = new JsonUtil<ApiAppCommonsResponse>().parseObject(cachedJson.toString(), ApiAppCommonsResponse.class.getName());
                                response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                                        mergedResponse, 100));
                                return response;
                            } catch (JSONException e) {
                                // If a put throws, model still holds the server's parsed reply,
                                // while the cache entry is built from the cached JSON as far as it
                                // had been updated.
                                Logger.d("parseNetworkResponse");
                                NetworkResponse mergedResponse = new NetworkResponse(networkResponse.statusCode,
                                        cachedJson.toString().getBytes("utf-8"), networkResponse.headers,
                                        networkResponse.notModified, networkResponse.networkTimeMs);
                                response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                                        mergedResponse, 100));
                                return response;
                            }
                        }
                    }
                    // Reached when the reply is already synced, has no positive update time, or no
                    // cached JSON exists; the server body is cached unchanged.
                    response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                            networkResponse, 100));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Adds to the map InterfaceRequest supplies; a null or empty token adds nothing.
        Map<String, String> headers = super.getHeaders();
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("accessToken", accessToken);
        }
        LogUtil.error(TAG, "getHeaders(): " + headers.keySet().toString());
        return headers;
    }

}
