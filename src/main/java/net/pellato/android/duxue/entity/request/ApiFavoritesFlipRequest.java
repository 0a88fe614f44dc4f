/*
 * Favorites a flip by POSTing to api/favorites/flip.json with the parameters built by
 * RequestUtil.relateTargetParams(flip_id). parseNetworkResponse decodes the UTF-8 reply into
 * FavoritesCreateFlipFavoriteResponse. A server-side error found by checkError becomes a Volley
 * error; otherwise the reply goes to the listener.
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
import net.pellato.android.duxue.entity.response.FavoritesCreateFlipFavoriteResponse;

/**
 * 收藏课件
 *
 */
public class ApiFavoritesFlipRequest extends InterfaceRequest<FavoritesCreateFlipFavoriteResponse> {
    private static final String TAG = ApiFavoritesFlipRequest.class.getSimpleName();

    public ApiFavoritesFlipRequest(int flip_id, ResponseListener<FavoritesCreateFlipFavoriteResponse> responseListener) {
        super(Method.POST, "api/favorites/flip.json", RequestUtil.relateTargetParams(flip_id), responseListener);
    }

    @Override
    protected Response<FavoritesCreateFlipFavoriteResponse> parseNetworkResponse(NetworkResponse response) {
        Response<FavoritesCreateFlipFavoriteResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // Logs the whole body at debug level, including any error payload the server sent.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            FavoritesCreateFlipFavoriteResponse reply = null;

            // An empty body leaves reply null and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FavoritesCreateFlipFavoriteResponse> jsonUtil = new JsonUtil<FavoritesCreateFlipFavoriteResponse>();
                reply = jsonUtil.parseObject(jsonString,
                        FavoritesCreateFlipFavoriteResponse.class.getName());
            }

            if (reply != null) {
                CustomError error = checkError(reply);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Uses Volley's standard HttpHeaderParser, so any cache entry follows the
                    // server's own headers, unlike the ForceCacheHttpHeaderParser used by the list
                    // and detail GETs.
                    result = Response.success(reply, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Reached both for an empty body and for any parse that returned null.
                result = Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            // The error callback receives the encoding failure wrapped in a ParseError.
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
