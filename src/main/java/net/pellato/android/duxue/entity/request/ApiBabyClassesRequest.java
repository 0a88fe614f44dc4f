/*
 * Fetches the classes a given baby belongs to with a GET and parses the JSON into
 * ApiBabyClassesResponse. Parsing matches the baby list request. An empty or unparseable body
 * becomes a ParseError, checkError can turn a parsed reply into an error, and a success is cached
 * through ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiBabyClassesResponse;

/**
 * 查看宝宝所在班级
 */
public class ApiBabyClassesRequest extends InterfaceRequest<ApiBabyClassesResponse> {

    private static final String TAG = ApiBabyClassesRequest.class.getSimpleName();

    public ApiBabyClassesRequest(int babyId, ResponseListener<ApiBabyClassesResponse> responseListener) {
        // The id goes to InterfaceRequest as a separate String after a path ending in a slash, not
        // through a %s placeholder as in the babies and delete requests.
        super(Method.GET, "api/baby/classes/", String.valueOf(babyId), null, responseListener);
    }

    @Override
    protected Response<ApiBabyClassesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiBabyClassesResponse model = null;
            // An empty body is not parsed, so model stays null.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiBabyClassesResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiBabyClassesResponse.class.getName());
            }
            if (model != null) {
                // A null CustomError means the reply is accepted.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // 100 is passed as the second argument to ForceCacheHttpHeaderParser, as in
                    // the other list requests.
                    response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                            networkResponse, 100));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Reached only when UTF-8 decoding throws; the raw bytes are logged and wrapped in a
            // ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
