/*
 * Publishes homework by POSTing the class ids, title, detail, finish time, curriculum, attachment
 * count, attachment JSON and a uniqueTag to api/homework/save.json. The reply is mapped to a
 * TeachersCreateClassHomeworkResponse. Parsing decodes the body as UTF-8, parses the JSON, and
 * lets checkError veto the result. classIds and attachJson are passed on as ready-made strings;
 * this class neither builds nor checks them.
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
import net.pellato.android.duxue.entity.response.TeachersCreateClassHomeworkResponse;

/**
 * 发布作业
 */
public class ApiHomeworkSaveRequest extends
		InterfaceRequest<TeachersCreateClassHomeworkResponse> {
	private static final String TAG = ApiHomeworkSaveRequest.class
			.getSimpleName();

	/**
	 * There are no path arguments, so the four-argument super is used. finishTime reaches the
	 * server only through homeworkPublishParams, and the arguments must stay in this order.
	 */
	public ApiHomeworkSaveRequest(String classIds, String title, String detail,
			int finishTime, int curriculumId, int attachNum, String attachJson,
			String uniqueTag,
			ResponseListener<TeachersCreateClassHomeworkResponse> listener) {
		super(
				Method.POST,
				"api/homework/save.json",
				RequestUtil.homeworkPublishParams(classIds, title,
						detail, finishTime, curriculumId, attachNum,
						attachJson, uniqueTag), listener);
	}

	@Override
	protected Response<TeachersCreateClassHomeworkResponse> parseNetworkResponse(
			NetworkResponse response) {
		String parsed;
		try {

			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run in practice.
			parsed = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
					+ parsed);
			TeachersCreateClassHomeworkResponse ret = null;
			JsonUtil<TeachersCreateClassHomeworkResponse> jsonUtil = new JsonUtil<TeachersCreateClassHomeworkResponse>();
			if (!TextUtils.isEmpty(parsed)) {
				ret = jsonUtil.parseObject(parsed,
						TeachersCreateClassHomeworkResponse.class
								.getName());
			}
			Response<TeachersCreateClassHomeworkResponse> result = null;
			if (ret != null) {
				// A parsed body can still carry a server-side failure; checkError turns that into
				// a CustomError, so the listener's error path sees it.
				CustomError error = checkError(ret);
				if (error != null) {
					result = Response.error(error);
				} else {
					result = Response.success(ret,
							HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// Reached when the body was empty or parseObject gave null.
				result = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			// The warning decodes the raw bytes with the platform default charset, since UTF-8
			// decoding is what failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
