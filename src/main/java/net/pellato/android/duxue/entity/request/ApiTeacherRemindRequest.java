/*
 * Sends a PUT to api/teachers/remind/{parentId}.json with no parameters and reads back a
 * ResultResponse. The id goes to the base constructor as an extra trailing argument.
 * parseNetworkResponse decodes the bytes as UTF-8, logs them at debug level and parses them with
 * JsonUtil. It returns the inherited checkError result as an error, or else the parsed object as a
 * success.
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

public class ApiTeacherRemindRequest extends InterfaceRequest<ResultResponse> {

    private final static String logTag = ApiTeacherRemindRequest.class.getSimpleName();

    public ApiTeacherRemindRequest(int parentId, ResponseListener<ResultResponse> responseListener) {
        // parentId is passed after the listener to fill the %s in the path. For example, 42
        // gives api/teachers/remind/42.json. Parameters are null.
        super(Method.PUT, "api/teachers/remind/%s.json", null, responseListener, parentId);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse response = null;
            // An empty reply body counts as no data, so a server that answers this PUT with
            // nothing gives a ParseError, not a success.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                response = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }
            if (response != null) {
                // checkError is consulted only after parsing succeeds, and its non-null
                // CustomError replaces the success.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // Cache metadata is built from the reply's headers by Volley's HttpHeaderParser.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are decoded with the default charset for the warning, and the
            // exception is returned wrapped in a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }

}
