/*
 * Fetches one page of articles with a GET request whose query holds the page and page size from
 * RequestUtil.pageParams. parseNetworkResponse turns the body into a ShowArticlesListResponse.
 * Server error codes come back as a CustomError for the base class to handle, and good bodies are
 * stored for later cache reads.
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
import net.pellato.android.duxue.entity.response.ShowArticlesListResponse;

public class ShowArticlesListRequest extends InterfaceRequest<ShowArticlesListResponse> {
    private static final String TAG = ShowArticlesListRequest.class.getSimpleName();


    public ShowArticlesListRequest(String url, int page, int pageSize, ResponseListener<ShowArticlesListResponse> listener) {
        super(Method.GET, url, RequestUtil.pageParams(page, pageSize), listener);
    }

    @Override
    protected Response<ShowArticlesListResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8. An empty body leaves t null and becomes a ParseError
            // below.
            String jsonString = new String(response.data, PROTOCOL_CHARSET);
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ShowArticlesListResponse t = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ShowArticlesListResponse> jsonUtil = new JsonUtil<>();
                t = jsonUtil.parseObject(jsonString, ShowArticlesListResponse.class.getName());
            }
            if (t != null) {
                // A nonzero error code in the body becomes a CustomError, which the base
                // deliverError routes to token refresh, login or the listener.
                final CustomError error = checkError(t);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser. It is stored under
                    // the base class's GET cache key, which readCache reads later.
                    return Response.success(t, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The body is logged with the platform's default charset, since the UTF-8 decode
            // failed.
            Log.w(TAG, "parseNetworkResponse " + "UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
