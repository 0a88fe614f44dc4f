/*
 * Sends a DELETE for a whole chat room by its id and parses the reply into a ResultResponse. No
 * params are sent, so the id in the path is the only input. The reply goes through UTF-8 decoding,
 * parsing and checkError in that order; success takes cache headers from HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiChatDeleteRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = ApiChatDeleteRequest.class.getSimpleName();

	public ApiChatDeleteRequest(int roomId, ResponseListener<ResultResponse> responseListener) {
		// A single-element int array fills the one %s slot in the path.
		super(Request.Method.DELETE, "api/chat/%s.json", null, responseListener, new int[]{roomId});
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse resultEntity = null;
			// An empty body is never parsed; resultEntity stays null and the else branch returns a
			// ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				resultEntity = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
			}
			if (resultEntity != null) {
				// checkError can reject a well-formed body, and its CustomError is then returned
				// instead of a success.
				CustomError ce = checkError(resultEntity);
				if (null != ce) {
					return Response.error(ce);
				}
				return Response.success(resultEntity, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Fallback log with the platform default charset.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
