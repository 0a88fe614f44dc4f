/*
 * Deletes a baby by id with an HTTP DELETE and parses the JSON reply into a ResultResponse. A
 * reply that checkError flags reaches the listener as an error, and an empty or unparseable body
 * becomes a ParseError. A success is cached only as far as the response headers allow.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 删除宝宝
 */
public class ApiBabyDeleteRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ApiBabyDeleteRequest.class.getSimpleName();

    public ApiBabyDeleteRequest(int babyId, ResponseListener<ResultResponse> responseListener) {
        // No body parameters are sent; babyId is converted to a String and passed in a one-element
        // array, alongside a path with one %s placeholder.
        super(Method.DELETE, "api/baby/%s.json", null, responseListener, new String[]{String.valueOf(babyId)});
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse model = null;
            // For an empty body there is no parsing, and model stays null.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }
            if (model != null) {
                // The generic ResultResponse is checked the same way as the typed replies.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // Volley's HttpHeaderParser builds the cache entry from the response headers.
                    response = Response.success(model, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 decoding failed, so the raw bytes are logged and a ParseError is reported.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
