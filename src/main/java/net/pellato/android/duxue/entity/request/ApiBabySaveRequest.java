/*
 * Posts to the OAuth2 refresh_token path with params built entirely by
 * RequestUtil.refreshTokenParams, and parses the reply into ApiBabySaveResponse. The caller
 * supplies only the listener. Parsing follows the same decode, parse, checkError order as the
 * other requests here. Neither the success path nor the encoding fallback writes the body text to
 * the log; the fallback logs only the byte count.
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
import net.pellato.android.duxue.entity.response.ApiBabySaveResponse;

public class ApiBabySaveRequest extends InterfaceRequest<ApiBabySaveResponse> {

    private static final String TAG = ApiBabySaveRequest.class.getSimpleName();

    public ApiBabySaveRequest(ResponseListener<ApiBabySaveResponse> responseListener) {
        // The trailing true selects a different InterfaceRequest constructor. The params come from
        // RequestUtil.refreshTokenParams, not from the caller.
        super(Request.Method.POST, "api/oauth2/refresh_token.json",
                RequestUtil.refreshTokenParams(), responseListener, true);
    }

    @Override
    protected Response<ApiBabySaveResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // the body carries tokens, so only its length is logged
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());

            ApiBabySaveResponse saveData = null;
            // An empty body is not parsed, leaving saveData null so the reply becomes a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                saveData = new JsonUtil<ApiBabySaveResponse>().parseObject(jsonString, ApiBabySaveResponse.class.getName());
            }
            if (saveData != null) {
                // A non-null CustomError from checkError is returned as the error, so a
                // server-side refusal reaches the listener's error path rather than its success
                // path.
                CustomError ce = checkError(saveData);
                if (null != ce) {
                    return Response.error(ce);
                }
                // On success the cache entry comes from the server's headers through
                // HttpHeaderParser.
                return Response.success(saveData, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Logging response.data.length rather than decoding the bytes keeps the body out of
            // the log even on this path.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + response.data.length + " bytes");
            return Response.error(new ParseError(e));
        }
    }

}
