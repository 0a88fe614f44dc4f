/*
 * Removes photos from an album with a DELETE and parses the reply into an
 * ApiAlbumsPhotosDeleteResponse. The constructor sends albumId as the path argument and
 * photoIdList through RequestUtil.photoIdsParams as the parameter map, so that string alone
 * decides which photos go. parseNetworkResponse then decodes, parses, applies checkError and
 * caches the same way as the other album requests.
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
import net.pellato.android.duxue.entity.response.ApiAlbumsPhotosDeleteResponse;

public class ApiAlbumsPhotosDeleteRequest extends InterfaceRequest<ApiAlbumsPhotosDeleteResponse> {
    private static final String logTag = ApiAlbumsPhotosDeleteRequest.class.getSimpleName();

    /**
     * photoIdList is an opaque String here. This class neither splits nor checks it, so an empty
     * or null list is handed to photoIdsParams as given.
     */
    public ApiAlbumsPhotosDeleteRequest(int albumId, String photoIdList, ResponseListener<ApiAlbumsPhotosDeleteResponse> responseListener) {
        // albumId fills the path, and photoIdList is passed as-is to the parameter builder. The
        // two values reach the server separately.
        super(Method.DELETE, "api/albums/photos/%s.json", RequestUtil.photoIdsParams(photoIdList), responseListener, albumId);
    }

    @Override
    protected Response<ApiAlbumsPhotosDeleteResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAlbumsPhotosDeleteResponse data = null;

            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ApiAlbumsPhotosDeleteResponse>()
                        .parseObject(jsonString, ApiAlbumsPhotosDeleteResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A CustomError from checkError stops the method before any cache entry is built.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // Success is wrapped with a ForceCacheHttpHeaderParser entry and 100L, as in the album
            // reads.
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            // The body is logged again with the default charset after the UTF-8 decode fails.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
