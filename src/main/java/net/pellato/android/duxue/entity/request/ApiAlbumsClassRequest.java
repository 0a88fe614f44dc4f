/*
 * Sends a GET for one class's albums and parses the reply into an ApiAlbumsClassResponse. The
 * constructor passes no parameter map and one trailing argument, classId, to InterfaceRequest.
 * parseNetworkResponse decodes the UTF-8 body, parses it with JsonUtil and lets the inherited
 * checkError veto it. On success it builds the cache entry with ForceCacheHttpHeaderParser and
 * 100L.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;

/**
 * Fetches the class albums. classId fills the single %s in the path.
 */
public class ApiAlbumsClassRequest extends InterfaceRequest<ApiAlbumsClassResponse> {
    private static final String logTag = ApiAlbumsClassRequest.class.getSimpleName();

    public ApiAlbumsClassRequest(int classId, ResponseListener<ApiAlbumsClassResponse> responseListener) {
        // The null parameter map leaves the path as the only carrier of request data. The
        // template's one slot and the one trailing argument must stay paired if either changes.
        super(Method.GET, "api/albums/class/%s.json", null, responseListener, classId);
    }

    @Override
    protected Response<ApiAlbumsClassResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The whole body is logged at info level, unlike the sign-in request, which logs only
            // its length.
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAlbumsClassResponse data = null;

            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ApiAlbumsClassResponse>()
                        .parseObject(jsonString, ApiAlbumsClassResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // The cache entry comes from ForceCacheHttpHeaderParser, with 100L as its second
            // argument, and not from Volley's plain header parser.
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            // This log decodes the body again with the platform default charset, since the UTF-8
            // decode has just failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
