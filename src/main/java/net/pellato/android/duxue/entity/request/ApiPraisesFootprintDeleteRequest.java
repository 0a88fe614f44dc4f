/*
 * Cancels a footprint praise by sending DELETE to api/praises/footprint.json, with the footprint
 * id packed by RequestUtil.relateObjectParams, and parses the reply into a ResultResponse. Once
 * Volley has the raw response, parseNetworkResponse decodes it as UTF-8, logs it at info level and
 * parses it with JsonUtil. It then runs the parsed object through checkError.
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
 * 取消足迹点赞。
 */
public class ApiPraisesFootprintDeleteRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiPraisesFootprintDeleteRequest.class.getSimpleName();

    public ApiPraisesFootprintDeleteRequest(int id, ResponseListener<ResultResponse> listener) {
        super(Request.Method.DELETE, "api/praises/footprint.json",
                RequestUtil.relateObjectParams(id), listener);
    }

    /**
     * A body with no parsed object gives a ParseError, and a CustomError from checkError is passed
     * on as the error. Otherwise the result is a success with a cache entry from HttpHeaderParser.
     */
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {

        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse respond = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil
                        = new JsonUtil<>();

                respond =
                        jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }

            // checkError is only consulted once parsing has produced an object. A server error
            // must therefore arrive as parseable JSON to surface as a CustomError.
            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this is a defensive path. It
            // logs the raw body and reports a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;

    }
}
