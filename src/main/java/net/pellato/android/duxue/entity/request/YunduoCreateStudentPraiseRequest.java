/*
 * Posts a create-praise call built from the student id and uid, then turns the reply body into a
 * ResultResponse. parseNetworkResponse decodes the bytes as UTF-8 and parses the JSON. It lets the
 * inherited checkError turn a server-reported error into a failure, and otherwise delivers the
 * parsed object with cache headers from ForceCacheHttpHeaderParser.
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
 * POST request that creates a student praise from a student id and uid. The reply parses
 * to a ResultResponse.
 */
public class YunduoCreateStudentPraiseRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = YunduoCreateStudentPraiseRequest.class
			.getSimpleName();

	public YunduoCreateStudentPraiseRequest(int studentId, int uid,
			ResponseListener<ResultResponse> listener) {
		super(Method.POST, true, "yunduo/create_student_praise.honggu",
				RequestUtil.studentUidParams(studentId, uid), listener);
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(
			NetworkResponse response) {

		try {
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse todayMealSummary = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
				// An empty body skips parsing and leaves the result null, which the next check
				// turns into a ParseError.
				todayMealSummary = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
			}

			if (todayMealSummary != null) {
				// checkError runs before success, so a well-formed reply that carries an error
				// reaches the listener as a failure.
				CustomError customError = checkError(todayMealSummary);
				if (customError != null) {
					return Response.error(customError);
				}
				return Response.success(todayMealSummary, ForceCacheHttpHeaderParser
						.parseCacheHeaders(response,
								100L));
			} else {
				return Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 on every platform, so this branch should not run; it logs the
			// body in the default charset and reports a ParseError.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
					+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
