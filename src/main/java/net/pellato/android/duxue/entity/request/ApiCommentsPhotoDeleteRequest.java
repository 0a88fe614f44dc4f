/*
 * Sends an HTTP DELETE to the photo comments path and reads the reply as a generic ResultResponse.
 * No body parameters are sent; the one integer argument fills the path. The reply goes through the
 * same sequence as the other request classes here: decode, parse, checkError, then success or
 * error, with cache headers built by ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiCommentsPhotoDeleteRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiCommentsPhotoDeleteRequest.class.getSimpleName();

    public ApiCommentsPhotoDeleteRequest(int photoId, ResponseListener<ResultResponse> responseL) {
        // The path pattern is the same one the add request POSTs to; only the HTTP method and the
        // null parameters set this call apart.
        super(Request.Method.DELETE, "api/comments/photo/%s.json", null, responseL, photoId);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
            }

            // A parsed ResultResponse still counts as a failure when checkError returns a
            // CustomError, so the listener gets that error rather than a success.
            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }
}
