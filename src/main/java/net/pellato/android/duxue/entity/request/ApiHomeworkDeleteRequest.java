/*
 * Sends a DELETE to api/homework/{homeworkId}.json with removal parameters and turns the JSON
 * reply into a ResultResponse for the listener. The reply is decoded as UTF-8, parsed, then
 * checked with checkError. A server-reported error, an empty or unparseable body, or a decoding
 * failure each end as a Volley error instead of a success.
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
 * 删除作业
 */
public class ApiHomeworkDeleteRequest extends InterfaceRequest<ResultResponse> {

	/**
	 * Tag for both the debug dump of the raw body and the warning on decoding failure.
	 */
	private static final String TAG = ApiHomeworkDeleteRequest.class
			.getSimpleName();

	/**
	 * Only homeworkId fills the path slot. classId and removeAll go through removeAllParams, which
	 * takes removeAll before classId, the reverse of this constructor's order.
	 */
	public ApiHomeworkDeleteRequest(int homeworkId, int classId, int removeAll,
			ResponseListener<ResultResponse> listener) {
		super(Method.DELETE,
				"api/homework/%s.json",
				RequestUtil.removeAllParams(removeAll, classId),
				listener, new int[]{homeworkId});
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(
			NetworkResponse response) {
		String parsed;
		try {

			parsed = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
					+ parsed);
			ResultResponse ret = null;
			JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
			// An empty body skips parsing, so ret stays null and the request fails with a
			// ParseError below.
			if (!TextUtils.isEmpty(parsed)) {
				ret = jsonUtil.parseObject(parsed,
						ResultResponse.class.getName());
			}
			Response<ResultResponse> result = null;
			if (ret != null) {
				CustomError error = checkError(ret);
				if (error != null) {
					result = Response.error(error);
				} else {
					// Only a body that parsed and passed checkError reaches here. Cache metadata
					// comes from the response headers via Volley's HttpHeaderParser.
					result = Response.success(ret,
							HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				result = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
