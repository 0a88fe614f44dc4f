/*
 * Fetches one page of an album's contents with a GET and parses it into an
 * ApiAlbumsDetailResponse. The constructor splits its inputs. albumId, page and pageSize go to
 * InterfaceRequest as path arguments, and classId is wrapped by RequestUtil.classOnlyParams as the
 * parameter map. parseNetworkResponse decodes UTF-8, parses with JsonUtil, defers to the inherited
 * checkError and caches through ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ApiAlbumsDetailResponse;

public class ApiAlbumsDetailRequest extends InterfaceRequest<ApiAlbumsDetailResponse> {
    private static final String logTag = ApiAlbumsDetailRequest.class.getSimpleName();

    /**
     * page and pageSize are not checked here, so zero or negative values reach the superclass as
     * given. For example, albumId 7, page 2 and pageSize 20 are handed over as 7, 2, 20.
     */
    public ApiAlbumsDetailRequest(int albumId, int classId, int page, int pageSize, ResponseListener<ApiAlbumsDetailResponse> responseListener) {
        // The path takes albumId, page and pageSize in that order. classId travels as a
        // parameter instead.
        super(Method.GET, "api/albums/detail/%s/%s/%s.json", RequestUtil.classOnlyParams(classId), responseListener, albumId, page, pageSize);
    }

    @Override
    protected Response<ApiAlbumsDetailResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAlbumsDetailResponse data = null;

            // When the body is empty, JsonUtil is skipped entirely and data stays null.
            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ApiAlbumsDetailResponse>()
                        .parseObject(jsonString, ApiAlbumsDetailResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A body that parses but that checkError rejects yields a CustomError, not a
            // ParseError, so the two kinds of failure arrive as different error types.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            // The raw body is logged with the default charset, because the UTF-8 decode is what
            // failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
