/*
 * Sends a request to a URL supplied by the caller, with only the access-token params from
 * RequestUtil, and parses the reply into a QrCodeResponse. parseNetworkResponse decodes the bytes
 * as UTF-8, parses them with JsonUtil and lets the inherited checkError turn a server-reported
 * failure into an error response. A valid reply is returned as success with cache headers from
 * ForceCacheHttpHeaderParser. An empty or unparsable body becomes a ParseError.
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
import net.pellato.android.duxue.entity.response.QrCodeResponse;

public class WapUseQrcodeRequest extends InterfaceRequest<QrCodeResponse> {
    private static final String logTag = WapUseQrcodeRequest.class.getSimpleName();

    /**
     * The url is passed on as given, and this super overload takes no method argument, so
     * InterfaceRequest decides the HTTP method.
     */
    public WapUseQrcodeRequest(String url, ResponseListener<QrCodeResponse> listener) {
        super(url, RequestUtil.accessTokenOnlyParams(), listener);
    }

    @Override
    protected Response<QrCodeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<QrCodeResponse> result = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            QrCodeResponse responseData = null;
            // An empty body skips parsing and leaves responseData null, which leads to the
            // ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<QrCodeResponse> jsonUtil = new JsonUtil<>();
                responseData = jsonUtil.parseObject(jsonString, QrCodeResponse.class.getName());
            }
            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The same 100L is passed to the header parser as in the other requests.
                    result = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset, because UTF-8 decoding
            // failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
