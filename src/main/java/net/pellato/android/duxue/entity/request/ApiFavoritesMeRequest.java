/*
 * Loads all of the user's favorites with a parameterless GET to api/favorites/me.json and maps the
 * UTF-8 body to FavoritesShowFavoritesResponse. An empty or unmapped body becomes a ParseError,
 * and a reply flagged by checkError becomes that error. A good reply is returned with a cache
 * entry from ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse;

/**
 * 获取全部个人收藏
 */
public class ApiFavoritesMeRequest extends InterfaceRequest<FavoritesShowFavoritesResponse> {
	private static final String TAG = ApiFavoritesMeRequest.class
			.getSimpleName();

	public ApiFavoritesMeRequest(ResponseListener<FavoritesShowFavoritesResponse> responseListener) {
		// With null parameters, nothing but the path identifies this request.
		super(Method.GET, "api/favorites/me.json", null,
				responseListener);
	}

	@Override
	protected Response<FavoritesShowFavoritesResponse> parseNetworkResponse(NetworkResponse response) {
        Response<FavoritesShowFavoritesResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The whole body is logged at info level on every response.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            FavoritesShowFavoritesResponse reply = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FavoritesShowFavoritesResponse> jsonUtil = new JsonUtil<FavoritesShowFavoritesResponse>();
                reply = jsonUtil.parseObject(jsonString, FavoritesShowFavoritesResponse.class.getName());
            }

            if (reply != null) {
                CustomError error = checkError(reply);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with the argument 100.
                    // The favorite-flip and delete requests use Volley's HttpHeaderParser instead.
                    result = Response.success(reply, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are decoded with the platform default charset only for the warning.
            Log.w(TAG,"parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
	}
}
