/*
 * Fetches a single album photo by id with a GET and parses the reply into an
 * ApiAlbumsPhotoResponse. photoId is the only trailing argument, and no parameter map is sent.
 * parseNetworkResponse runs UTF-8 decoding, JsonUtil parsing and the inherited checkError in that
 * order, then wraps a success with a ForceCacheHttpHeaderParser cache entry.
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
import net.pellato.android.duxue.entity.response.ApiAlbumsPhotoResponse;

public class ApiAlbumsPhotoRequest extends InterfaceRequest<ApiAlbumsPhotoResponse> {
    private static final String logTag = ApiAlbumsPhotoRequest.class.getSimpleName();

    public ApiAlbumsPhotoRequest(int photoId, ResponseListener<ApiAlbumsPhotoResponse> responseListener) {
        // The path carries a photo id under the albums route with no album id, so the photo id
        // alone names the photo in this request.
        super(Method.GET, "api/albums/photo/%s.json", null, responseListener, photoId);
    }

    @Override
    protected Response<ApiAlbumsPhotoResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAlbumsPhotoResponse data = null;

            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ApiAlbumsPhotoResponse>()
                        .parseObject(jsonString, ApiAlbumsPhotoResponse.class.getName());

            // A null result from JsonUtil becomes a ParseError with a fixed message that carries
            // none of the body text.
            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // Only a body that parsed reaches checkError, and any error it returns is passed on
            // unchanged as the response.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // Success uses the same forced cache entry, with 100L, as the other album reads.
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
