/*
 * Fetches an upload token from a url the caller supplies, sending no parameters, and parses the
 * JSON reply into an ApiQiniuUpTokenResponse. It follows the same steps as the other requests:
 * UTF-8 decode, JSON parse, checkError, then a Volley success or error. It differs in logging
 * through Logger and in building the cache entry with ForceCacheHttpHeaderParser instead of
 * Volley's header parser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiQiniuUpTokenResponse;

public class ApiQiniuUpTokenRequest extends InterfaceRequest<ApiQiniuUpTokenResponse> {
    private static final String TAG = ApiQiniuUpTokenRequest.class.getSimpleName();

    public ApiQiniuUpTokenRequest(String url, ResponseListener<ApiQiniuUpTokenResponse> listener) {
        // The params argument is null, unlike the footprint token request, which passes
        // tokenParams().
        super(Method.GET, url, null, listener);
    }

    @Override
    protected Response<ApiQiniuUpTokenResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiQiniuUpTokenResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // Only the length is logged, keeping the token text out of the log.
            Logger.i("jsonString length: " + jsonString.length());

            ApiQiniuUpTokenResponse parsedObject = null;
            // An empty body leaves parsedObject null and is reported as a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil jsonUtil = new JsonUtil<ApiQiniuUpTokenResponse>();
                parsedObject = (ApiQiniuUpTokenResponse) jsonUtil.parseObject(jsonString, ApiQiniuUpTokenResponse.class.getName());
            }

            if (parsedObject != null) {
                // A non-null CustomError from checkError replaces the parsed object as the result.
                CustomError error = checkError(parsedObject);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The cache entry is built by ForceCacheHttpHeaderParser with the value 100l,
                    // not from the server headers alone as in Volley's parser.
                    result = Response.success(parsedObject, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100l));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The body is re-decoded with the platform default charset only for this warning.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
