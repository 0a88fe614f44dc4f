/*
 * Sends a DELETE for one album and parses the reply into a ResultResponse. albumId is the only
 * trailing argument to InterfaceRequest, and no parameter map is sent. parseNetworkResponse then
 * runs the same decode, parse, checkError and success steps as the album reads.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiAlbumsDeleteRequest extends InterfaceRequest<ResultResponse> {
    private static final String logTag = ApiAlbumsDeleteRequest.class.getSimpleName();

    public ApiAlbumsDeleteRequest(int albumId, ResponseListener<ResultResponse> responseListener) {
        // This path template is the same one ApiAlbumsSaveRequest sends a PUT to, so only the HTTP
        // method separates deleting an album from editing it.
        super(Method.DELETE, "api/albums/%s.json", null, responseListener, albumId);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse data = null;

            // An empty body is not taken as success. data stays null and becomes a ParseError, so
            // the server must answer with JSON even when there is nothing to return.
            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ResultResponse>()
                        .parseObject(jsonString, ResultResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // Even for a delete, success is wrapped with a ForceCacheHttpHeaderParser cache entry,
            // the same call the read requests make.
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
