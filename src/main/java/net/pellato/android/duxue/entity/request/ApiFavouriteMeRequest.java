/*
 * Fetches one page of the user's favorites from api/favorites/me.json, the same path
 * ApiFavoritesMeRequest calls without parameters, and maps the UTF-8 body to
 * ApiFavouriteMeResponse. The paging values go through RequestUtil.pageCountAltParams. A
 * checkError hit or an empty body ends in an error; a good reply ends in a success cached by
 * ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiFavouriteMeResponse;

/**
 * 获取全部个人收藏
 */
public class ApiFavouriteMeRequest extends InterfaceRequest<ApiFavouriteMeResponse> {
	private static final String TAG = ApiFavouriteMeRequest.class
			.getSimpleName();

	public ApiFavouriteMeRequest(int page, int page_count, ResponseListener<ApiFavouriteMeResponse> responseListener) {
		// The two paging ints reach pageCountAltParams in the order page, then page_count.
		super(Method.GET, "api/favorites/me.json", RequestUtil.pageCountAltParams(page, page_count),
				responseListener);
	}

	@Override
	protected Response<ApiFavouriteMeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiFavouriteMeResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
			// Logs the full body through Logger rather than LogUtil, with no tag.
			Logger.i(jsonString);

            ApiFavouriteMeResponse reply = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiFavouriteMeResponse> jsonUtil = new JsonUtil<ApiFavouriteMeResponse>();
                reply = jsonUtil.parseObject(jsonString, ApiFavouriteMeResponse.class.getName());
            }

            // A null reply means either an empty body or a parse that returned null, and both go
            // to the ParseError branch.
            if (reply != null) {
                CustomError error = checkError(reply);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Cached through ForceCacheHttpHeaderParser with the argument 100, as in
                    // ApiFavoritesMeRequest.
                    result = Response.success(reply, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,"parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }

        return result;
	}
}
