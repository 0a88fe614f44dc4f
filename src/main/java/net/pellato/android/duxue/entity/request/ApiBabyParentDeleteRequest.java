/*
 * Removes a parent from a baby with an HTTP DELETE, naming both by id, and parses the JSON reply
 * into a ResultResponse. The outcomes follow the same rules as the baby delete request. An empty
 * or unparseable body gives a ParseError, a non-null checkError result is returned as the error,
 * and otherwise the request succeeds with Volley's header-based cache entry.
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
 * 删除宝宝家长
 */
public class ApiBabyParentDeleteRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ApiBabyParentDeleteRequest.class.getSimpleName();

    public ApiBabyParentDeleteRequest(int babyId, int parentId, ResponseListener<ResultResponse> responseListener) {
        // The two ids become Strings in the order babyId then parentId, alongside a path with two
        // %s placeholders. Both are ints, so swapping the arguments still compiles.
        super(Method.DELETE, "api/baby/parent/%s/%s.json", null, responseListener, new String[]{String.valueOf(babyId), String.valueOf(parentId)});
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse model = null;
            // An empty body leaves model null.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }
            if (model != null) {
                // A non-null CustomError is delivered instead of the parsed result.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    response = Response.success(model, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // When UTF-8 decoding throws, the bytes are logged with the default charset and a
            // ParseError is reported.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
