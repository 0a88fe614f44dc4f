/*
 * Builds a Volley PUT that sends a new relative name for one parent of one baby and turns the JSON
 * reply into a ResultResponse. The constructor gives InterfaceRequest the method, a path with two
 * %s slots, the name params and the ids. Volley later calls parseNetworkResponse on a worker
 * thread with the raw reply; it decodes, parses and checks the body before choosing success or
 * error.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiBabyParentUpdateRelativeNameRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = ApiBabyParentUpdateRelativeNameRequest.class.getSimpleName();

	public ApiBabyParentUpdateRelativeNameRequest(int babyId, int parentId, String name,
											   ResponseListener<ResultResponse> responseListener) {
		// babyId and parentId go into the int array in the order of the two path slots, so
		// swapping them builds a different path.
		super(Request.Method.PUT, "api/baby/parent/%s/%s.json",RequestUtil.relativeNameOnlyParams(name), responseListener, new int[]{babyId, parentId});
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse resultEntity = null;
			// An empty body skips parsing and leaves resultEntity null, which the else branch
			// reports as a ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				resultEntity = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
			}
			if (resultEntity != null) {
				// A non-null CustomError from checkError turns a well-formed reply into a Volley
				// error, so failures the server reports inside its JSON reach the listener's error
				// path.
				CustomError ce = checkError(resultEntity);
				if (null != ce) {
					return Response.error(ce);
				}
				return Response.success(resultEntity, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The fallback decodes the body with the platform default charset only to log it.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
