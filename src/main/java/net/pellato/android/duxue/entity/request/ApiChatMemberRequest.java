/*
 * Posts a list of user ids to add to a chat room and parses the reply into a ResultResponse. The
 * room id fills the path and the ids go in the params. parseNetworkResponse decodes UTF-8, parses,
 * and lets checkError turn a server-reported failure into a CustomError. Success takes cache
 * headers from HttpHeaderParser, and an empty or unparsable body becomes a ParseError.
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

public class ApiChatMemberRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = ApiChatMemberRequest.class.getSimpleName();

	public ApiChatMemberRequest(int roomId, String userIds, ResponseListener<ResultResponse> responseListener) {
		// roomId fills the path slot. userIds goes as one string into the params from
		// RequestUtil.uidsParams.
		super(Request.Method.POST, "api/chat/member/%s.json", RequestUtil.uidsParams(userIds), responseListener, new int[]{roomId});
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse resultEntity = null;
			if (!TextUtils.isEmpty(jsonString)) {
				// With an empty string the parse is skipped, so the null check below sends the
				// reply to the ParseError branch.
				resultEntity = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
			}
			if (resultEntity != null) {
				CustomError ce = checkError(resultEntity);
				// A non-null CustomError means the server answered but refused; it is returned as
				// the Volley error.
				if (null != ce) {
					return Response.error(ce);
				}
				// Success keeps the server's cache headers as HttpHeaderParser reads them.
				return Response.success(resultEntity, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Logs the body decoded with the platform default charset.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
