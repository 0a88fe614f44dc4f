/*
 * Removes a favorite by sending a DELETE to api/favorites/remove.json with parameters from
 * RequestUtil.favoriteSidParams(id), then reads the UTF-8 reply as a ResultResponse. A checkError
 * hit is reported as that error and an empty or unmapped body as a ParseError; anything else is a
 * success.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 取消收藏
 * 
 * 
 */
public class ApiFavoritesRemoveRequest extends InterfaceRequest<ResultResponse> {
	private static final String TAG = ApiFavoritesRemoveRequest.class
			.getSimpleName();

	/**
	 * The id is a String here, unlike the int ids of the other requests, and goes straight to
	 * favoriteSidParams.
	 */
	public ApiFavoritesRemoveRequest(String id,
			ResponseListener<ResultResponse> responseListener) {
		super(Method.DELETE, "api/favorites/remove.json",
				RequestUtil.favoriteSidParams(id), responseListener);
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<ResultResponse> result;
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse reply = null;

			// An empty body skips JsonUtil, leaving reply null for the ParseError branch.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
				reply = jsonUtil.parseObject(jsonString,
						ResultResponse.class.getName());
			}

			if (reply != null) {
				CustomError error = checkError(reply);
				if (error != null) {
					result = Response.error(error);
				} else {
					// Volley's HttpHeaderParser builds any cache entry from the response headers
					// alone.
					result = Response.success(reply, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				result = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			// ParseError wraps the encoding exception so that the listener's error path receives
			// it.
			result = Response.error(new ParseError(e));
		}

		return result;
	}
}
