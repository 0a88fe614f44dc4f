/*
 * Posts a new parent's details for one baby and parses the reply into ApiBabySaveParentResponse.
 * The baby id is converted to a string for the path, and the remaining values are packed by
 * RequestUtil.relativeNameParams. On reply, parseNetworkResponse decodes UTF-8, parses, and lets
 * checkError turn a server-reported failure into a CustomError. A good body is returned with cache
 * headers from HttpHeaderParser; an empty or unparsable one becomes a ParseError.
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
import net.pellato.android.duxue.entity.response.ApiBabySaveParentResponse;

public class ApiBabySaveParentRequest extends InterfaceRequest<ApiBabySaveParentResponse> {

    private static final String TAG = ApiBabySaveParentRequest.class.getSimpleName();

    public ApiBabySaveParentRequest(int baby_id, String name, String mobile, String verifyCode,
                                    ResponseListener<ApiBabySaveParentResponse> responseListener) {
        // baby_id goes in as a separate string instead of the int[] form the chat requests use.
        // name, mobile and verifyCode travel in the POST params.
        super(Request.Method.POST, "api/baby/%s/save_parent.json", String.valueOf(baby_id),
                RequestUtil.relativeNameParams(name, mobile, verifyCode), responseListener);
    }

	@Override
	protected Response<ApiBabySaveParentResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiBabySaveParentResponse saveParentData = null;
			// An empty string skips parsing, so saveParentData stays null and falls to the
			// ParseError branch.
			if (!TextUtils.isEmpty(jsonString)) {
                saveParentData = new JsonUtil<ApiBabySaveParentResponse>().parseObject(jsonString, ApiBabySaveParentResponse.class.getName());
			}
            if (saveParentData != null) {
				// A parsed body can still carry a server failure; checkError's non-null result is
				// returned as the error instead of a success.
				CustomError ce = checkError(saveParentData);
				if (null != ce) {
					return Response.error(ce);
				}
                // Cache metadata here comes only from the server's headers, with no forced value.
                return Response.success(saveParentData, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Fallback decode with the platform default charset, used only for the log line.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
