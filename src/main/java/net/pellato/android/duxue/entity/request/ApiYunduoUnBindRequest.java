/*
 * Asks the server by POST to unbind a yunduo shoe code from a child and parses the reply into a
 * ResultResponse. parseNetworkResponse decodes the body as UTF-8 and maps a server-reported error
 * through checkError to a CustomError. It returns a ParseError when the body is empty or cannot be
 * parsed, and otherwise succeeds with cache headers from ForceCacheHttpHeaderParser given 100L.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 解除 yunduo 绑定
 */
public class ApiYunduoUnBindRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ApiYunduoUnBindRequest.class.getSimpleName();
    /**
     * Sends childId and shoeCode by POST through RequestUtil.shoeCodeParams.
     */
    public ApiYunduoUnBindRequest(int childId, String shoeCode, ResponseListener<ResultResponse> listener) {
        // Unlike the summary request, the path has no placeholder; the child id and shoe code
        // travel only in the params map.
        super(Request.Method.POST, true, "api/yunduo/unbind.json", RequestUtil.shoeCodeParams(childId, shoeCode), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // An empty body skips parsing, leaving result null so the else branch reports a
                // ParseError.
                result = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
            }
            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Reached only if the UTF-8 decode throws; the body is logged with the default charset
            // and wrapped in a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
