/*
 * Withdraws a praise from a flip article by sending DELETE to api/praises/flip.json and reading a
 * ResultResponse back. RequestUtil.relateItemParams packs the id, not relateRefParams as in the
 * add request, so the two requests on this path build their params with different helpers.
 * parseNetworkResponse decodes the body as UTF-8, logs it at info level and parses it with
 * JsonUtil. It then routes the result through checkError.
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
 * 撤销翻牌点赞。
 */
public class ApiPraisesFlipDeleteRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = ApiPraisesFlipDeleteRequest.class.getSimpleName();

    public ApiPraisesFlipDeleteRequest(int id,
                                    ResponseListener<ResultResponse> listener) {
        super(Request.Method.DELETE, "api/praises/flip.json",
                RequestUtil.relateItemParams(id), listener);
    }

    /**
     * Ends in one of three results: a ParseError for an empty or unparsed body, the CustomError
     * from checkError, or a success with a cache entry from HttpHeaderParser.
     */
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse respond = null;

            // TextUtils.isEmpty is true for a zero-length body, which leaves respond null.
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
                    result = Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // This catch only covers the UTF-8 decoding. The fallback log decodes the body with
            // the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
