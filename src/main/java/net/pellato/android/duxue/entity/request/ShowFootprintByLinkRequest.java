/*
 * Builds a Volley request for a footprint addressed by a caller-supplied link, and turns the reply
 * body into an ApiFootprintResponse. The constructor hands the link and the parameters from
 * RequestUtil.tokenParams to InterfaceRequest. parseNetworkResponse then decodes the bytes as
 * UTF-8, parses them with JsonUtil and runs the inherited checkError. The result is either a
 * success carrying a cache entry or a Volley error.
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
import net.pellato.android.duxue.entity.response.ApiFootprintResponse;

public class ShowFootprintByLinkRequest extends InterfaceRequest<ApiFootprintResponse> {

    private static final String TAG = ShowFootprintByLinkRequest.class.getSimpleName();

    /**
     * The link is used as the whole address and no HTTP method is named, so the method is whatever
     * InterfaceRequest's three-argument constructor uses.
     */
    public ShowFootprintByLinkRequest(String link, ResponseListener<ApiFootprintResponse> listener) {
        super(link, RequestUtil.tokenParams(), listener);
    }

    @Override
    protected Response<ApiFootprintResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiFootprintResponse> result = null;
        try {
            String json = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + json);
            ApiFootprintResponse res = null;
            // An empty body skips JsonUtil and leaves res null, so it falls through to the
            // ParseError branch below.
            if (!TextUtils.isEmpty(json)) {
                res = (ApiFootprintResponse) (new JsonUtil()).parseObject(json, ApiFootprintResponse.class.getName());
            }
            if (res != null) {
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with 100L, not from
                    // Volley's own HttpHeaderParser.
                    result = Response.success(res, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
