/*
 * Sends a DELETE for one user in one chat room and parses the reply into a ResultResponse. The
 * request carries no params. parseNetworkResponse decodes UTF-8 and parses, then checkError runs;
 * success uses HttpHeaderParser. An empty or unparsable body is a ParseError.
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

public class ApiChatDeleteMemberRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = ApiChatDeleteMemberRequest.class.getSimpleName();

	public ApiChatDeleteMemberRequest(int roomId, int userId, ResponseListener<ResultResponse> responseListener) {
		// roomId and userId fill the two %s slots in that order; with null params the path is all
		// the server receives.
		super(Request.Method.DELETE, "api/chat/%s/%s.json", null, responseListener, new int[]{roomId, userId});
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse resultEntity = null;
			// Skipping the parse on an empty body leaves resultEntity null, which ends in a
			// ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				resultEntity = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
			}
			if (resultEntity != null) {
				// A non-null CustomError from checkError turns the parsed reply into an error
				// response.
				CustomError ce = checkError(resultEntity);
				if (null != ce) {
					return Response.error(ce);
				}
				return Response.success(resultEntity, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Logs the body decoded with the platform default charset after UTF-8 decoding fails.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
