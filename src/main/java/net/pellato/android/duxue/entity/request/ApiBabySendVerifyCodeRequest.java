/*
 * Posts a mobile number and a baby id to the send_verify_code path and parses the reply into
 * ResultIntResponse. parseNetworkResponse decodes the body as UTF-8, parses it, and asks
 * checkError whether the server reported a failure. A good body succeeds with cache headers from
 * HttpHeaderParser. An empty or unparsable body becomes a ParseError.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultIntResponse;

public class ApiBabySendVerifyCodeRequest extends InterfaceRequest<ResultIntResponse> {

	private static final String TAG = ApiBabySendVerifyCodeRequest.class.getSimpleName();

	public ApiBabySendVerifyCodeRequest(String mobile, int babyId,
											   ResponseListener<ResultIntResponse> responseListener) {
		// mobile and babyId travel only in the POST params. The path has no slots, so no id array is
		// passed.
		super(Request.Method.POST, "api/baby/send_verify_code.json", RequestUtil.babyBindParams(mobile, babyId), responseListener);
	}

	@Override
	protected Response<ResultIntResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			// The full decoded body goes to the debug log before parsing.
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultIntResponse resultEntity = null;
			// Parsing runs only on a non-empty string; otherwise resultEntity stays null and the
			// else branch returns a ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				resultEntity = new JsonUtil<ResultIntResponse>().parseObject(jsonString, ResultIntResponse.class.getName());
			}
			if (resultEntity != null) {
				// A parsed body flagged by checkError returns its CustomError instead of a
				// success.
				CustomError ce = checkError(resultEntity);
				if (null != ce) {
					return Response.error(ce);
				}
				return Response.success(resultEntity, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The warning decodes the bytes with the platform default charset, since UTF-8
			// decoding just failed.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
