/*
 * Adds a praise to a flip article with a fixed POST to api/praises/flip.json and parses the reply
 * into a ResultResponse. RequestUtil.relateRefParams turns the article id into params, while the
 * matching delete request uses relateItemParams for the same path. parseNetworkResponse decodes
 * the body as UTF-8, logs it at debug level and parses it with JsonUtil. It sends the parsed
 * object through checkError before building the Volley result.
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

/**
 * 点赞翻牌文章
 */
public class ApiPraisesFlipAddRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiPraisesFlipAddRequest.class.getSimpleName();

    /**
     * The method is fixed to POST. Undoing the praise goes through ApiPraisesFlipDeleteRequest,
     * which sends DELETE to the same path.
     */
    public ApiPraisesFlipAddRequest(int id,
                                    ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "api/praises/flip.json",
                RequestUtil.relateRefParams(id), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse respond = null;

            // An empty body skips parsing, so respond stays null and the method ends in the
            // ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil
                        = new JsonUtil<>();

                respond =
                        jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }

            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    // On success, Volley's HttpHeaderParser takes the cache entry from the
                    // response headers.
                    result = Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
