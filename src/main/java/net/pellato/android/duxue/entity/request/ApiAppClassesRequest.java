/*
 * Fetches the class list for an app with a GET request and turns the UTF-8 JSON body into an
 * ApiAppClassesResponse. The constructor hands the endpoint and the appId parameters to
 * InterfaceRequest. Volley later calls parseNetworkResponse, which yields either the parsed model
 * with a forced cache entry or an error.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiAppClassesResponse;

/**
 * 获取班级列表
 */
public class ApiAppClassesRequest extends InterfaceRequest<ApiAppClassesResponse> {

    private static final String TAG = ApiAppClassesRequest.class.getSimpleName();

    /**
     * appId is passed as a String to RequestUtil.appIdParams, and the fourth argument is given as
     * false here.
     */
    public ApiAppClassesRequest(String appId, ResponseListener<ApiAppClassesResponse> responseListener) {
        super(Method.GET, "api/app/classes.json", RequestUtil.appIdParams(appId), false, responseListener);
    }

    @Override
    protected Response<ApiAppClassesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAppClassesResponse model = null;
            // An empty or null body skips parsing, so model stays null and ends in the ParseError
            // branch below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiAppClassesResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiAppClassesResponse.class.getName());
            }
            if (model != null) {
                // A body that parses can still report a server-side error; a non-null result from
                // checkError becomes the Volley error instead of a success.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // The cache entry is built by ForceCacheHttpHeaderParser with 100 as its
                    // second argument, not by Volley's own HttpHeaderParser.
                    response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                            networkResponse, 100));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 decoding threw, so the raw bytes are logged with the platform default charset
            // and wrapped in a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
