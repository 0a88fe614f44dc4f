/*
 * Fetches an upload token for footprint media with a GET that carries RequestUtil.tokenParams(),
 * then turns the JSON reply into an ApiQiNiuTokenResponse for the listener. The two constructors
 * differ only in the path. parseNetworkResponse, which Volley runs off the main thread, decodes
 * the bytes as UTF-8 and parses them. It then lets the inherited checkError turn a parsed body
 * into a failure, and wraps the outcome as a Volley success or error.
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
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;

public class ApiQiniuFootprintUpTokenRequest extends InterfaceRequest<ApiQiNiuTokenResponse> {
    private static final String TAG = ApiQiniuFootprintUpTokenRequest.class.getSimpleName();

    public ApiQiniuFootprintUpTokenRequest(ResponseListener<ApiQiNiuTokenResponse> listener) {
        super(Method.GET, "api/qiniu/footprint_uptoken.json", RequestUtil.tokenParams(), listener);
    }

    /**
     * Takes any url in place of the fixed path but still attaches the same token parameters.
     */
    public ApiQiniuFootprintUpTokenRequest(String url, ResponseListener<ApiQiNiuTokenResponse> listener) {
        super(Method.GET, url, RequestUtil.tokenParams(), listener);
    }

    @Override
    protected Response<ApiQiNiuTokenResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiQiNiuTokenResponse> result;

        try {
            String jsonString = new String(response.data, "UTF-8");
            // Only the length is logged, so the token text never reaches the log here.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());

            ApiQiNiuTokenResponse parsedObject = null;
            // TextUtils.isEmpty is true for a zero-length body, so an empty reply skips parsing,
            // leaves parsedObject null and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<ApiQiNiuTokenResponse>();
                parsedObject = (ApiQiNiuTokenResponse) jsonUtil.parseObject(jsonString, ApiQiNiuTokenResponse.class.getName());
            }

            if (parsedObject != null) {
                // A body that parsed can still report an API-level failure: a non-null CustomError
                // from checkError is delivered instead of the object.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cache metadata comes from the server's HTTP headers through Volley's
                    // standard parser.
                    result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // new String without a charset uses the platform default. UTF-8 is a charset every
            // Java platform must support, so this branch is not expected to run.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
