/*
 * Retrieves babies with a GET, either the whole list or a single baby chosen by id, and parses the
 * JSON into ApiBabyBabiesResponse. A successful reply is cached through ForceCacheHttpHeaderParser
 * with 100 as its second argument. Errors from checkError or from failed parsing reach the
 * listener as Volley errors.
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
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;

/**
 * 获取宝宝列表
 */
public class ApiBabyBabiesRequest extends InterfaceRequest<ApiBabyBabiesResponse> {

    private static final String TAG = ApiBabyBabiesRequest.class.getSimpleName();

    /**
     * No parameters and no id, so this targets the plain list endpoint.
     */
    public ApiBabyBabiesRequest(ResponseListener<ApiBabyBabiesResponse> responseListener) {
        super(Method.GET, "api/baby/babies.json", null, responseListener);
    }

    public ApiBabyBabiesRequest(int babyId, ResponseListener<ApiBabyBabiesResponse> responseListener) {
        // babyId is passed as a one-element int array, alongside a path that holds one %s
        // placeholder.
        super(Method.GET, "api/baby/babies/%s.json", null, responseListener, new int[]{babyId});
    }

    @Override
    protected Response<ApiBabyBabiesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // Logged at info level, where most of these requests log at debug level.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiBabyBabiesResponse model = null;
            // An empty body leaves model null and leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiBabyBabiesResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiBabyBabiesResponse.class.getName());
            }
            if (model != null) {
                // A parsed reply that checkError flags becomes an error response instead of a
                // success.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                            networkResponse, 100));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 decoding failed, so the bytes are logged with the default charset and reported
            // as a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
