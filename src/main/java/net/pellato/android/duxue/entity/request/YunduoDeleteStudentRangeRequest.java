/*
 * Posts a delete call for one student range, with parameters built from its id alone, and parses
 * the reply into a ResultResponse. The reply is decoded as UTF-8, parsed as JSON and checked for
 * an error the server reported. It then succeeds with cache headers from
 * ForceCacheHttpHeaderParser, while an empty or unparsable body ends in a ParseError.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * POST request that deletes one student range by id. The reply parses to a ResultResponse.
 */
public class YunduoDeleteStudentRangeRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = YunduoDeleteStudentRangeRequest.class
			.getSimpleName();

	public YunduoDeleteStudentRangeRequest(int rangeId,
			ResponseListener<ResultResponse> listener) {
		super(Method.POST, true, "yunduo/delete_student_range.honggu",
				RequestUtil.idParams(rangeId), listener);
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(
			NetworkResponse response) {

		try {
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse deleteRange = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
				deleteRange = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
			}

			if (deleteRange != null) {
				// A non-null CustomError from the inherited checkError wins over the parsed
				// object, so the listener sees the delete as failed.
				CustomError customError = checkError(deleteRange);
				if (customError != null) {
					return Response.error(customError);
				}
				// Cache headers for the success come from ForceCacheHttpHeaderParser applied to
				// this response.
				return Response.success(deleteRange, ForceCacheHttpHeaderParser
						.parseCacheHeaders(response,
								100L));
			} else {
				return Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Only reached if UTF-8 decoding is unsupported, which Java rules out; the body is
			// logged in the default charset.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
					+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
